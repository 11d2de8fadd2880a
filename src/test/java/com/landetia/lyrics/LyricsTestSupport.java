/*
 * Shared base for the Robolectric tests. Once per test class it starts LyricsServer on a free port
 * and sets the JVM HTTP proxy properties to it, so the app's plain HTTP requests reach that server
 * whatever host they name, and it stops the server after the class. The helpers give the
 * application context, poll the main looper for the results of background work, send the player
 * broadcast the app listens for, and collect visible text.
 */
package com.landetia.lyrics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import songtext.LyricsServer;

/** 테스트 공용 : 가사 서비스 대역을 빈 포트로 띄우고 JVM 프록시 설정으로 앱을 그쪽으로 보낸다. */
public abstract class LyricsTestSupport {
    /**
     * Static so tests can reach its address, for example to forward requests to it or to restore
     * http.proxyPort after changing it.
     */
    static HttpServer server;

    @BeforeClass
    public static void startLyricsServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress() for
        // the proxy setting.
        server = LyricsServer.start(0, "stubs/lyricsservice/songtext/lyrics-data.txt");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopLyricsServer() {
        server.stop(0);
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** AsyncTask 의 onPostExecute 가 돌도록 메인 루퍼를 조건이 맞을 때까지 돌린다. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling plus a 20 ms sleep, about 10 seconds, before failing; the
        // condition is checked after each idle so a result a background thread has queued is seen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The sleep gives background threads time to finish and post their results to the main
            // looper.
            Thread.sleep(20);
        }
        fail("조건이 10초 안에 맞지 않음");
    }

    /** 기본 음악 플레이어가 보내는 재생 정보 브로드캐스트 */
    static void play(long id, String title, String artist, boolean playing) {
        // A playing track sends metachanged, a stopped one playstatechanged, both under the
        // com.android.music prefix, with id, track, artist and playing extras.
        Intent intent = new Intent(playing ? "com.android.music.metachanged" : "com.android.music.playstatechanged");
        intent.putExtra("id", id);
        intent.putExtra("track", title);
        intent.putExtra("artist", artist);
        intent.putExtra("playing", playing);
        context().sendBroadcast(intent);
        // Idled so the registered receivers have run before the caller checks the database or
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 화면에 보이는 글자들 */
    static List<String> texts(View view) {
        // Depth-first: a view's own text comes before its children's; EditText and Button count as
        // TextView, and no TextView is a ViewGroup, so no text is added twice.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

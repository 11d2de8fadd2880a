package com.landetia.lyrics;

import static org.junit.Assert.*;

import com.landetia.lyrics.model.ResponseLyrics;
import com.landetia.lyrics.utils.WebLyrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WebLyrics : 가사 서비스 응답과 JSON 변환의 분기 */
@RunWith(RobolectricTestRunner.class)
public class WebLyricsTest extends LyricsTestSupport {
    private final WebLyrics webLyrics = new WebLyrics();

    @Test
    public void knownSongGives200UnknownGives404() {
        ResponseLyrics known = webLyrics.JsonToLyrics(webLyrics.InitLyrics("여름 편지", "하늘빛 우체국"));
        assertEquals("200", known.getResultCode());
        assertEquals(1005, known.getLyricsNo());
        assertTrue(known.getLyrics().startsWith("파란 우표 위에 바다를 그려 넣고<br>"));

        assertEquals("404", webLyrics.JsonToLyrics(webLyrics.InitLyrics("여름 편지", "없는 가수")).getResultCode());
    }

    @Test
    public void emptyAnswerGives599AndMalformedGives400() {
        String malformed = "<html>502 Bad Gateway</html>";
        assertEquals("599", webLyrics.JsonToLyrics("").getResultCode());
        assertEquals("400", webLyrics.JsonToLyrics(malformed).getResultCode());
        assertEquals("599", webLyrics.JsonToSearchLyrics("").getResultCode());
        assertEquals("400", webLyrics.JsonToSearchLyrics(malformed).getResultCode());
        assertEquals("599", webLyrics.JsonToEnv("").getResultCode());
        assertEquals("400", webLyrics.JsonToEnv(malformed).getResultCode());
    }
}

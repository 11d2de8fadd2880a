/*
 * Reacts to music player broadcasts by building a MusicInfo from the action and extras and
 * attaching any cached lyrics found for the same player, id, title and artist. It then saves the
 * result as the current playing info. While music plays, it rebroadcasts the track's id, cache
 * number, title and artist. If the preference allows, it also posts a status-bar notification
 * whose target activity depends on stored timing values. When nothing plays, it clears
 * notifications.
 */
package com.landetia.lyrics.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.landetia.lyrics.MainActivity;
import com.landetia.lyrics.MainLyrics;
import com.landetia.lyrics.R;
import com.landetia.lyrics.dbo.CommonInfo;
import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;
import com.landetia.lyrics.dbo.MusicPlayingInfo;
import com.landetia.lyrics.model.LyricsCacheInfo;
import com.landetia.lyrics.model.MusicInfo;

/**
 * 브로드캐스트 리시버 클래스
 * 
 * 음악 재생정보를 수신받음
 * 
 *
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	private static final String TAG = "MusicIntentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive :start");

		String action = intent.getAction();
		// Starting playing value passed to MusicInfo; the extras may override it.
		boolean isMusicActive = false;

		Log.d(TAG, "onReceive:packge " + intent.getPackage());
		Log.d(TAG, "onReceive:action " + action);
		Log.d(TAG, "onReceive:extra " + intent.getExtras());

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null && am.isMusicActive()) {
			isMusicActive = true;
			Log.d(TAG, "onReceive:am.isMusicActive() " + am.isMusicActive());
		}

		MusicInfo musicInfo = new MusicInfo();
		musicInfo.setMusicInfoFromReceive(action, intent.getExtras(), isMusicActive);
		Log.d(TAG, musicInfo.toString());

		// mid가 없으면 처리하지 않음
		if (musicInfo == null || musicInfo.getMid() == null) {
			// This return is taken only when the extras were null or their keys unreadable, since
			// MusicInfo otherwise fills in a fallback id.
			return;
		}

		// 이전 재생 정보 DB데이터 가져오기
		DBManager dbManager = new DBManager(context);
		MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
		// Fetched before the new track is saved below; the duplicate check further down compares
		// against it.
		MusicInfo old_music_info = musicPlayingInfo.getMusicPlayingInfo();

		boolean is_send_broadcast = true;

		// /************************ 캐시 테이블 데이터 얻기 ****************************/
		MusicLyricsInfo musicLyricsInfo = new MusicLyricsInfo(dbManager);
		LyricsCacheInfo lyricsCacheInfo = musicLyricsInfo.getMusicPlayingInfo(musicInfo.getPlayerName(),
				musicInfo.getMid(), musicInfo.getTitle(), musicInfo.getArtist());

		if (lyricsCacheInfo != null) /* 캐시DB에 있음 */{
			musicInfo.setCachedIdx(lyricsCacheInfo.getIdx());
			if (old_music_info != null) {
				// An exception here, such as one from a missing lyrics string, is swallowed and
				// leaves the broadcast enabled.
				try {
					// 이전 정보와 캐시 번호가 같고 가사 길이가 다르면 브로드캐스트 송신 안함
					if (lyricsCacheInfo.getCachedNo() == old_music_info.getCachedNo()
							&& lyricsCacheInfo.getSongLyrics().length() != old_music_info.getLyrics().length()) {
						is_send_broadcast = false;
					}
				} catch (Exception e) {
				}
			}
			// The cache number and lyrics are copied whether or not the broadcast is suppressed,
			// so the saved playing info carries them.
			musicInfo.setCachedNo(lyricsCacheInfo.getCachedNo());
			musicInfo.setLyrics(lyricsCacheInfo.getSongLyrics());

		}

		// MusicInfo, LyricsCacheInfo > MusicPlayingInfo 저장
		musicPlayingInfo.setMusicPlayingInfo(musicInfo);

		if (musicInfo.getPlaying()) {
			if (is_send_broadcast) {

				// 가사 등록할수있는 기본정보 송신
				Intent sendMusicInfoIntent = new Intent();
				// Listeners get the track id as a Long extra "mid" and the cache number as an int
				// extra "cno".
				sendMusicInfoIntent.setAction("com.landetia.lyrics.mi");
				sendMusicInfoIntent.putExtra("mid", musicInfo.getMid());
				sendMusicInfoIntent.putExtra("cno", musicInfo.getCachedNo());
				sendMusicInfoIntent.putExtra("title", musicInfo.getTitle());
				sendMusicInfoIntent.putExtra("artist", musicInfo.getArtist());
				context.sendBroadcast(sendMusicInfoIntent);

				// 설정데이터 읽기
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				// 안드로이드 노티 보내는 판단
				if (sp.getBoolean("pref_notifications", true)) {
					// 매인 액티비티를 띄워도 되는 상태인지 판단합니다.
					boolean is_ad_show = false;
					try {
						CommonInfo ci = new CommonInfo(dbManager);
						// 광고 유닛 ID
						String ad_unit_id = ci.getCommonInfo(CommonInfo.MAIN_ADMOB_ID);
						// 현재 시간(초)
						Long now_time = System.currentTimeMillis() / 1000;

						if (ad_unit_id != null) {

							// 최근 광고 보기 시간과 간격을 확인하여 기간이 지난 경우만
							// MainActivity.class로 변경
							Long recent_view_time = -1L;
							// Defaults: with no stored recent time the check reduces to -1 + 1 <
							// now, which is true for any positive clock.
							int interval_view_time = 1;
							String recent_main_ad_view = ci.getCommonInfo(CommonInfo.MAIN_BANNER_RECENT_SHOW_TIME);
							String ad_view_interval = ci.getCommonInfo(CommonInfo.MAIN_BANNER_INTERVAL_SHOW_TIME);

							// If the recent time fails to parse, the interval is never parsed and
							// both keep their defaults.
							try {
								if (recent_main_ad_view != null) {
									recent_view_time = Long.parseLong(recent_main_ad_view);
								}
								if (ad_view_interval != null) {
									interval_view_time = Integer.parseInt(ad_view_interval);
								}
							} catch (Exception e) {
								Log.e(TAG, "time casting err :: " + e.getMessage());
							}

							// Both stored values are compared with the clock in seconds; for
							// example recent 1000, interval 600 and now 1700 give 1600 < 1700, so
							// MainActivity is chosen.
							if (recent_view_time + interval_view_time < now_time) {
								is_ad_show = true;
							}
						}

					} catch (Exception e) {
						Log.e(TAG, "Main banner err :: " + e.getMessage());
					}

					generateNotification(context, musicInfo.getMid(), musicInfo.getTitle(), musicInfo.getArtist(),
							musicInfo.getCachedNo(), is_ad_show);
				}

			} // is_send_broadcast
		} else {
			removeNotification(context);
		}
	}

	/**
	 * Builds the tap intent for MainLyrics, or for MainActivity when is_ad_show is set, with the
	 * extra lyrics_action=auto_lyrics.
	 */
	public void generateNotification(Context context, Long mid, String title, String artist, int cache_no, boolean is_ad_show) {

		// 디폴트로 MainLyrics 설정
		Intent intent = new Intent(context, MainLyrics.class);

		if (is_ad_show) {
			intent = new Intent(context, MainActivity.class);
		}

		// 다음에 띄울 Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("lyrics_action", "auto_lyrics");

		// Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier pending intent is kept,
		// but its extras are replaced.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setAutoCancel(false) keeps the notification after it is tapped; removeNotification is
		// what takes it away.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_status_bar).setContentTitle(title).setContentText(artist)
				.setAutoCancel(false).setContentIntent(pIntent);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(0, mBuilder.build());
	}

	/**
	 * 자동가사보기 Status bar 아이콘 제거
	 * 
	 * @param context
	 */
	public void removeNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, not only the id 0 one from
		// generateNotification.
		mNotificationManager.cancelAll();
	}
}

/*
 * Collects what is known about the track now playing: player name, id, title, artist, lyrics,
 * playing flag and cache fields. setMusicInfoFromReceive fills it from a broadcast's action and
 * extras. It tries several key spellings and checks each value's runtime class before casting. It
 * then applies fallbacks so that readable extras always leave a non-null id and empty metadata
 * means not playing. The loosely typed setMid and setCachedIdx overloads turn unparsable input
 * into -1 instead of throwing.
 */
package com.landetia.lyrics.model;

import android.os.Bundle;
import android.util.Log;

import java.util.Set;

/**
 * 음악정보 model.
 * 
 */
public class MusicInfo {

	private static final String TAG = "MusicInfo";

	private Long mid;
	/**
	 * Title and artist start as empty strings and their setters turn null into empty, so neither
	 * field is ever null.
	 */
	private String artist = "";
	private String title = "";
	private String lyrics;
	private boolean playing = false;
	private String playerName;

	private int cachedNo;
	private Long tryDate;
	private int cachedIdx; // 캐시 테이블에서의 IDX

	public Long getMid() {
		return mid;
	}

	public String getStringMid() {
		return String.valueOf(mid);
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	/**
	 * Stores Long and Integer ids directly and hands a String to the string overload, so "42"
	 * becomes 42 and "abc" becomes -1; null and any other type leave the current id unchanged.
	 */
	public void setMid(Object mid) {

		if (mid == null) {
			return;
		}

		boolean is_mid = true;

		long id = -1;

		if (mid instanceof Long) {
			id = (Long) mid;
		} else if (mid instanceof Integer) {
			id = (Integer) mid;
		} else if (mid instanceof String) {
			setMid((String) mid); // 숫자가 아니면 -1
			return;
		} else {
			is_mid = false;
		}

		if (is_mid) {
			this.mid = Long.valueOf(id);
		}
	}

	/**
	 * Any parse failure, including a null argument, stores -1 instead of throwing.
	 */
	public void setMid(String mid) {
		try {
			this.mid = Long.parseLong(mid);
		} catch (Exception e) {
			this.mid = -1L;
		}
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist == null ? "" : artist;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public boolean getPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	/**
	 * Drops the text after the last dot, so "com.android.music.metachanged" gives
	 * "com.android.music"; when the last dot is at index 0 or 1, or there is no dot, the player
	 * name is left as it was.
	 */
	public void setPlayerNameFromPackageName(String packageName) {
		if (packageName == null) {
			return;
		}

		if (packageName.lastIndexOf(".") > 1) {
			playerName = packageName.substring(0, packageName.lastIndexOf("."));
		}

	}

	public int getCachedNo() {
		return cachedNo;
	}

	public void setCachedNo(int cachedNo) {
		this.cachedNo = cachedNo;
	}

	public Long getTryDate() {
		return tryDate;
	}

	public void setTryDate(Long tryDate) {
		this.tryDate = tryDate;
	}

	public int getCachedIdx() {
		return cachedIdx;
	}

	public void setCachedIdx(int cachedIdx) {
		this.cachedIdx = cachedIdx;
	}

	/**
	 * A parse failure stores -1, as with the string form of setMid.
	 */
	public void setCachedIdx(String cachedIdx) {
		try {
			this.cachedIdx = Integer.parseInt(cachedIdx);
		} catch (Exception e) {
			this.cachedIdx = -1;
		}
	}

	/**
	 * Returns without changes when the extras are null or their keys can't be read, leaving the id
	 * null; otherwise the audio system's music state becomes the starting playing value, and the
	 * keys below may override it.
	 */
	public void setMusicInfoFromReceive(String mApp, Bundle bundle, boolean isMusicActive) {

		if (bundle == null) {
			return;
		}
		setPlayerNameFromPackageName(mApp);

		// 여기서부터는 경우에 따른 status값에 따른 결과값 비교이므로, 어떠한 문자열로 값이
		// 들어올지에 따라, 처리해주는 조건이 다름

		Set<String> keys = null;

		try {
			keys = bundle.keySet();
		} catch (Exception e) {
			Log.e(TAG, "setMusicInfoFromReceive : " + e.getMessage());
		}

		if (keys == null) {
			Log.e(TAG, "setMusicInfoFromReceive : key is null ");
			return;
		}
		setPlaying(isMusicActive);
		// 인텐트로 넘어온 번들값>데이터를 파싱하여, musicIno데이터로 기록
		for (String key : keys) {

			// Keys are applied in the bundle's iteration order, so when several keys set the same
			// field the last one handled wins.
			Log.d(TAG, "mApp (" + mApp + ") : " + key + " , value=" + bundle.get(key) + ", class="
					+ getBundleClassName(bundle.get(key)));
			if (key == null || "".equals(key)) {
				continue;
			}
			// 정보 통일
			if ("id".equals(key) || "songId".equals(key)) {
				setMid(bundle.get(key));
			} else if ("artist".equals(key) && "java.lang.String".equals(getBundleClassName(bundle.get(key)))) {

				// Each branch casts only after its class-name check matches, so a null value or
				// one of another type makes the key be skipped instead of throwing.
				setArtist((String) bundle.get(key));

			} else if ("track".equals(key) && "java.lang.String".equals(getBundleClassName(bundle.get(key)))) {

				setTitle((String) bundle.get(key));

			} else if ("playing".equals(key) && "java.lang.Boolean".equals(getBundleClassName(bundle.get(key)))) {

				setPlaying((Boolean) bundle.get(key));

			} else if ("status".equals(key) && "java.lang.String".equals(getBundleClassName(bundle.get(key)))) {
				// playstatechanged 액션일 때만 status 값으로 재생 여부 판단, 그 외에는 재생 중으로 처리
				boolean playing = false;
				if (mApp != null && mApp.indexOf("playstatechanged") >= 0) {
					String status = (String) bundle.get(key);
					if ("play".equals(status)) {
						playing = true;
					}
				} else {
					playing = true;
				}
				setPlaying(playing);

			} else if ("com.amazon.mp3.id".equals(key) && "java.lang.Long".equals(getBundleClassName(bundle.get(key)))) {
				// 롱타입으로 캐스팅 처리
				setMid((Long) bundle.get(key));
			} else if ("com.amazon.mp3.artist".equals(key)
					&& "java.lang.String".equals(getBundleClassName(bundle.get(key)))) {

				setArtist((String) bundle.get(key));

			} else if ("com.amazon.mp3.track".equals(key)
					&& "java.lang.String".equals(getBundleClassName(bundle.get(key)))) {

				setTitle((String) bundle.get(key));

			} else if ("com.amazon.mp3.playstate".equals(key)
					&& "java.lang.Integer".equals(getBundleClassName(bundle.get(key)))) {

				boolean playing = false;
				if (mApp != null && mApp.indexOf("playstatechanged") >= 0) {
					// playstate 값이 3일 때만 재생 중으로 처리
					if ((Integer) bundle.get(key) == 3) {
						playing = true;
					}
				} else {
					playing = true;
				}
				setPlaying(playing);

			} else if ("TRACK_ID".equals(key) && "java.lang.Integer".equals(getBundleClassName(bundle.get(key)))) {
				// The integer id is turned into text and parsed back through the string setMid.
				setMid("" + bundle.get(key));
			} else if ("TRACK_NAME".equals(key) && "java.lang.String".equals(getBundleClassName(bundle.get(key)))) {
				setTitle((String) bundle.get(key));
			} else if ("ARTIST_NAME".equals(key) && "java.lang.String".equals(getBundleClassName(bundle.get(key)))) {
				setArtist((String) bundle.get(key));
			}
		}

		// Any broadcast whose extras were readable ends with a non-null id, which is -200 when no
		// id key matched.
		if (mid == null) {
			setMid("-200");
		}

		// sony 트랙 시작 액션은 재생 중으로 처리
		if ("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED".equals(mApp)) {
			setPlaying(true);
		}

		// 제목과 아티스트가 모두 비어 있으면 재생 중이 아닌 것으로 처리
		if ((title == null || "".equals(title)) && (artist == null || "".equals(artist))) {
			// Runs after the track-started override, so a track with both title and artist empty
			// is marked not playing even for that action.
			setPlaying(false);
		}
	}

	/**
	 * Returns the runtime class name of a bundle value, or null for a null value so that no type
	 * check matches.
	 */
	private String getBundleClassName(Object bundle) {
		String retval = null;
		if (bundle != null && bundle.getClass() != null) {
			retval = bundle.getClass().getName();
		}
		return retval;
	}

	@Override
	public String toString() {

		StringBuilder build = new StringBuilder();

		build.append("MusicInfo = playerName:").append(playerName);
		build.append(" / mid:").append(mid);
		build.append(" / artist:").append(artist);
		build.append(" / title:").append(title);
		// Prints only the lyrics length, or -1 when there are none.
		build.append(" / lyrics:").append((lyrics != null) ? lyrics.length() : -1);
		build.append(" / playing:").append(playing);
		build.append(" / tryDate:").append(tryDate);
		build.append(" / cachedNo:").append(cachedNo);
		build.append(" / cachedIdx:").append(cachedIdx);

		return build.toString();
	}
}

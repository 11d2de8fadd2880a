/*
 * Holds one cached lyrics record: song title, artist and lyrics, plus the cache number, player
 * name, player id, a status code and a registration time. It is filled either field by field
 * through the setters or in one step from a MusicInfo. toString prints every field for logging.
 */
package com.landetia.lyrics.model;

public class LyricsCacheInfo {

	/**
	 * Row index of the record; the MusicInfo constructor never sets it, so it stays 0 until setIdx
	 * is called.
	 */
	private int idx;
	private String songTitle;
	private String songArtist;
	private String songLyrics;

	private int cachedNo;
	private String playerName;
	private Long playerNo;
	private int cacheStatus;
	private Long regDate;

	public LyricsCacheInfo() {

	}

	/**
	 * Copies the song fields, cache number, player name and player id (taken from getMid) out of
	 * musicInfo, so musicInfo must not be null; the registration time is the system clock in
	 * milliseconds since the epoch.
	 */
	public LyricsCacheInfo(MusicInfo musicInfo, int cacheStatus) {
		this.songTitle = musicInfo.getTitle();
		this.songArtist = musicInfo.getArtist();
		this.songLyrics = musicInfo.getLyrics();

		this.cachedNo = musicInfo.getCachedNo();
		this.playerName = musicInfo.getPlayerName();
		this.playerNo = musicInfo.getMid();
		this.cacheStatus = cacheStatus;
		this.regDate = System.currentTimeMillis();
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getSongArtist() {
		return songArtist;
	}

	public void setSongArtist(String songArtist) {
		this.songArtist = songArtist;
	}

	public String getSongLyrics() {
		return songLyrics;
	}

	public void setSongLyrics(String songLyrics) {
		this.songLyrics = songLyrics;
	}

	public int getCachedNo() {
		return cachedNo;
	}

	public void setCachedNo(int cachedNo) {
		this.cachedNo = cachedNo;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public Long getPlayerNo() {
		return playerNo;
	}

	public void setPlayerNo(Long playerNo) {
		this.playerNo = playerNo;
	}

	/**
	 * Widens an int player id to Long by formatting and parsing it, so 7 becomes 7L.
	 */
	public void setPlayerNo(int playerNo) {
		this.playerNo = Long.parseLong("" + playerNo);
	}

	public int getCacheStatus() {
		return cacheStatus;
	}

	public void setCacheStatus(int cacheStatus) {
		this.cacheStatus = cacheStatus;
	}

	public Long getRegDate() {
		return regDate;
	}

	public void setRegDate(Long regDate) {
		this.regDate = regDate;
	}

	@Override
	public String toString() {

		StringBuilder build = new StringBuilder();

		build.append("MusicInfo = idx:").append(idx);
		build.append(" / songTitle:").append(songTitle);
		build.append(" / songArtist:").append(songArtist);
		build.append(" / songLyrics:").append(songLyrics);
		build.append(" / cachedNo:").append(cachedNo);
		build.append(" / playerName:").append(playerName);
		build.append(" / playerNo:").append(playerNo);
		build.append(" / cacheStatus:").append(cacheStatus);
		build.append("regDate:").append(regDate);

		return build.toString();
	}
}

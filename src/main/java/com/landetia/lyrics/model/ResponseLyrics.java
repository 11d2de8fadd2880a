/*
 * Lyrics lookup response with result code, lyrics number and lyrics text; only the result code has
 * a setter.
 */
package com.landetia.lyrics.model;

public class ResponseLyrics {

	private String resultCode;
	private int lyricsNo;
	private String lyrics;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public int getLyricsNo() {
		return lyricsNo;
	}

	public String getLyrics() {
		return lyrics;
	}

}

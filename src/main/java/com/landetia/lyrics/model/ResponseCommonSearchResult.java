/*
 * Lyrics search response holding a result code and the matching results; the list has only a
 * getter here.
 */
package com.landetia.lyrics.model;

import java.util.ArrayList;

public class ResponseCommonSearchResult {

	private String resultCode;
	private ArrayList<CommonLyricsResult> lyricses;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public ArrayList<CommonLyricsResult> getLyricses() {
		return lyricses;
	}

}

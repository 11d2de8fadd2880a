package com.landetia.lyrics.model;

/**
 * 가사 검색 결과 한 건 (title, description, link 는 LyricsSearchInfo 의 필드).
 */
public class CommonLyricsResult extends LyricsSearchInfo {

	/**
	 * These are read-only views of the inherited fields; this class adds no setters.
	 */
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

}

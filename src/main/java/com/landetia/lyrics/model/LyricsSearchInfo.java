/*
 * Plain holder for one search result's title, link and description.
 */
package com.landetia.lyrics.model;

public class LyricsSearchInfo {
	public String title;
	public String link;
	public String description;
}

/*
 * Read-only key and value pair of environment data.
 */
package com.landetia.lyrics.model;

public class ResponseEnvData {

	private int key;
	private String value;

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

}

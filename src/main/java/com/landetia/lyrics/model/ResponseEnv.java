/*
 * Holds a response's result code, an update indicator and a list of ResponseEnvData entries,
 * exposed through plain getters and setters with no checks.
 */
package com.landetia.lyrics.model;

import java.util.ArrayList;

public class ResponseEnv {

	private String resultCode;
	private int envUpdated;
	private ArrayList<ResponseEnvData> envData;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public int getEnvUpdated() {
		return envUpdated;
	}

	public void setEnvUpdated(int envUpdated) {
		this.envUpdated = envUpdated;
	}

	public ArrayList<ResponseEnvData> getEnvData() {
		return envData;
	}

	public void setEnvData(ArrayList<ResponseEnvData> envData) {
		this.envData = envData;
	}

}

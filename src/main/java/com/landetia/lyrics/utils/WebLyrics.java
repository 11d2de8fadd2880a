/*
 * Fetches lyrics, search results, lyric content and environment settings from a remote HTTP
 * service as raw text, and turns that text into response model objects with Gson. Each fetch
 * method URL-encodes its query values and opens a connection with fixed timeouts. It returns the
 * response body joined into one string, or an empty string when the status is not 200 or the
 * request throws. Each JsonTo method takes the string from the matching fetch: empty or null input
 * yields a model with result code "599", and text that Gson cannot parse yields one with "400".
 * The class keeps no mutable state, and each fetch blocks until the body is read or a timeout
 * fires.
 */
package com.landetia.lyrics.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.landetia.lyrics.model.ResponseCommonSearchResult;
import com.landetia.lyrics.model.ResponseEnv;
import com.landetia.lyrics.model.ResponseLyrics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebLyrics {

	private static final String TAG = "WebLyrics";

	/**
	 * Both values are milliseconds, so connecting and each read give up after 10 seconds. A read
	 * timeout in the middle of the body lands in the catch, and the fetch returns the lines
	 * appended up to that point.
	 */
	private static final int connectTimeout = 10000;
	private static final int readTimeout = 10000;


	/**
	 * Requests the lyrics for one title and artist; the returned string is the input JsonToLyrics
	 * expects.
	 */
	public String InitLyrics(String _title, String _artist){
		StringBuilder sb = new StringBuilder();
		BufferedInputStream in = null;

		try{
			// Form encoding turns "Let It Be" into "Let+It+Be" and "&" into "%26", so a value
			// cannot split the query. If either call throws, that variable keeps the value it had
			// before the call.
			_title = URLEncoder.encode(_title,"utf-8");
			_artist = URLEncoder.encode(_artist,"utf-8");
		}catch(Exception s){
			Log.e(TAG, "searchLyrics (initLyrics) : " + _title + " / " + _artist, s);
		}

		String link = "http://content.songtext.example/v2/lyrics.php?" + "title=" + _title + "&artist=" + _artist;
		
		try {
			URL url = new URL(link);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);

			// getResponseCode sends the request. Any status but 200 leaves sb empty, which the
			// JsonTo methods then map to result code "599".
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) { 

				in = new BufferedInputStream(con.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));

				String line = null;
				// readLine drops line terminators, so a multi-line body becomes a single line.
				// JSON parsing still works because newlines between tokens are only whitespace.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}	
				in.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null)	in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		return sb.toString();
	}

	public ResponseLyrics JsonToLyrics(String jsonlyrics) {

		ResponseLyrics returnData = null;
		
		try{
			// Null or empty text, as returned after a failed fetch, is marked "599". This keeps
			// transport failures apart from malformed JSON, which the catch marks "400".
			if( jsonlyrics==null||"".equals(jsonlyrics) ){
				returnData = new ResponseLyrics();
				returnData.setResultCode("599");
			}else{
				Gson gson = new GsonBuilder().create();
				Type collectionType = new TypeToken<ResponseLyrics>(){}.getType();
				returnData = gson.fromJson(jsonlyrics, collectionType);
			}
			
		}catch(Exception e){
			returnData = new ResponseLyrics();
			
			returnData.setResultCode("400");
			Log.e(TAG, "jsonlyrics:" + jsonlyrics, e);
		}
		
		return returnData;

	}

	
	/**
	 * Same request flow as InitLyrics but against the search endpoint; its body feeds
	 * JsonToSearchLyrics.
	 */
	public String SearchLyrics(String _title, String _artist){
		StringBuilder sb = new StringBuilder();
		BufferedInputStream in = null;

		try{
			_title = URLEncoder.encode(_title,"utf-8");
			_artist = URLEncoder.encode(_artist,"utf-8");
		}catch(Exception s){
			Log.e(TAG, "searchLyrics (initLyrics) : " + _title + " / " + _artist, s);
		}

		String link = "http://content.songtext.example/v2/lyrics_search.php?" + "title=" + _title + "&artist=" + _artist;
		
		try {
			URL url = new URL(link);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);

			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) { 

				in = new BufferedInputStream(con.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}	
				in.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null)	in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		return sb.toString();
	}

	public ResponseCommonSearchResult JsonToSearchLyrics(String jsonLyricsItems) {

		ResponseCommonSearchResult returnData = null;
		
		// Unlike JsonToLyrics, the empty check sits outside the try, so only exceptions thrown by
		// Gson reach the "400" branch.
		if( jsonLyricsItems==null||"".equals(jsonLyricsItems) ){
			returnData = new ResponseCommonSearchResult();
			returnData.setResultCode("599");
		}else{
			try{
				Gson gson = new GsonBuilder().create();
				Type collectionType = new TypeToken<ResponseCommonSearchResult>(){}.getType();
				returnData = gson.fromJson(jsonLyricsItems, collectionType);
				
			}catch(Exception e){
				returnData = new ResponseCommonSearchResult();
				
				returnData.setResultCode("400");
				Log.e(TAG, "JsonToSearchLyrics", e);
			}
		}

		return returnData;

	}
	
	
	public String ContentsLyrics(String lurl, String _title, String _artist){
		StringBuilder sb = new StringBuilder();
		BufferedInputStream in = null;

		try{
			// lurl is encoded too, so an address containing its own "/", "?" or "&" travels as one
			// query value and does not break the outer query.
			lurl = URLEncoder.encode(lurl,"utf-8");
			_title = URLEncoder.encode(_title,"utf-8");
			_artist = URLEncoder.encode(_artist,"utf-8");

		}catch(Exception s){
			Log.e(TAG, "searchLyrics (contentsLyrics) : " + lurl, s);
		}

		String link = "http://content.songtext.example/v2/lyrics_content.php?" + "url=" + lurl + "&title=" + _title + "&artist=" + _artist;
		
		try {
			URL url = new URL(link);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);

			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) { 

				in = new BufferedInputStream(con.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}	
				in.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null)	in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		return sb.toString();
	}

	
	
	/**
	 * Takes no parameters, so nothing is encoded; the body feeds JsonToEnv.
	 */
	public String LoadEnvData(){
		StringBuilder sb = new StringBuilder();
		BufferedInputStream in = null;

		String link = "http://content.songtext.example/v2/android_env.php";
		
		try {
			URL url = new URL(link);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);

			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) { 

				in = new BufferedInputStream(con.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}	
				in.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null)	in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		return sb.toString();
	}

	/**
	 * Mirrors JsonToSearchLyrics for the environment response: "599" for null or empty text, "400"
	 * when Gson throws, otherwise the parsed ResponseEnv.
	 */
	public ResponseEnv JsonToEnv(String jsonEnv) {

		ResponseEnv returnData = null;
		
		if( jsonEnv==null||"".equals(jsonEnv) ){
			returnData = new ResponseEnv();
			returnData.setResultCode("599");
		}else{
			try{
				Gson gson = new GsonBuilder().create();
				Type collectionType = new TypeToken<ResponseEnv>(){}.getType();
				returnData = gson.fromJson(jsonEnv, collectionType);
				
			}catch(Exception e){
				returnData = new ResponseEnv();
				
				returnData.setResultCode("400");
				Log.e(TAG, "JsonToSearchLyrics", e);
			}
		}

		return returnData;

	}
}

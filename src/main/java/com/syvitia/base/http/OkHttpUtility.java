/*
 * Lazily parses the JSON UTF-8 OkHttp media type on the first getJsonMediaType call and reuses it
 * afterwards.
 */
package com.syvitia.base.http;

import okhttp3.MediaType;

public class OkHttpUtility {
	
	private static MediaType jsonMediaType = null;
	
	public static MediaType getJsonMediaType() {
		if (jsonMediaType == null) {
			jsonMediaType = MediaType.parse("application/json; charset=utf-8");
		}
		return jsonMediaType;
	}
}

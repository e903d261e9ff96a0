/*
 * Stand-in for the request parameters of the app's in-house framework (com.smart), which no
 * registry serves: named string values, in the order they are put.
 */
package com.smart.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}
}

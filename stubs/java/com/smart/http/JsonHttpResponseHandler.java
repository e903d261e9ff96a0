/*
 * Stand-in for the JSON response handler of the app's in-house framework (com.smart), which no
 * registry serves. The app overrides these callbacks; AsyncHttpUtil calls them on the main thread:
 * onStart, then onSuccess or onFailure, then onFinish.
 */
package com.smart.http;

import org.apache.http.Header;
import org.json.JSONObject;

public class JsonHttpResponseHandler {

	public void onStart() {
	}

	/** A 2xx answer whose body is a JSON object. */
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	/** No answer (statusCode 0), an answer other than 2xx, or a body that is not a JSON object. */
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	}

	public void onFinish() {
	}
}

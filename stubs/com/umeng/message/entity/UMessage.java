// Stand-in for Umeng's UMessage: one push, as the stand-in server lists it.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	/**
	 * Only these four fields; Umeng's UMessage also carries after_open, url, custom and extra.
	 */
	public final String id, ticker, title, text;

	public UMessage(JSONObject json) {
		id = json.optString("id");
		ticker = json.optString("ticker");
		title = json.optString("title");
		text = json.optString("text");
	}
}

// Stand-in for xUtils' RequestParams: the form body parameters of a POST and their charset.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final String charset;
	private final Map<String, String> bodyParameters = new LinkedHashMap<String, String>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	/**
	 * A repeated name replaces the earlier value, where xUtils' RequestParams keeps a list and
	 * sends both.
	 */
	public void addBodyParameter(String name, String value) {
		bodyParameters.put(name, value);
	}

	public String getCharset() {
		return charset;
	}

	public Map<String, String> getBodyParameters() {
		return bodyParameters;
	}
}

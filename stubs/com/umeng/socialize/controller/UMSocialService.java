// Stand-in for Umeng's sign-in and share service: no sign-in or share is ever started, so no handler awaits a result.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	private final Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public static class Config {
		public UMSsoHandler getSsoHandler(int requestCode) {
			// Always null, where Umeng returns the SSO handler added for that request code.
			return null;
		}
	}
}

// Stand-in for Umeng's UMServiceFactory: hands out the sign-in and share service stand-in.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}

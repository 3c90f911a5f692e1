// Stand-in for RongCloud's user info, as the app's UserInfoProvider gives it.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
	private final String userId;
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	/**
	 * Only the name is readable here; the SDK's UserInfo also exposes the id and portrait.
	 */
	public String getName() {
		return name;
	}
}

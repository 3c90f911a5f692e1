// Stand-in for RongCloud's kit context: holds what the app hands to the kit (user info provider, behaviour listener, input providers).
package io.rong.imkit;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongContext {
	private static RongContext instance;
	volatile RongIM.UserInfoProvider userInfoProvider;
	volatile RongIM.ConversationBehaviorListener behaviorListener;
	final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
			new ConcurrentHashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

	public static synchronized RongContext getInstance() {
		if (instance == null) {
			instance = new RongContext();
		}
		return instance;
	}

	/** The name the app's provider gives, else the id itself. */
	public String getUserName(String userId) {
		RongIM.UserInfoProvider provider = userInfoProvider;
		UserInfo info = provider == null ? null : provider.getUserInfo(userId);
		return info == null || info.getName() == null ? userId : info.getName();
	}

	public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
		return behaviorListener;
	}
}

// Stand-in for RongCloud's IM kit entry point: hands on to RongIMClient and opens the app's conversation screen.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM instance = new RongIM();

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** Asked by the conversation screen when a message is touched; false leaves the kit's default (nothing). */
	public interface ConversationBehaviorListener {
		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public static void init(Context context) {
		// Only the shared RongContext is made; the context is not read, where RongCloud's init
		// sets up the IM client.
		RongContext.getInstance();
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean cacheUserInfo) {
		// cacheUserInfo is ignored: the provider is asked each time a name is needed, where
		// RongCloud keeps answers when it is true.
		RongContext.getInstance().userInfoProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		RongContext.getInstance().behaviorListener = listener;
	}

	public static RongIM getInstance() {
		return instance;
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	/** Starts the app's activity for rong://<package>/conversation/<type>?targetId=..&title=.. on the main thread. */
	public void startConversation(final Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", String.valueOf(title)).build();
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}

	public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		RongContext.getInstance().extendProviders.put(type, providers);
	}
}

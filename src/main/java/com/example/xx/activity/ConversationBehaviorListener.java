/*
 * Answers RongIM's message click and long-click callbacks, and returns false from each so the kit
 * sees the touch as unconsumed.
 */
package com.example.xx.activity;

import android.content.Context;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * The conversation screen's behaviour: no message touch is handled here, so the kit's default
 * applies.
 */
public class ConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

	/**
	 * The context, view and message are ignored, so the result never depends on which message was
	 * touched.
	 */
	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		return false;
	}

	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {
		return false;
	}
}

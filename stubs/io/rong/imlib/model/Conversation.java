// Stand-in for RongCloud's conversation model: its type.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
	public enum ConversationType {
		/**
		 * Only PRIVATE here; the SDK also has GROUP, DISCUSSION, CHATROOM and more.
		 */
		PRIVATE;

		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}
}

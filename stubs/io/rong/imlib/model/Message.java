// Stand-in for RongCloud's message: sender, the conversation's other party (targetId), time and content.
package io.rong.imlib.model;

public class Message {
	private final int messageId;
	private final String senderUserId;
	private final String targetId;
	/**
	 * Stored but given no getter here, unlike the SDK's getSentTime.
	 */
	private final long sentTime;
	private final MessageContent content;

	public Message(int messageId, String senderUserId, String targetId, long sentTime, MessageContent content) {
		this.messageId = messageId;
		this.senderUserId = senderUserId;
		this.targetId = targetId;
		this.sentTime = sentTime;
		this.content = content;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}
}

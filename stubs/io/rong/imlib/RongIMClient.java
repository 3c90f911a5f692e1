// Stand-in for RongCloud's IM client: connects, sends and receives text messages through the stand-in server (stub-sdk.example/rong) and keeps the conversations in memory.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class RongIMClient {
	private static final String SERVER = "http://stub-sdk.example/rong/";
	private static final long POLL_MS = 500;
	private static final RongIMClient client = new RongIMClient();
	private static volatile OnReceiveMessageListener receiveListener;

	private volatile String userId;
	/** Raised by every connect, disconnect and logout: a poller stops when its session is over. */
	private volatile int session;
	/** Messages by the other party's id; touched on the main thread only. */
	private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
	private final List<Runnable> watchers = new CopyOnWriteArrayList<Runnable>();
	/** Sends one message after another, in the order they were sent. */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "rong-send");
			thread.setDaemon(true);
			return thread;
		}
	});

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public enum ErrorCode {
		/**
		 * Only this code here, while the SDK's ErrorCode has many; every connect failure other
		 * than a refused token is reported as NETWORK_UNAVAILABLE.
		 */
		NETWORK_UNAVAILABLE
	}

	public static RongIMClient getInstance() {
		return client;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/**
	 * The token is checked by the server. After onSuccess a worker polls the server for the user's
	 * messages; each new one addressed to the user goes to the receive listener on the main thread.
	 * Messages already on the server at connect time fill the conversations without being handed on.
	 */
	public static void connect(final String token, final ConnectCallback callback) {
		Thread poller = new Thread(new Runnable() {
			@Override
			public void run() {
				client.run(token, callback);
			}
		});
		poller.setDaemon(true);
		poller.start();
	}

	private void run(String token, final ConnectCallback callback) {
		final String id;
		int mySession;
		long after;
		try {
			JSONObject answer = new JSONObject(http("connect?token=" + encode(token), null));
			if (answer.optInt("code") != 200) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onTokenIncorrect();
					}
				});
				return;
			}
			id = answer.getString("userId");
			synchronized (this) {
				mySession = ++session;
				if (!id.equals(userId)) {
					post(new Runnable() {
						@Override
						public void run() {
							conversations.clear();
						}
					});
				}
				userId = id;
			}
			after = pull(id, 0, false);
		} catch (Exception e) {
			Log.w("RongIMClient", "connect failed", e);
			post(new Runnable() {
				@Override
				public void run() {
					callback.onError(ErrorCode.NETWORK_UNAVAILABLE);
				}
			});
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(id);
			}
		});
		// Polls over HTTP every half second while the session lasts, where the SDK keeps one
		// long-lived connection and has messages pushed to it.
		while (session == mySession) {
			try {
				Thread.sleep(POLL_MS);
				if (session == mySession) {
					after = pull(id, after, true);
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				Log.w("RongIMClient", "poll failed", e);
			}
		}
	}

	/** Reads the user's messages after the given id into the conversations; returns the last id seen. */
	private long pull(final String id, long after, boolean handOn) throws Exception {
		JSONArray list = new JSONObject(http("messages?userId=" + encode(id) + "&after=" + after, null)).getJSONArray("messages");
		final List<Message> all = new ArrayList<Message>();
		final List<Message> received = new ArrayList<Message>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			String from = m.getString("from"), to = m.getString("to");
			Message message = new Message(m.getInt("messageId"), from, id.equals(from) ? to : from,
					m.optLong("sentTime"), TextMessage.obtain(m.optString("content")));
			after = Math.max(after, message.getMessageId());
			all.add(message);
			if (handOn && id.equals(to)) {
				received.add(message);
			}
		}
		if (!all.isEmpty()) {
			post(new Runnable() {
				@Override
				public void run() {
					boolean changed = false;
					for (Message message : all) {
						changed |= keep(message);
					}
					if (changed) {
						notifyWatchers();
					}
					OnReceiveMessageListener listener = receiveListener;
					for (int i = 0; listener != null && i < received.size(); i++) {
						listener.onReceived(received.get(i), received.size() - 1 - i);
					}
				}
			});
		}
		return after;
	}

	/** Sends from the connected user; the message joins the conversation once the server has it. */
	public void sendMessage(Conversation.ConversationType type, final String targetId, final MessageContent content) {
		final String from = userId;
		if (from == null) {
			Log.w("RongIMClient", "not connected: message not sent");
			return;
		}
		// No send callback or push content here, unlike the SDK's sendMessage, so a failed send is
		// only logged.
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String text = ((TextMessage) content).getContent();
					JSONObject answer = new JSONObject(http("send", "from=" + encode(from) + "&to=" + encode(targetId)
							+ "&type=text&content=" + encode(text)));
					if (answer.optInt("code") != 200) {
						throw new IOException("send refused: " + answer);
					}
					final Message message = new Message(answer.getInt("messageId"), from, targetId, answer.optLong("sentTime"), content);
					post(new Runnable() {
						@Override
						public void run() {
							if (keep(message)) {
								notifyWatchers();
							}
						}
					});
				} catch (Exception e) {
					Log.w("RongIMClient", "send failed", e);
				}
			}
		});
	}

	/** The conversation with targetId, oldest first (main thread). */
	public List<Message> getMessages(String targetId) {
		List<Message> messages = conversations.get(targetId);
		return messages == null ? new ArrayList<Message>() : new ArrayList<Message>(messages);
	}

	/** The other parties of the kept conversations, the one with the latest message first (main thread). */
	public List<String> getConversationTargetIds() {
		List<String> ids = new ArrayList<String>(conversations.keySet());
		Collections.sort(ids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return lastMessageId(b) - lastMessageId(a);
			}
		});
		return ids;
	}

	private int lastMessageId(String targetId) {
		List<Message> messages = conversations.get(targetId);
		return messages.get(messages.size() - 1).getMessageId();
	}

	public String getCurrentUserId() {
		return userId;
	}

	/** The watcher runs on the main thread whenever a conversation changes. */
	public void addWatcher(Runnable watcher) {
		watchers.add(watcher);
	}

	public void removeWatcher(Runnable watcher) {
		watchers.remove(watcher);
	}

	/**
	 * Only ends the polling session here; the SDK's disconnect closes its connection.
	 */
	public synchronized void disconnect() {
		session++;
	}

	public synchronized void logout() {
		session++;
		userId = null;
		post(new Runnable() {
			@Override
			public void run() {
				conversations.clear();
			}
		});
	}

	/** Adds the message to its conversation unless it is there already; true when it was added. */
	private boolean keep(Message message) {
		List<Message> messages = conversations.get(message.getTargetId());
		if (messages == null) {
			messages = new ArrayList<Message>();
			conversations.put(message.getTargetId(), messages);
		}
		for (Message known : messages) {
			if (known.getMessageId() == message.getMessageId()) {
				return false;
			}
		}
		messages.add(message);
		return true;
	}

	private void notifyWatchers() {
		for (Runnable watcher : watchers) {
			watcher.run();
		}
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/** GET, or POST of the form when one is given. */
	private static String http(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// an answer such as {"code":401} may come with an error status
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " from " + path);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

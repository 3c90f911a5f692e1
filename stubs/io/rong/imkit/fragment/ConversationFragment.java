// Stand-in for RongCloud's conversation screen: a plain list of the conversation's messages, an input box and a send button.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
	private Conversation.ConversationType type;
	private String targetId;
	private List<Message> messages = new ArrayList<Message>();
	private final List<String> lines = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private final Runnable refresher = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	/** rong://<package>/conversation/<type>?targetId=.. */
	public void setUri(Uri uri) {
		// Any last segment but private throws here, as the enum has only PRIVATE; the SDK's
		// fragment also opens group, discussion and other conversation types.
		type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		targetId = uri.getQueryParameter("targetId");
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
				if (listener != null) {
					listener.onMessageClick(getActivity(), view, messages.get(position));
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
				return listener != null && listener.onMessageLongClick(getActivity(), view, messages.get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(getActivity());
		final EditText input = new EditText(getActivity());
		input.setHint("输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (text.length() > 0 && targetId != null) {
					RongIMClient.getInstance().sendMessage(type, targetId, TextMessage.obtain(text));
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar);

		RongIMClient.getInstance().addWatcher(refresher);
		refresh();
		return root;
	}

	@Override
	public void onDestroyView() {
		RongIMClient.getInstance().removeWatcher(refresher);
		super.onDestroyView();
	}

	private void refresh() {
		if (adapter == null || targetId == null) {
			return;
		}
		messages = RongIMClient.getInstance().getMessages(targetId);
		lines.clear();
		// Every message is cast to TextMessage and drawn as a name and its text, unlike the SDK's
		// fragment, which renders each content type, such as images and voice, with its own
		// template.
		for (Message message : messages) {
			lines.add(RongContext.getInstance().getUserName(message.getSenderUserId()) + "："
					+ ((TextMessage) message.getContent()).getContent());
		}
		adapter.notifyDataSetChanged();
	}
}

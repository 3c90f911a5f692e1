/*
 * Lists the IM client's conversations, one row per target id showing the user name and the text of
 * the last message. A tap opens a private conversation with that target. refresh rebuilds the rows
 * from the client. It runs once on view creation and again whenever the registered watcher fires.
 * The watcher is removed in onDestroyView.
 */
package com.example.xx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quasalin.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表: one row per conversation the IM client keeps (name and last message), latest first;
 * a row opens the conversation.
 */
public class ConversationListStaticFragment extends Fragment {
	/**
	 * Index-aligned with rows: row i belongs to target id i. refresh replaces this list as a
	 * whole.
	 */
	private List<String> targetIds = new ArrayList<String>();
	/**
	 * The adapter keeps this list instance, so refresh clears and refills it rather than assigning
	 * a new one.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	/**
	 * One Runnable instance is kept so removeWatcher gets the same object that addWatcher
	 * registered.
	 */
	private final Runnable refresher = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView1);
		adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "content" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Opens a PRIVATE conversation, using the row's target id and its displayed name
				// as the title.
				RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE,
						targetIds.get(position), rows.get(position).get("name"));
			}
		});
		RongIMClient.getInstance().addWatcher(refresher);
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		RongIMClient.getInstance().removeWatcher(refresher);
		super.onDestroyView();
	}

	private void refresh() {
		targetIds = RongIMClient.getInstance().getConversationTargetIds();
		rows.clear();
		for (String targetId : targetIds) {
			List<Message> messages = RongIMClient.getInstance().getMessages(targetId);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", RongContext.getInstance().getUserName(targetId));
			// The last element of the target's message list supplies the preview.
			Object last = messages.get(messages.size() - 1).getContent();
			// Any content other than TextMessage gives an empty second line.
			row.put("content", last instanceof TextMessage ? ((TextMessage) last).getContent() : "");
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}
}

/*
 * Shows the disease names passed in the "id" argument array and opens SynopsisActivity for the
 * name the user taps. onCreate copies the array into diseases, and both the adapter and the click
 * handler index that list by position, so the two stay in step.
 */
package com.example.xx.fragment;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quasalin.R;
import com.example.pharmacy.adapter.TextListAdapter;
import com.example.xx.activity.SynopsisActivity;

import java.util.ArrayList;
import java.util.List;

//右侧疾病列表
public class ListFragmentB extends ListFragment {
	private String[] id;
	private TextListAdapter adapter;
	private List<String> diseases;

	private List<String> toList(String[] names) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {

			list.add(names[i]);
		}
		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before the fragment is created; ListFragmentA sets them before
		// each commit.
		id = getArguments().getStringArray("id");
		diseases = toList(id);
		// 此处用自定义的adapter添加数据
		adapter = new TextListAdapter(getActivity(), R.layout.itemab, diseases);
		setListAdapter(adapter);

	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		// 打开所点击疾病的简介页面
		String disease = diseases.get(position);
		Intent intent = new Intent();
		intent.setClass(getActivity(), SynopsisActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("name", disease);
		// The url extra is a fixed query prefix with the tapped disease name appended as the name
		// parameter.
		intent.putExtra("url", "http://www.tngou.net/api/symptom/name?name=" + disease);
		startActivity(intent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView lv = getListView();
		lv.setVerticalScrollBarEnabled(false);
	}

}

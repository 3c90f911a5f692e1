/*
 * A searchable member list. It starts as a copy of DianhuiActivity.memberList, and every change to
 * the search text filters it again by phone number or name. The text watcher posts message 1 to
 * handler, which clears filteredList, refills it from sourceList and notifies the adapter. The
 * adapter holds filteredList itself, so the list is changed in place, never replaced. Tapping a
 * row opens a detail screen with that row's tel and cname.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.activity.DianhuiActivity;
import com.example.xx.activity.DianhuiDetailsActivity;
import com.example.pharmacy.adapter.ShopAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragmentvip extends Fragment {
	
	private List<Map<String,String>> filteredList = new ArrayList<Map<String,String>>();
	/**
	 * Holds the list object memberList referred to when this fragment was constructed. Changes to
	 * that object show up on the next filter, but a later reassignment of memberList does not.
	 */
	private List<Map<String,String>> sourceList = DianhuiActivity.memberList;
	private ListView listView;
	private EditText searchEdit;
	private String placeholder = "a";
	private ShopAdapter adapter;
	private RequestQueue mRequestQueue;

	private String drugstoreId="";


	Handler handler=new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	        super.handleMessage(msg);
	        if(msg.what==1){
	        	String str = searchEdit.getText().toString();
	        	filteredList.clear();
	        	filterList(sourceList,str);
	        	Log.i("TAG", "SIZE="+filteredList.size());
	        	adapter.notifyDataSetChanged();
	        }
	    }
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vip, container, false);
		mRequestQueue = Volley.newRequestQueue(getActivity());
		listView = (ListView)rootView.findViewById(R.id.listView1);
		searchEdit = (EditText)rootView.findViewById(R.id.edit_search);
		// Every member is shown before any search text is typed.
		filteredList.addAll(sourceList);
		
		adapter = new ShopAdapter(filteredList,getActivity(),mRequestQueue);
		listView.setAdapter(adapter);
		
		Log.i("TAG", "vip="+filteredList.size());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent();
				in.setClass(getActivity(), DianhuiDetailsActivity.class);
				Bundle bd = new Bundle();
				// position indexes filteredList, the list the adapter shows, so the extras match
				// the tapped row even after filtering.
				bd.putString("tel", filteredList.get(position).get("tel"));
				bd.putString("cname", filteredList.get(position).get("cname"));
				in.putExtras(bd);
				startActivity(in);
				
			}
			
		});
		searchEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				 Log.i("TAG","handler4");
			     // Filtering runs once per text change, through the handler rather than inside the
			     // watcher.
			     Fragmentvip.this.handler.sendEmptyMessage(1);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		return rootView;
	}
	
	/**
	 * Keeps rows whose tel contains str, or whose cname is present and contains it. Matches are
	 * case-sensitive and kept in source order. For example, with str 138, a row with tel
	 * 13800001111 stays, while one with tel 15900001111 and no cname is dropped.
	 */
	private void filterList(List<Map<String,String>> list,String str){
		String name = "";
		String phone ="";
		for(int i=0;i<list.size();i++){
			phone = list.get(i).get("tel");
			name = list.get(i).get("cname");
			if(phone.contains(str)||(name!=null&&name.contains(str))){
				filteredList.add(list.get(i));
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("TAG","onDestroyView");
	}
}

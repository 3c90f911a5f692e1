/*
 * The same search-as-you-type list as Fragmentvip, but over a subset of
 * DianhuiActivity.memberList. On the first view creation it copies only the members whose "ip"
 * value equals one fixed value, then shows them through ShopDetailAdapter. The text watcher posts
 * message 1, and the handler clears filteredList, refills it from sourceList and notifies the
 * adapter, which keeps a reference to filteredList. Rows have no click handling here.
 */
package com.example.xx.fragment;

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
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.activity.DianhuiActivity;
import com.example.pharmacy.adapter.ShopDetailAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragmentvip_former extends Fragment {
	
	private List<Map<String,String>> filteredList = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> sourceList = new ArrayList<Map<String,String>>();
	private ListView listView;
	private EditText searchEdit;
	private ShopDetailAdapter adapter;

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
		View rootView = inflater.inflate(R.layout.fragment_former, container, false);
		
		// Because the subset is built only while sourceList is empty, it is built once per
		// fragment instance. Members added to memberList afterwards are not picked up.
		if(sourceList.size()==0){loadLocalEntries();}
		
		listView = (ListView)rootView.findViewById(R.id.listView_former);
		searchEdit = (EditText)rootView.findViewById(R.id.edit_search);
		filteredList.addAll(sourceList);
		
		// A new request queue is created on every view creation and is handed only to the adapter.
		RequestQueue mRequestQueue = Volley.newRequestQueue(getActivity());
		adapter = new ShopDetailAdapter(filteredList,getActivity(),mRequestQueue);
		listView.setAdapter(adapter);
		
		searchEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("TAG","handler4");
				Fragmentvip_former.this.handler.sendEmptyMessage(1);
				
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
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void loadLocalEntries(){
		// j always equals the current size of sourceList, so add(j, ...) appends and keeps the
		// members in memberList order.
		int j=0;
		for(int i=0 ;i<DianhuiActivity.memberList.size();i++){
			// Every member must carry an ip value; the comparison is exact and case-sensitive.
			if(DianhuiActivity.memberList.get(i).get("ip").equals("127.0.0.1")){
				sourceList.add(j,DianhuiActivity.memberList.get(i));
				j++;
			}
		}

	}
	/**
	 * The matching rule is the same as in Fragmentvip, with results added to filteredList in
	 * source order. For example, the text 12 keeps a row with tel 0123 but drops one with tel 0213
	 * and no cname.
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
}

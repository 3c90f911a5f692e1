/*
 * Shows a filterable list of members taken from DianhuiActivity.memberList. onCreateView fills
 * sourceItems, copies it into items and binds items to a ShopListAdapter2. Each edit of the search
 * box posts message 1 to searchHandler, which rebuilds items in place from sourceItems and
 * refreshes the adapter. The adapter holds the same items list the whole time, so filtering must
 * change that list rather than replace it.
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
import com.example.pharmacy.adapter.ShopListAdapter2;
import com.example.xx.activity.DianhuiActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Member list with live filtering: items is what the list shows, sourceItems keeps the full set it is
 * filtered from.
 */
public class Fragmentvip_new extends Fragment {
    private ListView listView;
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> sourceItems = new ArrayList<Map<String, String>>();
    private ShopListAdapter2 adapter;
    private EditText searchText;

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the
     * rebuild and notifyDataSetChanged run on that thread. Any message whose what is not 1 is
     * ignored.
     */
    Handler searchHandler = new Handler() {  //搜索
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String s = searchText.getText().toString();
                // Clearing first leaves items holding only the matches for the current text. An
                // empty box matches every entry, because any string contains the empty string.
                items.clear();
                search(sourceItems, s);
                Log.i("TAG", "SIZE=" + items.size());
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Appends to items each entry whose "tel" contains s, or whose "cname" is non-null and
     * contains s. The match is case-sensitive and keeps the order of list; for example, typing 138
     * keeps the entries whose tel includes that digit run.
     */
    private void search(List<Map<String, String>> list,String s){  //查找搜索的字符
        for (int i=0;i<list.size();i++){
            String tel = list.get(i).get("tel");
            String name = list.get(i).get("cname");

            if (tel.contains(s)||(name!=null&&name.contains(s))){
                items.add(list.get(i));
            }
        }
    }

    /**
     * Skips entries whose "ip" equals the fixed address string. n always equals the number of
     * entries added so far, so add(n, ...) appends and keeps memberList order.
     */
    private void loadSourceItems(){   //初始化
        int n = 0;
        for (int i=0;i<DianhuiActivity.memberList.size();i++)
        {
            if (!DianhuiActivity.memberList.get(i).get("ip").equals("127.0.0.1"))
            {
                sourceItems.add(n,DianhuiActivity.memberList.get(i));
                n++;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new, container, false);
        // sourceItems is a field that outlives the view, so it is only filled the first time to avoid
        // duplicate entries.
        if (sourceItems.size()==0){
            loadSourceItems();
        }
        RequestQueue mQueue;
        mQueue = Volley.newRequestQueue(getActivity());
        items.addAll(sourceItems);
        // The adapter gets items itself, which searchHandler later clears and refills.
        adapter = new ShopListAdapter2(items, getActivity(), mQueue);

        listView = (ListView) rootView.findViewById(R.id.listView_new);
        searchText = (EditText)rootView.findViewById(R.id.edit_search);
        listView.setAdapter(adapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchHandler.sendEmptyMessage(1);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

}

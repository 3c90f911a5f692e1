/*
 * Shows a grid of facility images for the category id passed in the fragment arguments, and opens
 * LargeActivity at the tapped cell. onCreateView sizes the cells, attaches the adapter to gridData
 * and starts loadData. loadData fetches and parses the list on a worker thread, refills gridData
 * and sends message 1. The handler then refreshes the grid and rebuilds imageUrls, which
 * onItemClick passes to the viewer with the tapped position.
 */
package com.example.xx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quasalin.R;
import com.example.xx.activity.LargeActivity;
import com.example.pharmacy.adapter.GridAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class FragmentRuanJian_jianshen extends Fragment implements AdapterView.OnItemClickListener {
		private View view;
		private String categoryId;
	    private GridView gridView;
	    private GridAdapter adapter;
	    private List<HashMap<String, String>>  gridData = new ArrayList<HashMap<String, String>>();
	    private List<HashMap<String, String>>  list=new ArrayList<HashMap<String,String>>();
	    private String[] imageUrls;
	    
	    /**
	     * Runs on the main thread. Message 1 is the only case handled, and it is sent only after
	     * gridData has been refilled.
	     */
	    Handler handler=new Handler(){
	    	 @Override
	         public void handleMessage(Message msg) {
	         super.handleMessage(msg);
	         if(msg.what==1){
	        	 adapter.notifyDataSetChanged();
	        	 // imageUrls is rebuilt from list, not gridData, but both hold the same entries
	        	 // after a load. Before the first load it stays null, so a tap then passes a null
	        	 // array.
	        	 imageUrls = new String[list.size()];
	        	 for(int i=0;i<imageUrls.length;i++)
	        	 {
	        		 imageUrls[i]=list.get(i).get("img"); 
	        	 }
	        	 }
	         
	      }
	   };
	   
	   /**
	    * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10dp at density 2.0
	    * gives 20.5, which becomes 20; at density 1.75 it gives 18.
	    */
	   public static int dpToPx(Context context, float dpValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
	
	 /**
     * 加载数据
     */
    private void loadData() {
        // The HTTP call must stay off the main thread, so it runs here and hands back through the
        // handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	try {
        			HttpEntity entity = HttpExecutor.execute(0, ApiUrls.gymFacilityUrl(categoryId,"2"), null);
        			list=JsonParser.parseBannerList(EntityUtils.toString(entity));
        			// gridData is the list instance the adapter was built with, so it is cleared
        			// and refilled rather than reassigned.
        			gridData.clear();
        			gridData.addAll(list);
        			handler.sendEmptyMessage(1);
        		} catch (Exception e) {
        			// load failures are ignored
        		}
            }
        }).start();
    }
    
	private void setView(View view) {
		gridView = (GridView) view.findViewById(R.id.gridView1);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_huanjing, container, false);
		setView(view);
		categoryId=getArguments().getString("id");
		
		  // Cell width is the screen width minus three 10dp gaps, halved. For example, 1080px at
		  // density 3.0 gives (1080 - 90) / 2 = 495.
		  int wh =  (getActivity().getWindowManager().getDefaultDisplay().getWidth() - dpToPx(getActivity().getApplicationContext(), 10)*3)/2;
		    adapter = new GridAdapter(getActivity(), wh, gridData);
	        gridView.setAdapter(adapter);
	        gridView.setOnItemClickListener(this);
		// Started after the adapter is set, so the handler's notifyDataSetChanged always has an
		// adapter.
		loadData();
		return view;
	}

	 @Override
	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        Intent intent = new Intent();
	        intent.setClass(getActivity(), LargeActivity.class);
	        Bundle b = new Bundle();
	        // Passes every image URL so the viewer can page through all of them, starting at
	        // position.
	        b.putStringArray("img", imageUrls);
	        b.putInt("position", position);
	        b.putString("type", "String");
	        intent.putExtras(b);
	        getActivity().startActivity(intent);
	        
	    }
	
}

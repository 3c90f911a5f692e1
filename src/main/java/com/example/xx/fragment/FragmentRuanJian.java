/*
 * Shows five fixed images in a grid sized to the screen width and opens LargeActivity on the
 * tapped one.
 */
package com.example.xx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quasalin.R;
import com.example.xx.activity.LargeActivity;
import com.example.pharmacy.adapter.FacilityGridAdapter;

public class FragmentRuanJian extends Fragment implements
		AdapterView.OnItemClickListener {
	private View view;
	private GridView myGrid;
	private int[] imagesId = {
			R.drawable.ruanjian1, R.drawable.ruanjian2,
			R.drawable.ruanjian3,R.drawable.ruanjian4,R.drawable.ruanjian5};
	
	
	/**
	 * Converts dp to pixels with rounding: at density 1.5, 10 dp gives 10*1.5+0.5 = 15.5, cut to
	 * 15.
	 */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Ignores its argument and reads the view field, so onCreateView must assign view first.
	 */
	private void setView(View convertView) {
		myGrid = (GridView) view.findViewById(R.id.gridView1);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
				view = inflater.inflate(R.layout.fragment_huanjing, container, false);
				setView(view);
				
				int sw = getActivity().getWindowManager().getDefaultDisplay().getWidth();
				// Screen width less three 10 dp gaps, halved: 1080 px at density 3 gives
				// (1080-90)/2 = 495 px per item.
				int parentwidth = (sw - dp2px(getActivity().getApplicationContext(), 10)*3)/2;
				
				FacilityGridAdapter adapter = new FacilityGridAdapter(getActivity(),parentwidth,imagesId);
				
				myGrid.setAdapter(adapter);
				myGrid.setOnItemClickListener(this);
								
				return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), LargeActivity.class);
		Bundle bundle = new Bundle();
		// The whole id array goes with the position, and type int marks the entries as drawable
		// ids.
		bundle.putIntArray("img", imagesId);
		bundle.putInt("position", position);
		bundle.putString("type", "int");
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}	
}

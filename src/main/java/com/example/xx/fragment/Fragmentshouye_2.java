/*
 * A second home page with two entries that only show the same short toast when tapped; no screen
 * is opened. bindViews must run before bindListeners because the listeners are attached to the
 * fields it fills.
 */
package com.example.xx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;

public class Fragmentshouye_2 extends Fragment{
	
	private View rootView;
	private TextView petView;
	private TextView checkupView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentshouye_2, null);
		bindViews();
		bindListeners();
		return rootView;
	}
	private void bindViews(){
		petView = (TextView)rootView.findViewById(R.id.chongwu);
		checkupView=(TextView) rootView.findViewById(R.id.peizhen);
	}
	private void bindListeners(){
		petView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				// The same fixed text is shown for both entries, and no state changes.
				Toast.makeText(getActivity(), "开通中...", Toast.LENGTH_SHORT).show();
			}
		});
		checkupView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "开通中...", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

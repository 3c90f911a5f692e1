/*
 * A home-screen page of eight text entries, each opening a separate activity when tapped.
 * onCreateView inflates the layout, then bindViews looks up every entry by resource id, and
 * bindListeners attaches one click listener per entry. bindViews must come first, otherwise the
 * listeners would be set on null fields. Each intent carries only its target class and no extras.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasalin.ExaminationActivity;
import com.quasalin.FitnessActivity;
import com.quasalin.MuYingActivity;
import com.quasalin.PensionActivity;
import com.quasalin.R;
import com.example.xx.activity.DrugstoreActivity;
import com.example.xx.activity.HospitalActivity;
import com.example.xx.activity.JkshopActivity;
import com.example.xx.activity.PeihuActivity;

public class Fragmentshouye_1 extends Fragment {
   
	private View rootView;
	private TextView hospitalView;
	private TextView drugstoreView;
	private TextView pensionView;
	private TextView fitnessView;
	private TextView examinationView;
	private TextView peihuView;
	private TextView healthShopView;
	private TextView yueziView;





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout parameters are not
		// resolved against the container.
		rootView = inflater.inflate(R.layout.fragmentshouye_1, null);
		bindViews();
		bindListeners();
		return rootView;
    }
	/**
	 * Field names and resource ids are paired by hand and often differ, for example pensionView is
	 * the view with id yanglao. Changing one side means checking the other.
	 */
	private void bindViews(){
		  hospitalView = (TextView)rootView.findViewById(R.id.hospital);
		  drugstoreView = (TextView)rootView.findViewById(R.id.store);
		  pensionView=(TextView) rootView.findViewById(R.id.yanglao);
		  fitnessView=(TextView) rootView.findViewById(R.id.jianshen);
		  examinationView=(TextView) rootView.findViewById(R.id.tijian);
		  yueziView=(TextView) rootView.findViewById(R.id.yuezi);
		  peihuView=(TextView) rootView.findViewById(R.id.peihu);
		  healthShopView=(TextView) rootView.findViewById(R.id.jiankangshangcehng);
	}
    private void bindListeners(){
    	hospitalView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent();
				in.setClass(getActivity(), HospitalActivity.class);
				startActivity(in);
				
			}
		});
    	drugstoreView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			Intent in = new Intent();
    			in.setClass(getActivity(), DrugstoreActivity.class);
    			startActivity(in);
    			
    		}
    	});
    	pensionView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			Intent in = new Intent();
    			in.setClass(getActivity(), PensionActivity.class);
    			startActivity(in);
    			
    		}
    	});
    	fitnessView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			Intent in = new Intent();
    			in.setClass(getActivity(), FitnessActivity.class);
    			startActivity(in);
    			
    		}
    	});
    	examinationView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			Intent in = new Intent();
    			in.setClass(getActivity(), ExaminationActivity.class);
    			startActivity(in);
    			
    		}
    	});
    	peihuView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			Intent in = new Intent();
    			in.setClass(getActivity(), PeihuActivity.class);
    			startActivity(in);
    			
    		}
    	});
    	healthShopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // Unlike the other entries, this one starts the activity through the host
				 // activity rather than through the fragment's own startActivity.
				 Intent in = new Intent(getActivity(),JkshopActivity.class);
				 getActivity().startActivity(in);
			}
		});
    	// The yuezi entry opens MuYingActivity. Search by the resource id when changing it, since
    	// the field and target names do not match.
    	yueziView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getActivity(),MuYingActivity.class);
				startActivity(in);
			}
		});
     }
}

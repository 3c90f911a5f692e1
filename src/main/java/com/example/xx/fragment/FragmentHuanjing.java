/*
 * Shows a two-column grid of facility pictures whose cell width is computed from the screen width.
 * Tapping a cell opens LargeActivity with the whole image array and the tapped index.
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

public class FragmentHuanjing extends Fragment implements AdapterView.OnItemClickListener
{

	private View view;
	private GridView gridView;
	private int screenWidth;

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, density 2.0 and
	 * 10dp gives 20.5, which becomes 20.
	 */
	public static int dpToPx(Context context, float dp)
	{
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * The same array goes to both the adapter and LargeActivity, so grid positions line up with
	 * the indices LargeActivity receives.
	 */
	private int [] imageResIds = {R.drawable.yanglao2, R.drawable.yanglao3,
			R.drawable.yanglao4,R.drawable.yanglao3};
	
	/**
	 * Ignores its parameter and reads the view field, so it must run after onCreateView assigns
	 * that field.
	 */
	private void setView(View view)
	{
		this.gridView = (GridView) this.view.findViewById(R.id.gridView1);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_huanjing, container,
				false);

		setView(view);

		this.screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Takes three 10dp gaps (left, middle and right) from the screen width and splits the rest
		// over two columns. For example, width 1080 at density 3 gives (1080 - 90) / 2 = 495.
		int itemWidth = (screenWidth - dpToPx(getActivity().getApplicationContext(), 10) * 3) / 2;

		FacilityGridAdapter facilityGridAdapter = new FacilityGridAdapter(
				getActivity(), itemWidth,imageResIds);
		gridView.setAdapter(facilityGridAdapter);

		gridView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
        intent.setClass(getActivity(), LargeActivity.class);
        Bundle bundle = new Bundle();
        // Passes the full array plus the tapped position rather than a single image, with "type"
        // set to "int".
        bundle.putIntArray("img",imageResIds);
        bundle.putInt("position", position);
        bundle.putString("type", "int");
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}

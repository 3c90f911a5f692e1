/*
 * Shows the cities from a string array resource, with a letter header at the start of each group.
 * A tap stores the chosen name in MainActivity.startCity and returns it as the "city" extra. Each
 * entry carries its own group letter, which letter and name split out.
 */
package com.example.xx.sortlistview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.activity.MainActivity;

/**
 * 选择城市：按拼音首字母分组的城市列表，选中后设为 MainActivity.startCity，
 * 以 resultCode 0 和 extra city 返回。
 */
public class CityActivity extends Activity {

	private String[] cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city);
		// Each entry holds its letter at index 0 and the name from index 2, with index 1 skipped.
		// For example, "B Beijing" gives "B" and "Beijing". Entries must be sorted by letter, and
		// any entry shorter than two characters makes name throw.
		cities = getResources().getStringArray(R.array.scrc_cities);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new CityAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String city = name(position);
				MainActivity.startCity = city;
				// Result code 0 is the same value as Activity.RESULT_CANCELED, which a back press
				// also returns. Callers tell a pick apart by the "city" extra being present.
				setResult(0, new Intent().putExtra("city", city));
				finish();
			}
		});
	}

	private String letter(int position) {
		return cities[position].substring(0, 1);
	}

	private String name(int position) {
		return cities[position].substring(2);
	}

	private class CityAdapter extends BaseAdapter {

		public int getCount() {
			return cities.length;
		}

		public Object getItem(int position) {
			return name(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CityActivity.this).inflate(R.layout.item_city, parent, false);
			}
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			// 每组第一行显示首字母
			if (position == 0 || !letter(position).equals(letter(position - 1))) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(letter(position));
			} else {
				catalog.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(name(position));
			return convertView;
		}
	}
}

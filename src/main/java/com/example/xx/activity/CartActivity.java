/*
 * Shows the shopping cart that PrefsHelper keeps in preferences and passes the selected items to
 * DdjsActivity for checkout. When the stored "number" is 0, onCreate and onResume hide the list,
 * content area and bottom bar. onResume reloads the items, the total money and the per-row
 * selection flags through refreshData, and builds a new CartAdapter2 each time, so changes made
 * elsewhere show on return. The adapter reports changes through click, which only rereads the
 * stored total.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.CartAdapter2;
import com.example.xx.prefs.PrefsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartActivity extends Activity  implements CartAdapter2.CartActionListener,Serializable {
	
	private String storeName;
	private Button checkoutButton;
	private RelativeLayout contentLayout ;
	private RelativeLayout bottomBar;
	private RequestQueue mRequestQueue;
	/**
	 * Per-row selection flags read from the "Status_size" preference, with one flag per cart item
	 * in the same order.
	 */
	private ArrayList<Boolean> statusList;
	private List<Map<String, String>> list;
	private ListView listView1;
	private TextView textView2;
	private ImageView backButton;
	private TextView textView4;
	/**
	 * Cart total read from the "money" preference and shown as plain float text.
	 */
	private float money;
	private void initViews(){
		listView1 = (ListView) findViewById(R.id.listView1);
		checkoutButton = (Button) findViewById(R.id.button1);
		backButton = (ImageView)findViewById(R.id.iv_back);
		textView2 = (TextView)findViewById(R.id.textView2);
		bottomBar = (RelativeLayout)findViewById(R.id.relativeLayout1);
		contentLayout = (RelativeLayout)findViewById(R.id.relative);
		listView1 = (ListView)findViewById(R.id.listView1);
		textView4 = (TextView)findViewById(R.id.textView4);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		
		initViews();
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		
	   storeName = getIntent().getStringExtra("stname");
		
		// A stored count of 0 is treated as an empty cart.
		if(PrefsHelper.getInt(this, "number")==0){
			bottomBar.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
		}else{
			listView1.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			list = PrefsHelper.loadMapList("car", this, "commodity");
			money = PrefsHelper.getFloat(this, "money");
			textView2.setText(storeName);
			textView4.setText(money+"");
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Checkout needs a non-empty MainActivity.phone; otherwise only a toast is shown.
	 */
	public void doClick(View v){
		if(MainActivity.phone.equals("")){
			Toast.makeText(this, "请先注册！", Toast.LENGTH_SHORT).show();
		}else{
		ArrayList<Boolean> selectedStatus =  PrefsHelper.getBooleanList(getApplication(), "Status_size");
		List<Map<String, String>> list1 = PrefsHelper.loadMapList("car", getApplication(), "commodity");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		int n = 0;
		// The i-th flag selects the i-th stored item, and n always equals the list size, so add(n,
		// ...) appends; for example flags true, false, true pick items 0 and 2 in that order.
		for (int i = 0; i < selectedStatus.size(); i++) {
			if (selectedStatus.get(i)) {
				list.add(n, list1.get(i));
				n++;
			}
		}
		Log.i("TAG", "list2=" + list.size());
		Intent intent = new Intent(CartActivity.this, DdjsActivity.class);
		Bundle bundle = new Bundle();
		// The local list is a new ArrayList that shadows the field, and it is sent as the
		// "commodity" extra.
		bundle.putSerializable("commodity", (Serializable) list);
		intent.putExtras(bundle);
		startActivity(intent);
	}		
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cart, menu);
		return true;
	}
	
	/**
	 * Rereads every stored value the adapter needs; onResume calls it before building the adapter.
	 */
	private void refreshData() {

		list = PrefsHelper.loadMapList("car", getApplication(), "commodity");
		textView2.setText(storeName);
		money = PrefsHelper.getFloat(this, "money");
		textView4.setText(money+"");
		statusList = PrefsHelper.getBooleanList(getApplication(),
				"Status_size");
		
	}

	@Override
	public void click(View v) {
		// Only the total label changes; the rows are rebuilt on the next onResume.
		textView4.setText(PrefsHelper.getFloat(this, "money")+"");
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Visibility is checked again on each resume, because the cart count may have changed
		// while another screen was open.
		if(PrefsHelper.getInt(this, "number")==0){
			bottomBar.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
		}else{
			listView1.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
		refreshData();
		CartAdapter2 am = new CartAdapter2(list, mRequestQueue, this, this,
				statusList);
		listView1.setAdapter(am);
	}

}

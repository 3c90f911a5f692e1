/*
 * Shows one product's details from a map passed in the launching intent and lets the user add it
 * to a cart kept in storage through PrefsHelper. The cart is a stored list of item maps under
 * "car"/"commodity", plus a running item count "number", a running total "money" and a boolean
 * list "Status_size". addToCart keeps all four in step and mirrors the count and total into the
 * header views. onCreate reads the extras before initViews runs, and onResume re-reads the count
 * and total from storage each time the screen returns to the front.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.IMActivity;
import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YaopinDetailsActivity extends Activity {
	private ImageView backButton;
	private TextView cartCountView ;
	/**
	 * Product fields keyed by name (product_name, retail_price, pic, id, standard, indication);
	 * onCreate replaces this empty map with the one from the "list2" extra.
	 */
	Map<String, String> productInfo=new HashMap<String,String>();
	private TextView totalPriceView;
	private String retailPrice = "";
	private String picUrl;
	private String stName , vipPrice ,storeName ;
	private int cartNumber;
	/**
	 * totalPrice holds the sum computed when a further item is added; totalMoney is the stored
	 * total, read once in initViews.
	 */
	private float totalPrice = (float) 0.00, totalMoney;	
	private RequestQueue mRequestQueue;
	private BigDecimal priceDecimal;
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangqing);
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		
		stName=this.getIntent().getStringExtra("stname");
		// The launching intent must carry a map under "list2". retail_price is read from it at
		// once, so a missing extra makes onCreate throw a NullPointerException.
		productInfo=(Map<String, String>) getIntent().getExtras().getSerializable("list2");
		
		retailPrice = productInfo.get("retail_price");
		initViews();
	}

	// 对界面试图进行初始化
	private void initViews() {
		TextView productName = (TextView) findViewById(R.id.textView6);
		TextView manufacturer = (TextView) findViewById(R.id.textView7);
		TextView productInf = (TextView) findViewById(R.id.TextView01);
		TextView productRetailPrice = (TextView) findViewById(R.id.textView2);
		NetworkImageView productPicUrl = (NetworkImageView)findViewById(R.id.imageView1);
		
		productName.setText(productInfo.get("product_name"));
		// Indication is set as a hint, so it shows only while the view holds no text.
		productInf.setHint(productInfo.get("indication"));
		productRetailPrice.setText("￥ " + retailPrice);
		manufacturer.setText(stName);
		// The placeholder drawable is shown while the image loads and again if the request fails.
		productPicUrl.setDefaultImageResId(R.drawable.mryp);
		productPicUrl.setErrorImageResId(R.drawable.mryp);
		ImageLoader mImageLoader;
	    // The loader fetches through this activity's request queue and caches decoded bitmaps in a
	    // BitmapCache.
	    mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	    picUrl = productInfo.get("pic");

		productPicUrl.setImageUrl(picUrl, mImageLoader);
		
		cartCountView = (TextView)findViewById(R.id.button5);
		// Count and total come from storage rather than the intent, so they reflect what earlier
		// visits added.
		cartNumber = PrefsHelper.getInt(getApplication(), "number");
		cartCountView.setText(""+cartNumber);
		
		totalPriceView = (TextView) findViewById(R.id.textView4);
		totalMoney= PrefsHelper.getFloat(getApplication(), "money");
		totalPriceView.setText("  订单总价:  "+totalMoney);
		
		RelativeLayout yaopinshu = (RelativeLayout) findViewById(R.id.layout4);
		yaopinshu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(YaopinDetailsActivity.this,WebViewActivity.class);
				// The product id from the map is appended to the page address.
				intent.putExtra("url", "http://www.shop.example/app/php-page/drugsview.php?id="+productInfo.get("id"));
				startActivity(intent);
			}
		});
		
		ImageView cart = (ImageView) findViewById(R.id.imageView6);
		cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the stored count at click time rather than the cartNumber cached in
				// initViews, so items added since then are counted.
				if(PrefsHelper.getInt(getApplication(), "number") == 0){
					Toast.makeText(getApplication(),"购物车暂时没有物品！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(YaopinDetailsActivity.this, CartActivity.class);
					intent.putExtra("stname", stName);
					startActivity(intent);
				}
			}
		});
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}

	/**
	 * Builds the map stored for one cart entry. Every new entry starts with quantity "1" under
	 * number2, and id is the key addToCart compares to detect duplicates.
	 */
	private Map<String, String> buildCartItem() {

		Map<String, String> item1 = new HashMap<String, String>();
		item1.put("standard", productInfo.get("standard"));
		item1.put("product_name", productInfo.get("product_name"));
		item1.put("vip_price", vipPrice);
		item1.put("storename", storeName);
		item1.put("retail_price", retailPrice);
		item1.put("pic", picUrl);
		item1.put("number2","1");
		item1.put("id", productInfo.get("id"));
		return item1;
	}
	
	/**
	 * Adds the current product to the stored cart unless an entry with the same id is already
	 * there. Callers must first check that retailPrice is neither empty nor 面议, as doClick does.
	 */
	private void addToCart(){
		List<Map<String, String>> cartItems = PrefsHelper.loadMapList(
				"car", getApplication(), "commodity");
		//如果购物车中物品为0，则加1
		if(cartItems.size() ==0){
			
			// Empty cart: the new entry becomes the only one, so the total and count are
			// overwritten rather than added to, and Status_size is reset to a single true.
			map = buildCartItem();
			cartItems.add(map);
		
			PrefsHelper.saveMapList("car", getApplication(), "commodity",
					cartItems);
			try {
				// An unparsable price stores a total of 0 instead of failing.
				float p = Float.parseFloat(retailPrice);
				PrefsHelper.saveFloat(getApplication(), "money", p);
				} catch (Exception e) {
					e.printStackTrace();
					PrefsHelper.saveFloat(getApplication(), "money",
							(float)0);
				}
			
			PrefsHelper.saveInt(getApplication(), "number", 1);
			 Toast.makeText(YaopinDetailsActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
			 
			 ArrayList<Boolean> Status_size2 = new ArrayList<Boolean>();
			 Status_size2.add(true);
			 PrefsHelper.saveBooleanList(getApplication(), Status_size2, "Status_size");
			 cartCountView.setText("1");
			 totalPriceView.setText("  订单总价:  " + retailPrice);
			//购物车有物品
		} else {					
			// Walks the stored entries. A matching id ends the loop with a message; only when the
			// last index is reached without a match is the product appended. For stored ids A and
			// B and product C, k=0 mismatches but is not last, k=1 mismatches and is last, so C is
			// added and the count goes from 2 to 3.
			for (int k = 0; k < cartItems.size(); k++) 
			{
				if (!(cartItems.get(k).get("id").equals(productInfo.get("id")))) 
				{
				
					if(k==cartItems.size()-1)
					{
							map = buildCartItem();
							cartItems.add(map);
							PrefsHelper.saveMapList("car", getApplication(),
								"commodity", cartItems);
							float l=PrefsHelper.getFloat(getApplication(),
									"money");
							try {
								// Both values pass through Float.toString into BigDecimal, so the
								// sum uses their short decimal forms; 12.5 and 3.2 add to exactly
								// 15.7 before converting back to float.
								priceDecimal = new BigDecimal( Float.toString((Float.parseFloat(retailPrice))));
								} 
							catch (Exception e) {
								priceDecimal = new BigDecimal( Float.toString((Float.parseFloat("0"))));
								} 
							BigDecimal b2 = new BigDecimal(Float.toString(l));
							totalPrice = priceDecimal.add(b2).floatValue();
							PrefsHelper.saveFloat(getApplication(), "money",
									 totalPrice);
							int i = PrefsHelper.getInt(getApplication(), "number")+1;
							
							PrefsHelper.saveInt(getApplication(), "number", i);
							 Toast.makeText(YaopinDetailsActivity.this, "已添加到购物车！", Toast.LENGTH_SHORT).show();	
							 // Status_size gains one true per added entry, so its length grows
							 // with the cart list.
							 ArrayList<Boolean> Status_size = new ArrayList<Boolean>();
							 Status_size = PrefsHelper.getBooleanList(getApplication(), "Status_size");
							 Status_size.add(Status_size.size(), true);
							 PrefsHelper.saveBooleanList(getApplication(), Status_size, "Status_size");
							 
							 cartCountView.setText(i+"");
							 
							 totalPriceView.setText("  订单总价:  " + totalPrice);
							 // The list has just grown by one. Without this break the loop would
							 // go on to the new entry, find its id equal and also show the
							 // already-in-cart message.
							 break;
					}
					
				} else
					
				{	 if (cartItems.get(k).get("id").equals(productInfo.get("id"))) 
				   		{
							Toast.makeText(YaopinDetailsActivity.this,
									"购物车已存在此商品！", Toast.LENGTH_SHORT).show();
					  	 	break;
			    		}
				}
			}
		}
	}
	
	/**
	 * Click handler wired from the layout. button4 adds to the cart only when retailPrice is
	 * neither 面议 nor empty, the two values that carry no number.
	 */
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.button1:
		{	Intent intent=new Intent(YaopinDetailsActivity.this,IMActivity.class);			
			startActivity(intent);
		}
			break;
		case R.id.button3:
		{	Uri uri = Uri.parse("tel:" + MainActivity.storeTel);
		Intent it = new Intent(Intent.ACTION_CALL, uri); //用intent启动拨打电话
			startActivity(it);
		}
			break;
		case R.id.button4:
		{
			if(retailPrice.equals("面议") || retailPrice.equals("")){
					Toast.makeText(YaopinDetailsActivity.this,
							"添加失败！", Toast.LENGTH_SHORT).show();
			} else{
				  addToCart();
			}			
		}
			break;
			
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from storage on every return to the front, so the header shows the stored values
		// rather than those read in initViews.
		cartCountView.setText(""+PrefsHelper.getInt(YaopinDetailsActivity.this, "number"));
		totalPriceView.setText("  订单总价:  "
				+ PrefsHelper.getFloat(YaopinDetailsActivity.this, "money"));
	}
}

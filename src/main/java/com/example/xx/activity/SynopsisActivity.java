/*
 * Shows the detail screen for one named entry, fed by the intent extras "name", "url" and "type".
 * The description is fetched on a plain background thread and parsed into a ShopItem, then message
 * 3 is posted to the handler, which fills four collapsible text sections and a header image on the
 * main thread. A related-news list is always requested through Volley and bound by message 2.
 * Unless type is "1", a drug list is also requested and its first five entries are written into
 * fixed image and name slots. Network callbacks write shared fields (item, list, newsItems, name)
 * that the handler and click listeners read later, so onCreate must create the request queue and
 * image loader before any load starts.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.ContactListAdapter;
import com.example.pharmacy.adapter.NewsListAdapter;
import com.example.xx.entity.ShopItem;
import com.example.xx.util.BitmapCache;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.util.ResponseParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Holds the views of activity_synopsis plus the data each load writes back; nothing is refreshed
 * after a load except through the handler or the Volley callbacks.
 */
public class SynopsisActivity extends Activity {
	private RelativeLayout rootLayout;
	private TextView titleText, subtitleText, descriptionView;
	private TextView autognosisLink;
	private NetworkImageView networkImage;
	private RelativeLayout yaopinLayout, listLayout;
	private TextView jianjieText, bingyinText, zhenduanText, jibingText;
	private RelativeLayout jianjieLayout, bingyinLayout, zhenduanLayout, jibingLayout;
	private RelativeLayout moreLayout,layout3;

	private NetworkImageView drugImage1, drugImage2, drugImage3, drugImage4, drugImage5;//用于相关药品显示
	private TextView productName1, indication1, productName2, productName3, productName4, productName5;
	private TextView relatedTitle;//相关题目

	private ListView newsListView;// 新闻资讯列表
	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue = null;
	/**
	 * Replaced wholesale by each loadDrugs response; openDrugDetails indexes into it, so slot n on
	 * screen always opens list entry n.
	 */
	private List<Map<String, String>> list=new ArrayList<Map<String, String>>();//药品信息列表
	private ContactListAdapter drugAdapter;
	private NewsListAdapter newsAdapter;
	/**
	 * Layout resource ids handed to the list adapters; onCreate sets them before any load can post
	 * a message.
	 */
	private int drugItemLayout, newsItemLayout;// 药品和新闻布局
	/**
	 * entity, responseText and item are written on the loadDescription thread; item is then read
	 * on the main thread by message 3 and by the autognosis link, and stays null until a
	 * description has loaded.
	 */
	private String responseText;
	private HttpEntity entity;
	private ShopItem item;
	public List<HashMap<String, String>> drugs = null;

	private List<HashMap<String, String>> newsItems = null;

	/**
	 * Address for the description request, taken from the "url" intent extra.
	 */
	private String url;
	/**
	 * Search keyword for the drug and news requests; a click on a drug list row overwrites it, and
	 * onResume resets it from the title text.
	 */
	private String name;
	private ListView lv;
	private ImageView backButton;
	/**
	 * Built with the no-argument constructor during field setup on the main thread, so
	 * handleMessage runs on the main looper and may touch views; what selects drug list (1), news
	 * list (2) or description (3).
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 如果请求到了具体数据则显示
				drugAdapter = new ContactListAdapter(SynopsisActivity.this,
						drugs, drugItemLayout, mRequestQueue);
				lv.setAdapter(drugAdapter);
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					
						// With an empty MainActivity.phone the user is sent to registration;
						// otherwise the row only updates name, which the drug section and
						// autognosis link pass on later.
						if (MainActivity.phone.equals("")) {
							Intent intent = new Intent(SynopsisActivity.this,
									RegisterActivity.class);
							startActivity(intent);
						}else{
							// Compares against the text "null" as it arrives in the parsed map,
							// not against a Java null; such rows fall back to the "tel" value.
							if(drugs.get(position).get("cname").equals("null"))
							{
							name = drugs.get(position).get("tel");
							}
							else
							{
								name = drugs.get(position).get("cname");
							}
						}
					}
				});
			} else if (msg.what == 2) {
				newsAdapter = new NewsListAdapter(SynopsisActivity.this,
						newsItems, newsItemLayout, mRequestQueue);
				newsListView.setAdapter(newsAdapter);
				newsListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's "id" value is the key the detail screen receives as its "id"
						// extra.
						String id2 = newsItems.get(position).get("id");//获取主键id，根据它来打开咨询详情

						Intent intent=new Intent(SynopsisActivity.this,ZixunActivity.class );
						intent.putExtra("id", id2);
						startActivity(intent);
					}
				});
			} else if (msg.what == 3) {// 如果请求到了具体数据则显示
				// The description serves both as the hint of the top text view and as the first
				// section's text.
				descriptionView.setHint(Html.fromHtml(item.getDescription()));// 内容显示
				// The four sections are fed from description, subtitle, tag and title, in that
				// order.
				jianjieText.setText(Html.fromHtml(item.getDescription()));
				bingyinText.setText(Html.fromHtml(item.getSubtitle()));
				zhenduanText.setText(Html.fromHtml(item.getTag()));
				jibingText.setText(Html.fromHtml(item.getTitle()));

				// The image address is the item's img path between a fixed prefix and a fixed
				// suffix; an empty img still yields a request.
				String uri = "http://tnfs.tngou.net/image" + item.getImg() +"_210x140";
				Log.i("TAG", "URI=" + uri);
				// The same drawable is the placeholder and the error image, so a failed download
				// looks like one still loading.
				networkImage.setDefaultImageResId(R.drawable.addphoto);
				networkImage.setErrorImageResId(R.drawable.addphoto);
				networkImage.setImageUrl(uri, mImageLoader);// 设置图片

			}
		}
	};

	/**
	 * Must run after setContentView, since every lookup reads the inflated layout.
	 */
	private void initViews() {
		autognosisLink = (TextView) findViewById(R.id.textView4);
		// setFlags replaces the whole flag set, so only underlining stays on this paint.
		autognosisLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		titleText = (TextView) findViewById(R.id.textView1);

		subtitleText = (TextView) findViewById(R.id.textView2);
		descriptionView = (TextView) findViewById(R.id.textView3);

		// 相关药品信息
		productName1 = (TextView) findViewById(R.id.textView5);
		indication1 = (TextView) findViewById(R.id.textView6);

		productName2 = (TextView) findViewById(R.id.textView7);
		productName3 = (TextView) findViewById(R.id.textView8);
		productName4 = (TextView) findViewById(R.id.textView9);
		productName5 = (TextView) findViewById(R.id.textView10);
		relatedTitle=(TextView) findViewById(R.id.textView11);
		//List图片显示
		drugImage1 = (NetworkImageView) findViewById(R.id.imageView1);//药品图片显示
		drugImage2 = (NetworkImageView) findViewById(R.id.imageView2);
		drugImage3 = (NetworkImageView) findViewById(R.id.imageView3);
		drugImage4 = (NetworkImageView) findViewById(R.id.imageView4);
		drugImage5 = (NetworkImageView) findViewById(R.id.imageView5);
		lv = (ListView) findViewById(R.id.listView1);
		newsListView = (ListView) findViewById(R.id.listView2);
		listLayout=(RelativeLayout) findViewById(R.id.rellayout);
		yaopinLayout=(RelativeLayout) findViewById(R.id.R6);
		rootLayout=(RelativeLayout) findViewById(R.id.rlayout);
	
		
		
		jianjieLayout = (RelativeLayout) findViewById(R.id.jianjie);
		bingyinLayout = (RelativeLayout) findViewById(R.id.bingyin);
		zhenduanLayout = (RelativeLayout) findViewById(R.id.zhenduan);
		jibingLayout = (RelativeLayout) findViewById(R.id.jibing);
		moreLayout=(RelativeLayout) findViewById(R.id.more);

		jianjieText = (TextView) findViewById(R.id.text1);
		bingyinText = (TextView) findViewById(R.id.text2);
		// Sections two and three scroll inside their own bounds instead of growing.
		bingyinText.setMovementMethod(ScrollingMovementMethod.getInstance());
		zhenduanText = (TextView) findViewById(R.id.text3);
		zhenduanText.setMovementMethod(ScrollingMovementMethod.getInstance());
		jibingText = (TextView) findViewById(R.id.text4);

		networkImage = (NetworkImageView) findViewById(R.id.imgView1);
		//相关资讯标题
		layout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		
		

		// Opens the drug screen with whatever name holds at click time, which may be a value
		// chosen in the drug list.
		yaopinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SynopsisActivity.this, YaopinActivity.class);
				intent.putExtra("name", name);
				startActivity(intent);

			}
		});

		autognosisLink.setOnClickListener(new OnClickListener() {
	

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(SynopsisActivity.this,
						AutognosistActivity.class);
				Bundle bundle = new Bundle();
				// item is passed as it stands, so a click before the description arrives sends
				// null.
				bundle.putSerializable("details", item);
			        bundle.putString("name", name);

				intent.putExtras(bundle);

				startActivity(intent);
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
	 * Makes the four section headers act as an accordion: opening one hides the other three,
	 * closing one leaves the others as they are.
	 */
	private void setTabListener() {

		jianjieLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (jianjieText.getVisibility() == View.GONE) {
					jianjieText.setVisibility(View.VISIBLE);
					bingyinText.setVisibility(View.GONE);
					zhenduanText.setVisibility(View.GONE);
					jibingText.setVisibility(View.GONE);

				} else {
					jianjieText.setVisibility(View.GONE);
				}

			}
		});

		bingyinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bingyinText.getVisibility() == View.GONE) {
					bingyinText.setVisibility(View.VISIBLE);
					jianjieText.setVisibility(View.GONE);
					zhenduanText.setVisibility(View.GONE);
					jibingText.setVisibility(View.GONE);

				} else {
					bingyinText.setVisibility(View.GONE);
				}

			}
		});
		zhenduanLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (zhenduanText.getVisibility() == View.GONE) {
					zhenduanText.setVisibility(View.VISIBLE);
					jianjieText.setVisibility(View.GONE);
					bingyinText.setVisibility(View.GONE);
					jibingText.setVisibility(View.GONE);

				} else {
					zhenduanText.setVisibility(View.GONE);
				}

			}
		});
		jibingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (jibingText.getVisibility() == View.GONE) {
					jibingText.setVisibility(View.VISIBLE);
					jianjieText.setVisibility(View.GONE);
					bingyinText.setVisibility(View.GONE);
					zhenduanText.setVisibility(View.GONE);

				} else {
					jibingText.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Runs the request off the main thread and posts message 3 only after item is parsed; any
	 * exception is printed and no message is sent, so the sections keep their layout text.
	 */
	private void loadDescription() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					entity = HttpExecutor.execute(0, url, null);
					responseText = EntityUtils.toString(entity);
					item = ResponseParser.parseDiseaseInfo(responseText);
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Requests news for name, signed with a timestamp of the current local time in 14 digits;
	 * URLEncoder.encode throws on a null name, so a missing "name" extra fails here.
	 */
	private void loadRelated() {
		/**
		 * 根据name加载相关资讯列表
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		Date currentTime = new Date(System.currentTimeMillis());// 获取当前时间
		String time = sdf.format(currentTime);
		String url = "https://route.showapi.com/96-109?keyword="
				+ URLEncoder.encode(name)
				+ "&page=&showapi_appid=YOUR_SHOWAPI_APPID&showapi_timestamp="
				+ time
				+ "&tid=&showapi_sign=YOUR_SHOWAPI_SIGN";

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							// A null parse result means no records and shows a toast; otherwise
							// message 2 binds the list, and parse exceptions are only printed.
							newsItems = ResponseParser.parseContentList(response);
							if (newsItems == null) {
								Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
							}
							else
							{
								handler.sendEmptyMessage(2);
							}
					
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, such as timeout or failed connection, only shows a failure
				// toast.
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(stringRequest);
	}
	/**
	 * id is an index into list, the same one the slot listeners in loadDrugs pass; the chosen map
	 * goes to the detail screen as the "list2" extra.
	 */
	public void openDrugDetails(int id){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), YaopinDetailsActivity.class);
		Bundle bundle = new Bundle();
		
		Map<String, String> map=new HashMap<String, String>();
		map=list.get(id);
		bundle.putSerializable("list2", (Serializable) map);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Fetches drugs for name and the current MainActivity.userId; the response handler runs on the
	 * main thread, so it writes the five slots directly.
	 */
	public void loadDrugs() {
		

		String urlString = "http://www.drugstore.example/app/api/api-get-drugslist.php?indication="
				+ URLEncoder.encode(name) + "&drugstoreid="
				+ MainActivity.userId;// 药品信息
		Log.i("TAG","...urlString"+urlString);

			StringRequest stringRequest = new StringRequest(urlString,
					new Response.Listener<String>() {
						public void onResponse(String response) {
								// A null parse result shows a toast; a non-null list fills up to
								// five slots, from the first entry upward.
								list= JsonParser.parseDrugListWithVip(response);
								if (list == null)
								{
									Toast.makeText(getApplicationContext(),
											"无记录", Toast.LENGTH_SHORT).show();
								}
								else
								{
									String err = null;
									try
									{
										// Reading index 0 inside try is the presence test: an
										// IndexOutOfBoundsException sets err and skips the slot.
										// Only this first slot makes the drug sections visible, so
										// an empty list leaves them as the layout has them.
										list.get(0);
									}catch(Exception e){
									    err =e+"";	 
									}
									if (err==null)
									{
										rootLayout.setVisibility(View.VISIBLE);
										yaopinLayout.setVisibility(View.VISIBLE);		
										listLayout.setVisibility(View.VISIBLE);
										
										drugImage1.setImageUrl(list.get(0).get("pic"), mImageLoader);
										drugImage1.setBackgroundResource(R.drawable.boder1);
										productName1.setText(list.get(0).get("product_name"));
										// Only the first slot also shows the indication.
										indication1.setText(list.get(0).get("indication"));
										drugImage1.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												openDrugDetails(0);
											}
										});
										
									}
									//加载第二个药品图片信息

									
									err = null;
									try
									{
										// err is cleared before each probe; without that, one
										// missing index would also skip every later slot. With
										// three entries, slots one to three fill and slots four
										// and five keep their layout content.
										list.get(1);
									}catch(Exception e){
									    err =e+"";	 
									}
									if (err==null)
									{
										drugImage2.setImageUrl(list.get(1).get("pic"), mImageLoader);
										drugImage2.setBackgroundResource(R.drawable.boder1);
										productName2.setText(list.get(1).get("product_name"));
										drugImage2.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												openDrugDetails(1);
											}
										});
										
									}
										
										
									//加载第3个药品图片信息
										
									err = null;
									try
									{
										list.get(2);
									}catch(Exception e){
									    err =e+"";	 
									}
									if (err==null)
									{
										drugImage3.setImageUrl(list.get(2).get("pic"), mImageLoader);
										drugImage3.setBackgroundResource(R.drawable.boder1);
										productName3.setText(list.get(2).get("product_name"));
										drugImage3.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												openDrugDetails(2);
											}
										});
										
									}	
								
									//加载第4个药品图片信息
									err = null;
									try
									{
										list.get(3);
									}catch(Exception e){
									    err =e+"";	 
									}
									if (err==null)
									{
										drugImage4.setImageUrl(list.get(3).get("pic"), mImageLoader);
										drugImage4.setBackgroundResource(R.drawable.boder1);
										productName4.setText(list.get(3).get("product_name"));
										drugImage4.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												openDrugDetails(3);
											}
										});
										
									}
									//加载第5个药品图片信息
									err = null;
									try
									{
										list.get(4);
									}catch(Exception e){
									    err =e+"";	 
									}
									if (err==null)
									{
										drugImage5.setImageUrl(list.get(4).get("pic"), mImageLoader);
										drugImage5.setBackgroundResource(R.drawable.boder1);
										productName5.setText(list.get(4).get("product_name"));
										drugImage5.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												openDrugDetails(4);
											}
										});
										
									}
								}
						}
					}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT)
							.show();
				}
			});
			mRequestQueue.add(stringRequest);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, as Android rejects window
		// features requested after the content is set.
		super.onCreate(savedInstanceState);
		/* 取消标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_synopsis);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		String type=intent.getStringExtra("type");
	
		initViews();
		setTabListener();

		titleText.setText(name);

		// The queue and loader must exist before loadDrugs and loadRelated add requests and before
		// the handler sets image URLs.
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());

		drugItemLayout = R.layout.yaoshi;
		newsItemLayout = R.layout.xinwenitem;
		loadDescription();
		// type comes from the intent with no null check. "1" hides the drug area and its title and
		// skips the drug request; any other value hides the news header and "more" row and loads
		// drugs. News is requested in both cases.
		if (type.equals("1"))
		{
			rootLayout.setVisibility(View.GONE);
			
			relatedTitle.setVisibility(View.GONE);
		}
		else
		{
			layout3.setVisibility(View.GONE);// 相关资讯标题
			moreLayout.setVisibility(View.GONE);
			loadDrugs();
		}
		
		loadRelated();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate; on each return to the foreground it resets name to the
		// title, discarding a name picked from the drug list.
		name=titleText.getText().toString();
	
	}

}

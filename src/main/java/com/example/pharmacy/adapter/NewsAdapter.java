/*
 * Shows news items held as maps (title, "fubiaoti", "Sum" and a BmobFile under "File") and opens
 * XWActivity on a tap. When the tapping user's MainActivity.phone has 11 characters, it also
 * awards a once-a-day score bonus through an HTTP service. The click listener stores today's date
 * under "time"+phone in the "gars" preferences, then on a worker thread fetches either the whole
 * score listing or the row for a cached id. Replies go to resultHandler: code 1 reaches
 * parseUserRows, which finds or registers the phone and caches its "Id", and code 2 reaches
 * uploadScore, which sends the score plus 5.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;

import com.quasalin.R;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.XWActivity;
import com.example.xx.util.HttpExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {

	/**
	 * These view fields are overwritten by each getView call and only hold the views of the most
	 * recently built row.
	 */
	private ImageView imageView;
	private Context context;
	private ArrayList<HashMap<String, Object>> list = null;
	private TextView titleView;
	private TextView subtitleView;
	private TextView countView;
	private int resId;
	private String result;

	public NewsAdapter(Context context,
			ArrayList<HashMap<String, Object>> list, int resId) {
		this.context = context;
		this.list = list;
		this.resId = resId;
	}

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that created the
	 * adapter; worker threads post here so that parsing happens off the network threads. Both
	 * codes carry the reply body under "res1": code 1 is the full row listing, code 2 a single
	 * user's row.
	 */
	Handler resultHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String resJson = msg.getData().getString("res1");
				try {
					result = parseUserRows(resJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				String resJson = msg.getData().getString("res1");
				try {
					// Exceptions from parsing or starting the upload are dropped without logging.
					uploadScore(resJson);
				} catch (Exception e) {
				}
			}
		};
	};

	// adds 5 points to the score read from the first row and sends it back
	protected void uploadScore(String resJson) throws Exception {
		// Expects an object whose "rows" array has at least one entry with a "score"; otherwise
		// this throws to the handler before any thread starts.
		JSONObject jsonObject = new JSONObject(resJson);
		JSONArray jsonArray = jsonObject.getJSONArray("rows");
		JSONObject jsonObject2 = jsonArray.getJSONObject(0);
		// The score stays a string here and is parsed on the worker thread, where a non-numeric
		// value ends in a printed NumberFormatException and no request.
		final String score = jsonObject2.getString("score");
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences preferences = context.getSharedPreferences(
						"gars", Context.MODE_PRIVATE);
				// The id was written by parseUserRows under "id"+phone; with no stored id the
				// empty default is appended, and the request carries an empty id.
				String id = preferences.getString("id" + MainActivity.phone, "");
				Log.i("TAG", "id==" + id);
				final String  urlPath ="http://app-server.example:8080/cgi/owifi-update.php?token=YOUR_API_TOKEN&key=app-score&id="
						+ id;
				
				try {
					int i=Integer.parseInt(score);
					// The new score is the old one plus 5, sent as a form field: a stored "12"
					// goes out as "17".
					BasicNameValuePair scores = new BasicNameValuePair("score", i+5+"");
					List<BasicNameValuePair> list = null;
					list = new ArrayList<BasicNameValuePair>();
					list.add(scores);
					HttpEntity entity = HttpExecutor.execute(1, urlPath,
							list);
					// The response body is only logged; nothing updates the list or the stored
					// state.
					final String resJson = EntityUtils.toString(entity);
					Log.i("TAG", "resJson=" + resJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// finds the row of the current phone number; stores its id and fetches its score,
	// or registers the number with a starting score when it is not found
	public String parseUserRows(String result) throws Exception {
		// Scans the "rows" array in order for the first entry whose "phoneNum" equals
		// MainActivity.phone; a missing "phoneNum" in any row throws before the match is reached.
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("rows");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject2 = jsonArray.getJSONObject(i);
			String phoneNum = jsonObject2.getString("phoneNum");
			Log.i("TAG", "phoneNum==" + phoneNum);
			// On a match the row's "Id" is cached, and commit writes it synchronously, so the
			// thread started next can read it back from preferences.
			if (phoneNum.equals(MainActivity.phone)) {
				final String id;
				Log.i("TAG", "1");
				id = jsonObject2.getString("Id");
				SharedPreferences preferences = context.getSharedPreferences(
						"gars", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("id" + MainActivity.phone, id);
				edit.commit();
				// This thread fetches the matched id's row and posts it as code 2, so uploadScore
				// runs next on the handler's thread.
				new Thread(new Runnable() {
					private String response;
					@Override
					public void run() {
						SharedPreferences preferences = context.getSharedPreferences(
								"gars", Context.MODE_PRIVATE);
						String id = preferences.getString("id" + MainActivity.phone, "");
						Log.i("TAG", "id==" + id);
						final String  urlPath ="http://app-server.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
								+ id;
						try {
							HttpEntity entity= HttpExecutor.execute(0, urlPath,null);
							 this.response=EntityUtils.toString(entity);
							 Message msg = new Message();//创建一个消息
							 msg.what=2;
							    Bundle bundle = new Bundle();//消息中绑定一个bundle
							    bundle.putString("res1", this.response);
							    msg.setData(bundle);
								resultHandler.sendMessage(msg);
								Log.i("TAG", "id==2");
						} catch (Exception e) {
						}
					}
				}).start();
				// Stopping at the first match means a later row can never reach the registration
				// branch below.
				break;
			} else {
				// Registration only starts when the last row is checked without a match: with
				// three rows and none matching, rows 0 and 1 fall through and row 2 starts the
				// insert. A match anywhere breaks out first.
				if (i == jsonArray.length() - 1) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String phoneNum = MainActivity.phone;
								BasicNameValuePair phoneNums = new BasicNameValuePair(
										"phoneNum", phoneNum);
								// A new number starts with score "5". No id is cached here, so
								// that number's next qualifying click fetches the full listing
								// again, and this time it finds the match and caches the "Id".
								BasicNameValuePair scores = new BasicNameValuePair(
										"score", "5");
								List<BasicNameValuePair> list = null;
								list = new ArrayList<BasicNameValuePair>();
								list.add(phoneNums);
								list.add(scores);
								HttpEntity entity = HttpExecutor.execute(
										1,
										"http://app-server.example:8080/cgi/owifi-insert.php?token=YOUR_API_TOKEN&key=app-score",
										list);
								final String resJson = EntityUtils
										.toString(entity);
								Log.i("TAG", "resJson=" + resJson);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
		// On an empty array the loop body never runs, so this block handles registration when the
		// server returns no rows at all.
		if (jsonArray.length() == 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String phoneNum = MainActivity.phone;
						BasicNameValuePair phoneNums = new BasicNameValuePair(
								"phoneNum", phoneNum);
						BasicNameValuePair scores = new BasicNameValuePair(
								"score", "5");
						List<BasicNameValuePair> list = null;
						list = new ArrayList<BasicNameValuePair>();
						list.add(phoneNums);
						list.add(scores);
						HttpEntity entity = HttpExecutor
								.execute(1,
										"http://app-server.example:8080/cgi/owifi-insert.php?token=YOUR_API_TOKEN&key=app-score",
										list);
						final String resJson = EntityUtils.toString(entity);
						Log.i("TAG", "resJson=" + resJson);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("111" + e);
					}
				}
			}).start();
		}
		// Returns the result field as it stands; everything this method triggers happens on the
		// threads it starts.
		return this.result;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated from resId on every call, so the layout must contain image1 and
		// text1 to text3.
		convertView = View.inflate(context, resId, null);
		imageView = (ImageView) convertView.findViewById(R.id.image1);
		titleView = (TextView) convertView.findViewById(R.id.text1);
		subtitleView = (TextView) convertView.findViewById(R.id.text2);
		countView = (TextView) convertView.findViewById(R.id.text3);
		// The "File" value must be a BmobFile or null; null shows the news drawable instead of a
		// thumbnail.
		BmobFile memoPicture = (BmobFile) list.get(position).get("File");
		if (memoPicture == null) {
			imageView.setBackgroundResource(R.drawable.news);
		} else {
			memoPicture
					.loadImageThumbnail(context, imageView, 100, 70, 10000);
		}

		titleView.setText((String) list.get(position).get("title"));
		subtitleView.setText((String) list.get(position).get("fubiaoti"));

		// A missing "Sum" shows the prefix followed by 0; otherwise the value's string form is
		// appended, so a Sum of 42 shows the prefix followed by 42.
		if (list.get(position).get("Sum") == null) {
			countView.setText("点击0");
		} else {
			countView.setText("点击" + list.get(position).get("Sum"));
		}
		// Each row gets a listener holding its own position.
		convertView.setOnClickListener(new NewsClickListener(position));
		return convertView;

	}

	class NewsClickListener implements View.OnClickListener {

		private int position;

		public NewsClickListener(int position) {
			this.position = position;
		}

		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, XWActivity.class);
			Bundle bundle = new Bundle();
			// The HashMap is Serializable, so the whole item map travels under "xw" inside the
			// bundle extra "xinwen".
			bundle.putSerializable("xw", list.get(position));
			intent.putExtra("xinwen", bundle);
			context.startActivity(intent);

			// the first click of a day by a logged-in phone number triggers a score update
			if (MainActivity.phone.length() == 11) {
				SharedPreferences mPreferences = context.getSharedPreferences(
						"gars", context.MODE_PRIVATE);
				// An empty stored date means this phone number has never triggered the bonus on
				// this device.
				String time = mPreferences.getString("time" + MainActivity.phone,
						"");
				if (time.equals("")) {
					Time t = new Time();
					t.setToNow();
					// Time.month counts from 0, hence the +1: January becomes 1. The stored string
					// joins year, month and day with fixed separator characters.
					int month = t.month + 1;
					int date = t.monthDay;
					Integer y = t.year;
					String yMonthData = y.toString() + "年" + month + "月" + date
							+ "日";
					SharedPreferences mPreferences2 = context
							.getSharedPreferences("gars", context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mPreferences2.edit();
					// The date is committed before any request starts, so the day counts as used
					// whether or not the request succeeds.
					edit.putString("time" + MainActivity.phone, yMonthData);
					edit.commit();

					SharedPreferences preferences = context
							.getSharedPreferences("gars", context.MODE_PRIVATE);
					String id = preferences
							.getString("id" + MainActivity.phone, "");
					// With no cached id, the full listing is fetched and posted as code 1 so
					// parseUserRows can find or register the number; with an id, only that row is
					// fetched as code 2.
					if (id.equals("")) {
						new Thread(new Runnable() {

							private String response;

							@Override
							public void run() {
								try {
									HttpEntity entity = HttpExecutor
											.execute(
													0,
													"http://app-server.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score",
													null);
									this.response = EntityUtils
											.toString(entity);
									Message msg = new Message();// 创建一个消息
									msg.what = 1;
									Bundle bundle = new Bundle();// 消息中绑定一个bundle
									bundle.putString("res1", this.response);
									msg.setData(bundle);
									resultHandler.sendMessage(msg);
									Log.i("TAG", "id==2");
								} catch (Exception e) {
								}
							}
						}).start();
					} else {
						new Thread(new Runnable() {
							private String response;

							@Override
							public void run() {
								SharedPreferences preferences = context
										.getSharedPreferences("gars",
												context.MODE_PRIVATE);
								String id = preferences
										.getString(
												"id" + MainActivity.phone, "");
								Log.i("TAG", "id==" + id);
								final String urlPath = "http://app-server.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
										+ id;
								try {
									HttpEntity entity = HttpExecutor
											.execute(0, urlPath, null);
									this.response = EntityUtils
											.toString(entity);
									Message msg = new Message();// 创建一个消息
									msg.what = 2;
									Bundle bundle = new Bundle();// 消息中绑定一个bundle
									bundle.putString("res1", this.response);
									msg.setData(bundle);
									resultHandler.sendMessage(msg);
									Log.i("TAG", "id==2");
								} catch (Exception e) {
								}
							}
						}).start();
					}
				} else {
					// On later clicks today's string is rebuilt the same way and compared with the
					// stored one. Only a different day stores the new date and fetches the score
					// row as code 2; a second click on the same day does nothing more.
					Time t = new Time();
					t.setToNow();
					int month = t.month + 1;
					int date = t.monthDay;
					Integer y = t.year;
					String yMonthData = y.toString() + "年" + month + "月" + date
							+ "日";
					if (!time.equals(yMonthData)) {
						SharedPreferences mPreferences3 = context
								.getSharedPreferences("gars",
										context.MODE_PRIVATE);
						SharedPreferences.Editor edit = mPreferences3.edit();
						edit.putString("time" + MainActivity.phone, yMonthData);
						edit.commit();
						new Thread(new Runnable() {
							private String response;

							@Override
							public void run() {
								SharedPreferences preferences = context
										.getSharedPreferences("gars",
												context.MODE_PRIVATE);
								String id = preferences
										.getString(
												"id" + MainActivity.phone, "");
								Log.i("TAG", "id==" + id);
								final String urlPath = "http://app-server.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
										+ id;
								try {
									HttpEntity entity = HttpExecutor
											.execute(0, urlPath, null);
									this.response = EntityUtils
											.toString(entity);
									Message msg = new Message();// 创建一个消息
									msg.what = 2;
									Bundle bundle = new Bundle();// 消息中绑定一个bundle
									bundle.putString("res1", this.response);
									msg.setData(bundle);
									resultHandler.sendMessage(msg);
									Log.i("TAG", "id==2");
								} catch (Exception e) {
								}
							}
						}).start();
					}
				}
			}
		}

	}
}

/*
 * Shows the signed-in user's settings screen. onCreate fills the phone text and starts a
 * background thread that loads the profile for MainActivity.phone, saves name, gender and avatar
 * URI into the "gars" preferences, and posts message 1 so the handler updates the views on the
 * main thread. The gender, phone-edit and avatar rows open other activities only when a phone
 * number is set. A picked avatar is written to a JPEG file, uploaded, and may start a one-time
 * score bump that goes through message 2. Logging out clears the stored login keys and
 * MainActivity's static state, then finishes with result 3.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;

import io.rong.imkit.RongIM;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	private ImageView backButton;
	private RelativeLayout genderLayout, passwordLayout, exitLayout, phoneLayout,
	editPhoneLayout;
	private String gender;//性别
	private String savedName;//姓名
	/**
	 * Static so the handler and onResume can reach the views; each onCreate reassigns them to the
	 * current instance's layout.
	 */
	public static TextView genderView, nameView, phoneView;//性别textview，姓名textview，电话textview
	private String phone;//电话
	public static boolean femaleChecked = false;
	public static boolean maleChecked = false;
	/**
	 * Static so the last loaded avatar and name outlive this instance; the loader thread sets them
	 * and the handler and onResume read them.
	 */
	public static Bitmap avatarBitmap;
	public static String userName;
	private String genderValue;//性别
	public static ImageView avatarView;//头像
	private Toast toast;
	/**
	 * Set by saveBitmap and read straight after it in onActivityResult to build the file that is
	 * uploaded.
	 */
	private String imagePath = null;
	/**
	 * Built when the instance is constructed, so it uses MainActivity.phone as it is before
	 * onCreate runs.
	 */
	private String urlString = "http://www.app-host.example/app/api/api-user.php?tel="
			+ MainActivity.phone;
	private Map<String,String> userInfo = null;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views. Message 1 means the profile has loaded. Message 2 carries the score response
	 * under "res1".
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				avatarView.setImageBitmap(avatarBitmap);
				nameView.setText(userName);
				genderView.setText(genderValue);
			}
			else if(msg.what==2){
				Bundle data = msg.getData();
				String response = data.getString("res1");
				try {
					// Any parse or request failure is swallowed, so a bad score response just
					// skips the bonus.
					updateScore(response);
				} catch (Exception e) {
					
				}
			}
		};
	};

	private void init() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		phoneView = (TextView) findViewById(R.id.imageView4);
		genderView = (TextView) findViewById(R.id.imageView3);
		nameView = (TextView) findViewById(R.id.imageView2);
		phoneLayout = (RelativeLayout) findViewById(R.id.layout2);
		editPhoneLayout = (RelativeLayout) findViewById(R.id.layout3);
		genderLayout = (RelativeLayout) findViewById(R.id.layout4);
		passwordLayout = (RelativeLayout) findViewById(R.id.layoutxgmm);
		exitLayout = (RelativeLayout) findViewById(R.id.layoutExit);
		// The change-password row is shown only when the stored user type is "1".
		String userType = PrefsHelper.getGarsString(getApplicationContext(), "usertype");
		if(userType.equals("1")){
			passwordLayout.setVisibility(View.VISIBLE);
		}
		else{
			passwordLayout.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an empty intent, the same as onBackPressed.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		genderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// phone is the copy of MainActivity.phone taken in onCreate. An empty value means
				// no number is bound, so a toast is shown instead. The one toast is reused so
				// repeated taps update it rather than stacking new ones.
				if (phone.equals("")) {
					if (toast != null) {
						toast.setText("请先帮定手机号!");
						toast.setDuration(Toast.LENGTH_SHORT);

						toast.show();
					} else {
						toast = Toast.makeText(SettingActivity.this, "请先帮定手机号!", Toast.LENGTH_SHORT);

						toast.show();
					}
				}

				else {
					// RESULT_FIRST_USER is passed as the request code. onActivityResult switches
					// on the result code, not on this one.
					startActivityForResult(new Intent(
							getApplicationContext(), XingbieActivity.class),
							RESULT_FIRST_USER);
				}
			}

		});
		editPhoneLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				if (phone.equals("")) {
					if (toast != null) {
						toast.setText("请先帮定手机号!");
						toast.setDuration(Toast.LENGTH_SHORT);

						toast.show();
					} else {
						toast = Toast.makeText(SettingActivity.this, "请先帮定手机号!", Toast.LENGTH_SHORT);

						toast.show();
					}
				}

				else {
					intent.setClass(getApplicationContext(), XiugaiActivity.class);
					// The editing screen receives the current number under "telphone".
					intent.putExtra("telphone", phone);
					startActivity(intent);
				}

			}
		});
		passwordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ModifyPasswordActivity.class);
				startActivity(intent);
			}
		});
		exitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SettingActivity.this).setTitle("系统提醒!!").setMessage(
						"确定退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Removes every login-related key from "gars" in one commit, then overwrites
					// the stored "socket" list with an empty list.
					private void clearPrefs() {
						SharedPreferences sp = getSharedPreferences("gars", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.remove("phone");
								editor.remove("uid");
								editor.remove("imguri");
								editor.remove("yzm");
								editor.remove("usertype");
								editor.remove("username");
								editor.remove("userimage");
								editor.remove("BDstorename");
								editor.remove("BDId");
								editor.remove("BDtype");
								editor.remove("rongToken");
								editor.commit();

								ArrayList<Map<String, String>> msgs = new ArrayList<Map<String, String>>();
								PrefsHelper.saveMapList("gars", getApplicationContext(), "socket", msgs);
					}

					public void onClick(DialogInterface dialog, int which) {
						
						clearPrefs();
						
						// Resetting MainActivity's statics makes the rest of the app see a
						// signed-out user.
						MainActivity.updateState = "0";
						MainActivity.phone = "";
						MainActivity.userType = "";
						
						// Result 3 tells the caller that a logout happened, as distinct from the
						// RESULT_OK of back navigation.
						SettingActivity.this.setResult(3);
						SettingActivity.this.finish();
						

						// finish() only schedules teardown, so the cleanup below still runs inside
						// this callback.
						PrefsHelper.clearCarPrefs(SettingActivity.this);
						RongIM.getInstance().logout();

						if (MainActivity.instance.socketFragment != null) {
							Log.i("TAG", "IF");
							MainActivity.instance.socketFragment = null;
						} else {
							Log.i("TAG", "ELSE");
						}
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();
			}
		});
	}

	/**
	 * Runs only while "touxiang" is "0", which is also the default when the key is absent.
	 * updateScore sets it to "1" after a successful request, so later avatar changes skip the
	 * bonus.
	 */
	private void fetchScore() {
		SharedPreferences sp = getSharedPreferences("gars", MODE_PRIVATE);
		String hasTx =sp.getString("touxiang", "0");
		if(hasTx.equals("0")){
			new Thread(new Runnable() {
				private String responseText;

				@Override
				public void run() {
					// The id is read from the key "id" plus the phone; for phone "123" the key is
					// "id123", and an empty string is used when it is missing.
					String url = "http://www.score-host.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
							+ getSharedPreferences("gars", MODE_PRIVATE).getString("id"+MainActivity.phone, "");
					try {
						HttpEntity entity = HttpExecutor.execute(0, url, null);
						responseText = EntityUtils.toString(entity);
						
						// Hands the raw response to the handler as message 2, so parsing and the
						// follow-up request start from the main thread; any failure here is
						// silently dropped.
						Message msg = new Message();
						msg.what = 2;
						Bundle data = new Bundle();
						data.putString("res1", responseText);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (Exception e) {
						
					}
				}
			
				
				}).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Copied before init and bindListeners because the click listeners read this field.
		phone = MainActivity.phone;
		init();
		bindListeners();
		phoneView.setText(phone);

		phoneLayout = (RelativeLayout) findViewById(R.id.layout2);
		avatarView = (ImageView) findViewById(R.id.photo);

		phoneLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads MainActivity.phone live, whereas the other rows use the copy taken in
				// onCreate.
				if (MainActivity.phone.equals("")) {
					if (toast != null) {
						toast.setText("请先帮定手机号!");
						toast.setDuration(Toast.LENGTH_SHORT);

						toast.show();
					} else {
						toast = Toast.makeText(SettingActivity.this, "请先帮定手机号!", Toast.LENGTH_SHORT);

						toast.show();
					}
				} else {
					startActivityForResult(new Intent(getApplicationContext(),
							SelectPicPopupWindow.class), RESULT_FIRST_USER);
				}

			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpEntity entity = HttpExecutor.execute(0, urlString, null);
					String bodyInfo = EntityUtils.toString(entity);
					userInfo = JsonParser.parseUserInfo(bodyInfo);
				
					// The server's "img" value is a path relative to the app's base address.
					String imgUri = "http://www.app-host.example/app/" + userInfo.get("img");
						
					userName = userInfo.get("cname");
					// The server sends the literal text "null" for unset fields. A missing name
					// becomes empty, and a missing gender defaults to "男".
					if(userName.equals("null")){
						userName = "";
					}
					// Name and gender are stored before the image download, so onResume can show
					// them even if fetching the picture fails.
					PrefsHelper.saveGarsString(SettingActivity.this, "name", userName);//姓名
					PrefsHelper.saveGarsString(SettingActivity.this, "imguri", imgUri);
					genderValue = userInfo.get("gender");
					if(genderValue.equals("null")){
						genderValue = "男";
					}
					PrefsHelper.saveGarsString(SettingActivity.this, "gender", genderValue);//性别
					URL url = new URL(imgUri);
					InputStream is = url.openStream();
					avatarBitmap = BitmapFactory.decodeStream(is);
					// decodeStream returns null on undecodable data, in which case the handler
					// clears the avatar view.
					handler.sendEmptyMessage(1);
					
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}				
				
			}
		}).start();
				

	}

	/**
	 * Sends one image as a single-part multipart/form-data POST under the field name "img",
	 * building the body by hand on a new thread.
	 */
	public static class ImageUploader {
		private int responseCode = 0;
		private String responseBody = null;

		/**
		 * 上传图片
		 * 
		 * @param file
		 *            要上传的图片
		 * @param url
		 *            服务器接收地址
		 */
		public int upload(final File file, final String url) {
			// A random UUID boundary is used both in the Content-Type header and as the part
			// delimiter in the body.
			String boundary = UUID.randomUUID().toString();
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
					URL target = new URL(url);
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) target.openConnection();
					} catch (IOException e1) {
						
						e1.printStackTrace();
					}
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					try {
						conn.setRequestMethod("POST");
					} catch (ProtocolException e1) {
				
						e1.printStackTrace();
					}
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				
					// Body layout: "--boundary" CRLF, the part headers, a blank line, the raw file
					// bytes, CRLF, then "--boundary--" CRLF.
					if (file != null) {
						DataOutputStream dos = new DataOutputStream(
								conn.getOutputStream());
				
						StringBuffer sb = new StringBuffer();
						sb.append("--").append(boundary).append("\r\n")
								.append("Content-Disposition: form-data; name=\"img\""
										+ "; filename=\"" + file.getName() + "\"\r\n")
								.append("Content-Type: application/octet-stream; charset=utf-8" + "\r\n")
								.append("\r\n");
						try {
							dos.write(sb.toString().getBytes());
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				
						InputStream is = new FileInputStream(file);
				
						byte[] bytes = new byte[1024];
						int len = 0;
						// Copies the file in chunks of up to 1024 bytes; len is the count actually
						// read.
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
						}
						is.close();
				
						dos.write("\r\n".getBytes());
				
						byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
				
						dos.write(end_data);
				
						dos.flush();

					
						// getResponseCode completes the request and blocks until the server
						// replies. The body is read only on HTTP 200.
						responseCode = conn.getResponseCode();

						if (responseCode == 200) {

							
							InputStream ris = conn.getInputStream();

							
							StringBuffer buffer = new StringBuffer();

							int ch;
							while ((ch = ris.read()) != -1) {
								// Each byte becomes one char, so the body is kept only as
								// single-byte text.
								buffer.append((char) ch);
							}

							
							responseBody = buffer.toString();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				}
			}).start();
			
			return responseCode;
		}
	}

	/**
	 * The path is the "notes" directory path with fileID and ".jpg" appended directly. For fileID
	 * "heea" this gives ".../notesheea.jpg", a file next to that directory rather than inside it.
	 */
	public void saveBitmap(String fileID, Bitmap bitmap) {

		
		File appDir = new File(Environment.getExternalStorageDirectory(), "notes");
		String filePath = appDir.getPath();
		filePath = filePath + fileID + ".jpg";
		imagePath = filePath;
		
		File file = new File(filePath);
		try {
			// Recreating the file makes the JPEG start from an empty file. Creation errors are
			// ignored, and the stream open below decides whether to give up.
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			} else {
				file.createNewFile();
			}
		} catch (IOException e) {
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Quality 100 is the highest JPEG setting; the stream is flushed and closed separately so
		// each failure is only logged.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		try {
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Reads "score" from the first element of "rows"; a missing array, element or key throws to
	  * the handler, which ignores it. The background request then sends the score plus 5 (for
	  * example "10" becomes "15") as the "score" parameter.
	  */
	 protected void updateScore(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		JSONArray items = json.getJSONArray("rows");
		String result = items.getJSONObject(0).getString("score");
		final String scoreTemp = result;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String urlstr = "http://www.score-host.example:8080/cgi/owifi-update.php?token=YOUR_API_TOKEN&key=app-score&id="
						+ getSharedPreferences("gars", MODE_PRIVATE).getString("id"+MainActivity.phone, "");
				try {
					String s = scoreTemp;
					// A non-integer score throws here and is caught below, so nothing is sent and
					// "touxiang" stays unset.
					int i = Integer.parseInt(s);
					i = i+5;
					s = ""+i;
					NameValuePair nvp = new BasicNameValuePair("score", s);	
					List <NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(nvp);
					HttpEntity entity = HttpExecutor.execute(1, urlstr, params);
					EntityUtils.toString(entity);
					// "touxiang" is set to "1" only after the request returns, so a failed request
					// leaves it at "0" and the next avatar change tries again.
					SharedPreferences sp = getSharedPreferences("gars", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("touxiang", "1");
					editor.commit();
				} catch (Exception e) {
				
					e.printStackTrace();
				}
				
				
			}
			
		}).start();
	}

	/**
	 * Reads the name saved by the profile loader, defaulting to an empty string, and caches it in
	 * savedName.
	 */
	protected String getSavedName() {
		savedName = getSharedPreferences("gars", MODE_PRIVATE).getString("name",
				"");
		return savedName;
	}

	/**
	 * Reads the saved gender, defaulting to an empty string, and caches it in gender.
	 */
	protected String getSavedGender() {
		gender = getSharedPreferences("gars", MODE_PRIVATE).getString("gender",
				"");
		return gender;

	}

	protected void onActivityResult(int RequestCode, int resultCode,
			Intent data) {

		// Only a RESULT_FIRST_USER result is handled, whatever the request code. The image arrives
		// either as a content Uri in getData or as a Bitmap extra under "data".
		switch (resultCode) {
		case RESULT_FIRST_USER:
			if (data == null) {
				return;
			} else {

				Uri uri = data.getData();
				if (uri != null) {
					try {
						Bitmap photo = null;
						ContentResolver cr = getContentResolver();
						photo = MediaStore.Images.Media.getBitmap(cr, uri);
						if (photo != null) {

							// Always saved under the same id, so each new avatar overwrites the
							// previous file before upload.
							saveBitmap("heea", photo);
							File imageFile = new File(imagePath);
							if (imageFile != null) {
								ImageUploader imageUploader = new ImageUploader();
								imageUploader.upload(imageFile, "http://www.app-host.example/app/api/api-upload-user-img.php?tel="+phone);
							}

							avatarView.setImageBitmap(photo);
							// The view is updated at once, without waiting for the upload, and
							// then the one-time score bonus is checked.
							fetchScore();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						if (photo != null) {

							saveBitmap("heea", photo);
							File imageFile = new File(imagePath);
							if (imageFile != null) {
								ImageUploader imageUploader = new ImageUploader();
								imageUploader.upload(imageFile, "http://www.app-host.example/app/api/api-upload-user-img.php?tel="+phone);
							}

							avatarView.setImageBitmap(photo);
							fetchScore();
						}
					}
				}

			}
		}
	}
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent();
		// Sets the same RESULT_OK as the back button before the default back handling finishes the
		// activity.
		setResult(RESULT_OK, intent);
		
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Name and gender come from preferences written by the loader thread; on the first resume
		// they may still hold values from an earlier load.
		genderView.setText(getSavedGender());
		nameView.setText(getSavedName());
		avatarView.setImageBitmap(avatarBitmap);




	}

}

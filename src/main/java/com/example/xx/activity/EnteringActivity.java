/*
 * Collects a goods entry (name, intro, a discount choice and a picture) and saves it in two steps.
 * A picture chosen through SelectPicPopupWindow is written to external storage and kept in file.
 * On submit, ImageUploader posts that file as multipart form data on a worker thread; on HTTP 200
 * it stores the server's returned path and sends message 3. uiHandler treats 3 as a go-ahead and
 * runs uploadRunnable on another thread, which appends the new entry to the shared goods list and
 * posts the whole list back. The result shows as a toast, and success opens HealthShopActivity.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.util.ResponseParser;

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
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnteringActivity extends Activity {
	private EditText nameEdit;
	private EditText introEdit;
	private Button submitButton;
	private ImageView backButton;
	private ImageView imageView;
	private RadioGroup radioGroup;
	private RadioButton radioFree;
	private RadioButton radioBelowThirty;
	private RadioButton radioFourToSix;
	private RadioButton radioSevenToEight;
	/**
	 * Set by the radio group; it stays empty if no option is picked and is copied to discountValue
	 * on submit.
	 */
	private String discountText = "";
	private String imagePath;
	private String goodsName;
	private String discountValue;
	private String goodsIntro;
	/**
	 * Server-side path of the uploaded picture, written by the upload thread and read by
	 * uploadRunnable as imageKey.
	 */
	private String path;
	/**
	 * The saved picture; it is null until one is picked.
	 */
	private File file;
	/**
	 * 保存图片.
	 */
	private void saveBitmap(String name, Bitmap bm) {
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/notes";
		// The name is appended directly after /notes, so the name heea gives <external
		// storage>/notesheea.png.
		imagePath = filePath +  name + ".png";
		File f = new File(imagePath);
		// An existing file is deleted and recreated so each pick replaces the last one; failures
		// to create are ignored, because FileOutputStream below creates or truncates the file
		// itself.
		if (f.exists()) {
			try {
				f.delete();
				f.createNewFile();
			} catch (IOException e) {

			}
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {

			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened, nothing is written, but imagePath is already set, so
			// the caller still points file at that path.
			return;
		}
		// Writes at full quality; the stream is then flushed and closed, and each step catches its
		// own IOException.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化视图.
	 */
	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		nameEdit = (EditText) this.findViewById(R.id.editText1);
		introEdit = (EditText) this.findViewById(R.id.editText2);
		submitButton = (Button) this.findViewById(R.id.button1);
		imageView = (ImageView) this.findViewById(R.id.imageView1);
		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
		radioFree = (RadioButton) this.findViewById(R.id.radio0);
		radioBelowThirty = (RadioButton) this.findViewById(R.id.radio1);
		radioFourToSix = (RadioButton) this.findViewById(R.id.radio2);
		radioSevenToEight = (RadioButton) this.findViewById(R.id.radio3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branches on resultCode, not requestCode, so the picker has to finish with result
		// code RESULT_FIRST_USER.
		switch (resultCode) {
		// 选择图片后返回
		case RESULT_FIRST_USER:
			if (data != null) {
				// 图片的Uri
				Uri uri = data.getData();
				// A content Uri is decoded through the content resolver; with no Uri, a Bitmap
				// stored under the extra "data" is used instead.
				if (uri != null) {
					try {
						Bitmap bm = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), uri);
						if (bm != null) {
							this.saveBitmap("heea", bm);
							// file is set only after a picture is saved. With no picture, upload
							// gets null, sends nothing and shows the failure.
							file = new File(imagePath);
							imageView.setImageBitmap(bm);
						}
					} catch (Exception e) {
						// A decode failure leaves file and the preview unchanged.
						e.printStackTrace();
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap bm = extras.getParcelable("data");
						if (bm != null) {
							this.saveBitmap("heea", bm);
							file = new File(imagePath);
							imageView.setImageBitmap(bm);
						}
					}
				}
			}
			break;
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entering);
		initViews();
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Field values are captured here on the UI thread, before the worker threads that
				// send them run.
				goodsName = nameEdit.getText().toString();
				discountValue = discountText;
				goodsIntro = introEdit.getText().toString();
				
				
					
							// Only the picture goes out now; the entry itself is saved after the
							// upload reports message 3.
							ImageUploader uploader = new ImageUploader();
							uploader
									.upload(file,
											"http://www.pharmacy.example/app/api/api-upload-file-free.php");
					
		}});
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(),SelectPicPopupWindow.class),1);
				
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				   // Maps each radio id to the discount label stored in discountText; any other id
				   // leaves it unchanged.
				   if(checkedId==radioFree.getId()){
					   discountText = "免费";
				   }else if(checkedId==radioBelowThirty.getId()){
					   discountText = "低于三折";
				   }else if(checkedId==radioFourToSix.getId()){
					   discountText = "四至六折";
				   }else if(checkedId==radioSevenToEight.getId()){
					   discountText = "七至八折";
				   }
				
			}
		});
	}
	private class ImageUploader {
		/**
		 * Last HTTP status and response body, written on the upload thread.
		 */
		private int res = 0;
		private String responseBody = null;

		public int upload(final File file, final String url) {

			// A random UUID separates the parts, so it is unlikely to occur inside the file bytes.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

			String PREFIX = "--";
			// 内容类型
			final String MULTIPART_FROM_DATA = "multipart/form-data";
			// 换行
			final String LINE_END = "\r\n";

			// Network work runs on a new thread because Android rejects network calls on the main
			// thread; results go back only through uiHandler.
			new Thread(new Runnable() {
				public void run() {
					try {
						URL u = new URL(url);

						HttpURLConnection conn = null;
						try {
							conn = (HttpURLConnection) u.openConnection();
						} catch (IOException e) {
							e.printStackTrace();
						}
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(10000);
						conn.setDoInput(true);
						conn.setDoOutput(true); // 允许输出
						conn.setUseCaches(false); // 不允许缓存
						try {
							conn.setRequestMethod("POST"); // post方法,大写
						} catch (ProtocolException e) {
							e.printStackTrace();
						}
						conn.setRequestProperty("Charset", "utf-8");
						conn.setRequestProperty("connection", "keep-alive");
						conn.setRequestProperty("Content-Type",
								MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

						if (null != file) {
							Log.i("TAG", "Fshangchuan");

							/**
							 * 当文件不为空时执行上传
							 */
							DataOutputStream dos = new DataOutputStream(
									conn.getOutputStream());

							StringBuffer sb = new StringBuffer(); // 先拼个头

							// Part layout: --boundary and CRLF, the disposition and type headers,
							// a blank line, the file bytes, CRLF, then --boundary-- and CRLF to
							// close the body.
							sb.append(PREFIX).append(BOUNDARY).append(LINE_END);

							// The form field is named filename and carries the file's own name.
							sb.append("Content-Disposition: form-data; name=\""
									+ "filename" + "\"; filename=\""
									+ file.getName() + "\"" + LINE_END);
							sb.append(
									"Content-Type: application/octet-stream; charset="
											+ "utf-8" + LINE_END);
							sb.append(LINE_END);
							try {
								dos.write(sb.toString().getBytes());
							} catch (IOException e) {
								e.printStackTrace();
							}
							InputStream is = new FileInputStream(file);
							byte[] bytes = new byte[1024]; // 1k字节流

							int len = 0;
							// Copies the file in 1 KB chunks; read returns -1 at the end of the
							// file.
							while ((len = is.read(bytes)) != -1) {
								dos.write(bytes, 0, len);

							}
							is.close(); // 关流

							dos.write(LINE_END.getBytes());

							byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
									.getBytes();

							dos.write(end_data);

							dos.flush(); // 刷新

							// getResponseCode sends the request and waits for the status; only 200
							// counts as success.
							res = conn.getResponseCode(); // 获取返回码，判断是否上传成功
							if (res == 200) {
								InputStream input = conn.getInputStream(); // 获取返回值
								StringBuffer sb1 = new StringBuffer();

								int ss;

								// Each byte becomes one char, so the body is read as single-byte
								// text before parsePath pulls out the stored path.
								while ((ss = input.read()) != -1) {

									sb1.append((char) ss);
								}
								responseBody = sb1.toString();
								path = ResponseParser.parsePath(responseBody);
								// Message 3 matches neither 1 nor 2 in uiHandler, so it starts
								// uploadRunnable.
								uiHandler.sendEmptyMessage(3);
							} else {
								uiHandler.sendEmptyMessage(1);
							}

						} else {
							// No picture was picked: the goods are not saved, and the failure shows.
							uiHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception on the thread, including a connection error, reports
						// failure.
						uiHandler.sendEmptyMessage(1);
					}
				}
			}).start();
			// Returns res without waiting for the thread; the outcome of this upload reaches the
			// UI through uiHandler.
			return res;
		}

	}
	// 上传信息
		Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 1 means upload or save failed and 2 means save succeeded. Any other value starts the save
				// on a new thread, off the main thread.
				if (msg.what == 1) {
					Toast.makeText(EnteringActivity.this,
							"上传失败！", Toast.LENGTH_LONG).show();
				} else if (msg.what == 2) {
					Toast.makeText(EnteringActivity.this, "上传成功！",
							Toast.LENGTH_LONG).show();
					// On success the shop screen opens with the user id, and this form closes.
					Intent intent = new Intent();
					intent.setClass(EnteringActivity.this.getApplicationContext(),
							HealthShopActivity.class);
					intent.putExtra("id", MainActivity.userId);
					EnteringActivity.this.startActivityForResult(intent, 0);
					EnteringActivity.this.finish();
				} else {
					new Thread(uploadRunnable).start();

				}

			}

		};

		Runnable uploadRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					// This appends to the shared JsonParser.goodsList and sends the whole array,
					// so every submit adds one more entry to it. Not loaded yet: the store's list
					// is read first; a store with no list starts one.
					if (JsonParser.goodsList == null) {
						JsonParser.parseGoodsList(EntityUtils.toString(HttpExecutor.execute(0,
								"http://www.pharmacy.example/app/api/api-get-jsondata.php?jsonid=" + MainActivity.userId
										+ "&data_type=goodsList", null)), getApplicationContext());
					}
					JSONArray goodslist = JsonParser.goodsList == null ? new JSONArray() : JsonParser.goodsList;
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonObject1 = new JSONObject();

					// The new entry holds the discount label, name, intro and the uploaded
					// picture's path as imageKey.
					jsonObject1.put("discount", discountValue);
					jsonObject1.put("name", goodsName);
					jsonObject1.put("intro", goodsIntro);
					jsonObject1.put("imageKey", path);
					goodslist.put(jsonObject1);
					// The body sent is {"goodsList": [...]}, passed as the data parameter next to
					// jsonid and data_type.
					jsonObject.put("goodsList", goodslist);
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
							"jsonid", MainActivity.userId + "");
					BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair(
							"data_type", "goodsList");
					BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair(
							"data", jsonObject + "");
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(basicNameValuePair);
					list.add(basicNameValuePair1);
					list.add(basicNameValuePair2);
					// Mode 1 sends the three pairs, and the reply's error message must be "0" for
					// success.
					String responseBody = EntityUtils.toString(HttpExecutor.execute(1,
							"http://www.pharmacy.example/app/api/api-set-jsondata.php", list));
					String returnCode = ResponseParser
							.parseErrorMessage(responseBody);
					// Any other code reports failure through message 1; a null code throws here
					// and is caught below as a failure.
					if (!returnCode.equals("0")) {
						uiHandler.sendEmptyMessage(1);
					} else {
						uiHandler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(1);
				}

			}
		};

}

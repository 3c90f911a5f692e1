/*
 * Collects a store registration form, lets the user attach up to six document photos, and posts it
 * all to a remote endpoint. onCreate inflates the layout and calls initViews, which binds the
 * fields and, through initPopupWindow, the image views and the photo-source popup; setListeners
 * then attaches the submit, image and type handlers, so it must run after those views are found.
 * Tapping an image stores its kind in imageKind and opens the popup, and the camera or gallery
 * result comes back through onActivityResult into the matching Bitmap field. Submit checks the
 * required text, builds name/value pairs with Base64 JPEG images, sends them on a worker thread
 * and reports through handler.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.LengthLimitWatcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RuzhuActivity extends Activity {
	private ImageView backView;
	private View rootView;
	private LinearLayout popupLayout;
	private PopupWindow popupWindow;

	private EditText storeNameEdit;
	private EditText userPhoneEdit;
	private EditText addressEdit;
	private EditText salesmanEdit;

	private ImageView businessImageView;
	private ImageView operatingImageView;
	private ImageView legalFaceImageView;
	private ImageView legalBackImageView;
	private ImageView permitImageView;
	private ImageView qualificationImageView;

	private RadioGroup typeGroup1;
	private RadioGroup typeGroup2;
	private RadioButton radioButton0;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	private RadioButton radioButton5;

	private EditText userTelEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText principalEdit;
	private EditText chainEdit;
	private EditText noteEdit;
	private Button submitButton;

	/**
	 * Type code sent as "type". It starts at "2", the same value radio0 maps to, so a submission
	 * that never touches the radio groups sends "2".
	 */
	private String type = "2";
	/**
	 * Says which image slot the pending camera or gallery result belongs to. The image click
	 * listeners set it just before the popup opens, and onActivityResult reads it.
	 */
	private String imageKind;

	/**
	 * Built while the activity is constructed on the main thread, so messages sent from the upload
	 * thread are handled on the UI thread. Message 1 means the request finished without an
	 * exception and closes the screen; message 2 means it threw, and the form stays open for
	 * another try.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				Toast.makeText(RuzhuActivity.this, "提交成功", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == 2) {
				Toast.makeText(RuzhuActivity.this, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Each stays null until a photo is taken or picked for its slot, and submit sends only the
	 * slots that are non-null.
	 */
	private Bitmap businessBitmap = null;
	private Bitmap licenseBitmap = null;
	private Bitmap legalFaceBitmap = null;
	private Bitmap legalBackBitmap = null;
	private Bitmap permitBitmap = null;
	private Bitmap qualificationBitmap = null;
	
	/**
	 * Tags "1" to "3" go to the buttons of typeGroup1 and "4" to "6" to the buttons of typeGroup2;
	 * onClick uses the tag to decide which group to clear.
	 */
	RadioClearListener radioListener0 = new RadioClearListener("1");
	RadioClearListener radioListener1 = new RadioClearListener("2");
	RadioClearListener radioListener2 = new RadioClearListener("3");
	RadioClearListener radioListener3 = new RadioClearListener("4");
	RadioClearListener radioListener4 = new RadioClearListener("5");
	RadioClearListener radioListener5 = new RadioClearListener("6");
	
	// Clears the other radio group so only one type is selected across both groups
	class RadioClearListener implements OnClickListener {
			
			public String tag;
			
			public RadioClearListener(String tag) {
				this.tag = tag;
			}
			
			@Override
			public void onClick(View v) {
				// Clearing the other group makes it report checkedId -1 to its change listener.
				// That value hits the default branch, so type keeps the value set by the button
				// just clicked.
				if (tag.equals("1") || tag.equals("2") || tag.equals("3")) {
					typeGroup2.clearCheck();
				} else if (tag.equals("4") || tag.equals("5") || tag.equals("6")) {
					typeGroup1.clearCheck();
				}
		
			}
			
		}

	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Besides the popup, this also looks up the six image views, so it has to run before
		// setListeners attaches click handlers to them.
		initPopupWindow();
		// LengthLimitWatcher gets a limit of 40 for salesman, code and principal and 100 for the
		// note; the other fields get no watcher.
		storeNameEdit = (EditText) findViewById(R.id.editText1);
		userPhoneEdit = (EditText) findViewById(R.id.editText2);
		addressEdit = (EditText) findViewById(R.id.editText3);
		salesmanEdit = (EditText) findViewById(R.id.editText4);
		salesmanEdit.addTextChangedListener(new LengthLimitWatcher(40,
				salesmanEdit, this));
		noteEdit = (EditText) findViewById(R.id.editText5);
		noteEdit.addTextChangedListener(new LengthLimitWatcher(100, noteEdit,
				this));

		userTelEdit = (EditText) findViewById(R.id.et_zuojinumber);
		phoneEdit = (EditText) findViewById(R.id.et_phonenumber);
		codeEdit = (EditText) findViewById(R.id.et_codenumber);
		codeEdit.addTextChangedListener(new LengthLimitWatcher(40, codeEdit,
				this));
		principalEdit = (EditText) findViewById(R.id.et_fuzeren);
		principalEdit.addTextChangedListener(new LengthLimitWatcher(40,
				principalEdit, this));
		chainEdit = (EditText) findViewById(R.id.liansuo);

		submitButton = (Button) findViewById(R.id.button1);
		
		radioButton0 = (RadioButton) findViewById(R.id.radio0);
		radioButton1 = (RadioButton) findViewById(R.id.radio1);
		radioButton2 = (RadioButton) findViewById(R.id.radio2);
		radioButton3 = (RadioButton) findViewById(R.id.radio3);
		radioButton4 = (RadioButton) findViewById(R.id.radio4);
		radioButton5 = (RadioButton) findViewById(R.id.radio5);

		typeGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		typeGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
	}

	private void setListeners() {
		submitButton.setOnClickListener(new OnClickListener() {
			// Each click overwrites only the slots whose bitmap is set, so a slot that is later
			// empty keeps its string here, though it is not sent.
			private String businessData;
			private String licenseData;
			private String legalFaceData;
			private String legalBackData;
			private String permitData;
			private String internetRightData;

			@Override
			public void onClick(View v) {
				// Store name, user phone, address, userTel and principal are required. If any is
				// empty, a toast is shown and nothing is sent; all other fields are optional.
				if (storeNameEdit.getText().toString().equals("")
						|| userPhoneEdit.getText().toString().equals("")
						|| addressEdit.getText().toString().equals("")
						|| userTelEdit.getText().toString().equals("")
						|| principalEdit.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "不能为空", Toast.LENGTH_LONG).show();
				} else {
					// Declared final so the worker Runnable can capture it. The list is filled
					// completely before the thread starts and is not changed afterwards.
					final List<NameValuePair> params = new ArrayList<NameValuePair>();

					NameValuePair telephoneNvp = new BasicNameValuePair(
							"telephone", MainActivity.phone);
					// The store name is sent wrapped in literal double quotes: input ABC is sent
					// as "ABC", with the quote characters included.
					NameValuePair storeNvp = new BasicNameValuePair(
							"storename", "\""
									+ storeNameEdit.getText().toString() + "\"");
					NameValuePair userPhoneNvp = new BasicNameValuePair(
							"userphone", userPhoneEdit.getText().toString());
					NameValuePair addrNvp = new BasicNameValuePair("addr",
							addressEdit.getText().toString());
					NameValuePair userNameNvp = new BasicNameValuePair(
							"username", principalEdit.getText().toString());
					NameValuePair userTelNvp = new BasicNameValuePair("usertel",
							userTelEdit.getText().toString());
					NameValuePair typeNvp = new BasicNameValuePair("type", type);

					params.add(telephoneNvp);
					params.add(storeNvp);
					params.add(userPhoneNvp);
					params.add(addrNvp);
					params.add(userNameNvp);
					params.add(userTelNvp);
					params.add(typeNvp);

					// A non-empty chain field sends isChain=1 with its text as son. An empty one
					// sends isChain=0 and no son key.
					if (!chainEdit.getText().toString().equals("")) {
						params.add(new BasicNameValuePair("isChain", "1"));
						params.add(new BasicNameValuePair("son", chainEdit
								.getText().toString()));
					} else {
						params.add(new BasicNameValuePair("isChain", "0"));
					}

					// Optional fields are added only when non-empty, so the server receives
					// missing keys rather than empty values.
					if (!salesmanEdit.getText().toString().equals("")) {
						params.add(new BasicNameValuePair("salesman",
								salesmanEdit.getText().toString()));
					}
					if (!phoneEdit.getText().toString().equals("")) {
						params.add(new BasicNameValuePair("tel", phoneEdit
								.getText().toString()));
					}
					if (!codeEdit.getText().toString().equals("")) {
						params.add(new BasicNameValuePair("code", codeEdit
								.getText().toString()));
					}
					if (!noteEdit.getText().toString().equals("")) {
						params.add(new BasicNameValuePair("note", noteEdit
								.getText().toString()));
					}

					// The images are encoded here on the UI thread, before the worker starts. Each
					// slot adds its key only when it holds a bitmap.
					if (businessBitmap != null) {
						businessData = bitmapToBase64(businessBitmap);
						params.add(new BasicNameValuePair("Business",
								businessData));
					}
					if (licenseBitmap != null) {
						licenseData = bitmapToBase64(licenseBitmap);
						params.add(new BasicNameValuePair("licenses",
								licenseData));
					}
					if (legalFaceBitmap != null) {
						legalFaceData = bitmapToBase64(legalFaceBitmap);
						params.add(new BasicNameValuePair("legal_person_face",
								legalFaceData));
					}
					if (legalBackBitmap != null) {
						legalBackData = bitmapToBase64(legalBackBitmap);
						params.add(new BasicNameValuePair(
								"legal_person_inverse", legalBackData));
					}
					if (permitBitmap != null) {
						permitData = bitmapToBase64(permitBitmap);
						params.add(new BasicNameValuePair("internet_permit",
								permitData));
					}
					if (qualificationBitmap != null) {
						internetRightData = bitmapToBase64(qualificationBitmap);
						params.add(new BasicNameValuePair("Internet_right",
								internetRightData));
					}

					// The network call runs off the main thread, and its result returns through
					// handler because the toast and finish must run on the UI thread. Any response
					// body read without an exception counts as success (message 1); any exception
					// sends message 2.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String responseString = EntityUtils
										.toString(HttpExecutor
												.execute(
														1,
														"https://www.service-host.example/yjgj-ly/drugs/index.php/Admin/Index/confirm.html",
														params));
								System.out.println(responseString);
								handler.sendEmptyMessage(1);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						}
					}).start();

				}
			}
		});

		businessImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each image view stores its own kind string before opening the popup.
				// onActivityResult compares imageKind with these exact strings, so both places
				// must use the same values.
				imageKind = "yingye";
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
		operatingImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageKind = "jingying";
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
		legalFaceImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageKind = "faren1";
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
		legalBackImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageKind = "faren2";
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
		permitImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageKind = "jiaoyi";
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
		qualificationImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageKind = "zige";
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		// The click listeners only clear the opposite group; the type value itself is set by the
		// groups' change listeners below.
		radioButton0.setOnClickListener(radioListener0);
		radioButton1.setOnClickListener(radioListener1);
		radioButton2.setOnClickListener(radioListener2);
		radioButton3.setOnClickListener(radioListener3);
		radioButton4.setOnClickListener(radioListener4);
		radioButton5.setOnClickListener(radioListener5);
		
		// Maps each button to a type code: radio0 to "2", radio1 to "0" and radio2 to "1".
		// typeGroup2 maps radio3, radio4 and radio5 to "3", "4" and "5".
		typeGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.radio0:
					type = "2";
					break;
				case R.id.radio1:
					type = "0";
					break;
				case R.id.radio2:
					type = "1";
					break;
				// The -1 that clearCheck reports lands here and leaves type unchanged.
				default:
					break;
				}
			}
		});
		typeGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.radio3:
					type = "3";
					break;
				case R.id.radio4:
					type = "4";
					break;
				case R.id.radio5:
					type = "5";
					break;
				default:
					break;
				}
			}
		});
	}

	private void initPopupWindow() {
		businessImageView = (ImageView) findViewById(R.id.imageView2);
		operatingImageView = (ImageView) findViewById(R.id.ImageView03);
		legalFaceImageView = (ImageView) findViewById(R.id.ImageView02);
		legalBackImageView = (ImageView) findViewById(R.id.ImageView01);
		permitImageView = (ImageView) findViewById(R.id.imageView04);
		qualificationImageView = (ImageView) findViewById(R.id.ImageView05);

		// The popup offers camera, gallery or cancel. It is full width, sized to its content, and
		// shown at the bottom of rootView.
		popupWindow = new PopupWindow(this);
		View popupView = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background, together with the focusable and outside-touchable settings, lets
		// a tap outside the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popupView);

		RelativeLayout parentLayout = (RelativeLayout) popupView
				.findViewById(R.id.parent);
		Button cameraButton = (Button) popupView
				.findViewById(R.id.item_popupwindows_camera);
		Button photoButton = (Button) popupView
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) popupView
				.findViewById(R.id.item_popupwindows_cancel);

		// Tapping the surrounding parent area closes the popup the same way Cancel does.
		parentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera uses request code 1 and the gallery request code 2; onActivityResult
				// dispatches on these two codes.
				takePhoto();
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		photoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
	}

	/**
	 * Compresses to JPEG at quality 40, then Base64-encodes with DEFAULT flags, which insert line
	 * breaks into the output. The result is the value the form sends for each image.
	 */
	public String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	public void takePhoto() {
		// The capture intent gives no output URI, so the camera returns only a small Bitmap in the
		// "data" extra, which is what case 1 reads.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not RESULT_OK, such as the user backing out, leaves the current bitmap
		// and preview unchanged.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				if (imageKind.equals("yingye")) {
					businessBitmap = (Bitmap) data.getExtras().get("data");
					businessImageView.setImageBitmap(businessBitmap);
				} else if (imageKind.equals("jingying")) {
					licenseBitmap = (Bitmap) data.getExtras().get("data");
					operatingImageView.setImageBitmap(licenseBitmap);
				} else if (imageKind.equals("faren1")) {
					legalFaceBitmap = (Bitmap) data.getExtras().get("data");
					legalFaceImageView.setImageBitmap(legalFaceBitmap);
				} else if (imageKind.equals("faren2")) {
					legalBackBitmap = (Bitmap) data.getExtras().get("data");
					legalBackImageView.setImageBitmap(legalBackBitmap);
				} else if (imageKind.equals("jiaoyi")) {
					permitBitmap = (Bitmap) data.getExtras().get("data");
					permitImageView.setImageBitmap(permitBitmap);
				} else if (imageKind.equals("zige")) {
					qualificationBitmap = (Bitmap) data.getExtras().get("data");
					qualificationImageView.setImageBitmap(qualificationBitmap);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				// A gallery pick returns a content URI. Its DATA column gives a file path, which
				// BitmapFactory decodes at full size.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);
				cursor.moveToFirst();

				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = cursor.getString(columnIndex);

				cursor.close();
				if (imageKind.equals("yingye")) {
					businessBitmap = BitmapFactory.decodeFile(path);
					businessImageView.setImageBitmap(businessBitmap);
				} else if (imageKind.equals("jingying")) {
					licenseBitmap = BitmapFactory.decodeFile(path);
					operatingImageView.setImageBitmap(licenseBitmap);
				} else if (imageKind.equals("faren1")) {
					legalFaceBitmap = BitmapFactory.decodeFile(path);
					legalFaceImageView.setImageBitmap(legalFaceBitmap);
				} else if (imageKind.equals("faren2")) {
					legalBackBitmap = BitmapFactory.decodeFile(path);
					legalBackImageView.setImageBitmap(legalBackBitmap);
				} else if (imageKind.equals("jiaoyi")) {
					permitBitmap = BitmapFactory.decodeFile(path);
					permitImageView.setImageBitmap(permitBitmap);
				} else if (imageKind.equals("zige")) {
					qualificationBitmap = BitmapFactory.decodeFile(path);
					qualificationImageView.setImageBitmap(qualificationBitmap);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The inflated root is kept because the popup is shown relative to it.
		rootView = getLayoutInflater().inflate(R.layout.activity_ruzhu, null);
		setContentView(rootView);

		initViews();
		setListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ruzhu, menu);
		return true;
	}
}

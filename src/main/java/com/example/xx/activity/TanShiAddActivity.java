/*
 * Builds a form for adding a record about the user passed in the launching intent. It shows that
 * user's name, gender, room and bed, offers a food-category wheel dialog, two ratings, a radio
 * choice and free text, and collects up to four photos from the camera or an album screen. Photos
 * live in the shared static list ScaledBitmapLoader.pendingItems, which the grid adapter reads
 * directly and the camera result appends to. Submitting JPEG-compresses and Base64-encodes each
 * photo and posts them with the text and ids; the network callback reports back through
 * uploadHandler. Leaving, or a successful upload, clears that list, resets ScaledBitmapLoader.max
 * and sends the "data.broadcast.action" broadcast.
 */
package com.example.xx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.entity.UserProfile;
import com.example.xx.photo.ActivityStack;
import com.example.xx.photo.AlbumActivity;
import com.example.xx.photo.AppHelper;
import com.example.xx.photo.GalleryActivity;
import com.example.xx.photo.PhotoItem;
import com.example.xx.photo.ScaledBitmapLoader;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.LoadingDialog;
import com.example.xx.view.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TanShiAddActivity extends Activity implements View.OnClickListener {

	/**
	 * Entries for the category wheel; the wheel opens on index 2, the third entry.
	 */
	final static private String[] foodTypes = new String[] { "流食", "非流食", "软食", "普食", "特殊饮食" }; 

	/**
	 * Always holds the single value 0; it is passed to LargeActivity under "img" with position 0
	 * and type "int".
	 */
	private int[] positions = new int[1];
	private String[] encodedImages;
	private String name;
	private UserProfile user;
	private String roomNo;
	private String bedNo;
	private HttpUtils httpUtils;
	private View rootView;
	private String imageCount;
	private String encodedImage;
	/**
	 * The file name comes from createFileName while the object is constructed, so it is fixed
	 * before onCreate runs.
	 */
	private File downloadFile = new File(Environment.getExternalStorageDirectory() + "/healthDownload",
			createFileName());
	private TextView nameView;
	private TextView genderView;
	private TextView roomView;
	private TextView bedView;
	private String gender; // 性别
	private GridView photoGrid;
	private PhotoGridAdapter adapter;
	private RadioGroup typeGroup;
	private TextView categoryView;
	private RatingBar ratingOne;
	private RatingBar ratingTwo;
	private EditText contentEdit;
	private Button submitButton;
	private ImageView userImage;
	private PopupWindow popupWindow;
	private LinearLayout popupLayout;
	/**
	 * Set in onCreate to the latest created instance and never cleared in this class.
	 */
	public static TanShiAddActivity instance = null;
	/**
	 * Screen size in pixels, read at the end of onCreate and used only to size the category
	 * dialog.
	 */
	private int width;
	private int height;
	private WheelView wheelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppHelper.init(this);
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// Registered here; the back icon and onBackPressed clear the whole list.
		ActivityStack.activities.add(this);
		rootView = getLayoutInflater().inflate(R.layout.activity_tanshiinsert,
				null);
		setContentView(rootView);
		instance = this;
		// The "user" extra is required: with no extras getExtras returns null and this line
		// throws.
		user = (UserProfile) getIntent().getExtras().getSerializable("user");
		// Views must be looked up before showUserInfo writes the user's details into them.
		initViews();
		showUserInfo();

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.editText);
		submitButton = (Button) findViewById(R.id.bt_submit);
		userImage = (ImageView) findViewById(R.id.imageView1);
		bedView = (TextView) findViewById(R.id.textView4);
		roomView = (TextView) findViewById(R.id.textView3);
		genderView = (TextView) findViewById(R.id.textView5);
		nameView = (TextView) findViewById(R.id.textView2);
		typeGroup = (RadioGroup) findViewById(R.id.radioGroup);
		categoryView = (TextView) findViewById(R.id.textView13);
		ratingOne = (RatingBar) findViewById(R.id.ratingBar1);
		ratingTwo = (RatingBar) findViewById(R.id.RatingBar01);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		
		categoryView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				View view = LayoutInflater.from(TanShiAddActivity.this).inflate(R.layout.wheel_view, null);
				wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
				// Wheel settings are applied before the dialog is built, so the wheel opens on the
				// third food type.
				wheelView.setOffset(2);  
				wheelView.setItems(Arrays.asList(foodTypes));  
				wheelView.setSeletion(2);  
				wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {  				  
		             public void onItemSelected(int selectedIndex, String item) {  
		             	Log.i("TAG", "....");  
		             }  
				});  
				AlertDialog dialog = new AlertDialog.Builder(TanShiAddActivity.this)
		        .setTitle("饮食类别")
		        .setView(view)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                // 把选择的数据显示到TextView上
		            	String item = wheelView.getSeletedItem();
		            	// wheelView is reassigned on every tap, so OK reads the wheel inflated for
		            	// this dialog.
		            	categoryView.setText(item);
		            }
		        }).show();
				// The size is applied after show(), and integer division happens first: on a
				// 1080x1920 screen, 1080/7*6 = 924 and 1920/5*3 = 1152.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = width/7*6;
				params.height = height/5*3;
				dialog.getWindow().setAttributes(params);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submitting needs at least one photo and non-empty text; if either is missing,
				// the same picture toast is shown.
				if (ScaledBitmapLoader.pendingItems.size() > 0
						&& !contentEdit.getText().toString().equals("")) {
					LoadingDialog.show(TanShiAddActivity.this, "提交中请稍后！！！");
					uploadRecord();
				} else {
					Toast.makeText(TanShiAddActivity.this, "请添加图片！！！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Performs the same reset as onBackPressed, so the next form starts with no
				// pending photos.
				ActivityStack.activities.clear();
				ScaledBitmapLoader.pendingItems.clear();
				ScaledBitmapLoader.max = 0;
				Intent intent = new Intent("data.broadcast.action");
				sendBroadcast(intent);
				TanShiAddActivity.this.finish();
			}
		});
		userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TanShiAddActivity.this, LargeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putIntArray("img", positions);
				bundle.putInt("position", 0);
				bundle.putString("type", "int");
				intent.putExtras(bundle);
				TanShiAddActivity.this.startActivity(intent);
			}
		});
		// Bottom popup offering camera, album or cancel, opened from the grid's add cell; the
		// background drawable together with focusable and outside-touchable lets outside touches
		// dismiss it.
		popupWindow = new PopupWindow(this);
		View popupView = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popupView);

		RelativeLayout parent = (RelativeLayout) popupView
				.findViewById(R.id.parent);
		Button camera = (Button) popupView
				.findViewById(R.id.item_popupwindows_camera);
		Button photo = (Button) popupView
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = (Button) popupView
				.findViewById(R.id.item_popupwindows_cancel);

		// Tapping the popup's outer area dismisses it just as cancel does.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCamera();
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TanShiAddActivity.this,
						AlbumActivity.class);
				intent.putExtra("activity", "TanShiAddActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		photoGrid = (GridView) findViewById(R.id.noScrollgridview);
		// A transparent selector hides the grid's press highlight.
		photoGrid.setSelector(new ColorDrawable(0));
		// 显示已有图片
		adapter = new PhotoGridAdapter(TanShiAddActivity.this);
		// update starts the background loop that brings max up to the pending count and refreshes
		// the grid.
		adapter.update();
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The index equal to the pending count is the trailing add cell, which exists only
				// below four photos; any other index opens that photo in GalleryActivity.
				if (arg2 == ScaledBitmapLoader.pendingItems.size()) {
					popupLayout.startAnimation(AnimationUtils.loadAnimation(
							TanShiAddActivity.this,
							R.anim.activity_translate_in));
					popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(TanShiAddActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", arg2);
					intent.putExtra("activity", "TanShiAddActivity");
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * Called from a field initializer, so the name uses the construction time in milliseconds.
	 */
	private String createFileName() {
		return System.currentTimeMillis() + ".jpg";
	}

	private void showUserInfo() {

		BitmapUtilsHolder.getBitmapUtils().display(userImage, user.getImg());
		name = user.getNickname();
		gender = user.getGender();
		roomNo = user.getRoom();
		bedNo = user.getBed();

		// Each label is a fixed caption followed by the user's value.
		nameView.setText("姓名：" + name);
		genderView.setText("性别：" + gender);
		roomView.setText("房号：" + roomNo);
		bedView.setText("床号：" + bedNo);
	}

	/**
	 * Compresses at JPEG quality 40, then Base64 DEFAULT, which inserts line breaks in the output
	 * text.
	 */
	public String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40,
				byteArrayBitmapStream);
		byte[] b = byteArrayBitmapStream.toByteArray();
		String temp = Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}

	/**
	 * Grid adapter whose cells come straight from ScaledBitmapLoader.pendingItems plus one
	 * trailing add cell.
	 */
	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {
		private int selectedPosition = -1;

		/**
		 * Built on the main thread when the adapter is created in initViews, so messages from the
		 * worker thread are handled on the main thread; what 1 refreshes the grid.
		 */
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					;
					break;
				}
				super.handleMessage(msg);
			}

		};

		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * One cell per photo plus the add cell, capped at four: 0 photos gives 1, 3 gives 4, and 4
		 * gives 4 with no add cell.
		 */
		public int getCount() {
			return ScaledBitmapLoader.pendingItems.size() == 4 ? 4
					: ScaledBitmapLoader.pendingItems.size() + 1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			// Reuses the holder kept in the view's tag so the image view is looked up only once
			// per cell.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ImageHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			// The position just past the last photo shows the add icon.
			if (position == ScaledBitmapLoader.pendingItems.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(ScaledBitmapLoader.pendingItems
						.get(position).getBitmap());
			}

			return convertView;
		}

		public class ImageHolder {
			public ImageView image;
		}

		// Raises max up to the number of pending items, refreshing the grid each step
		public void runUpdateLoop() {
			// Runs off the main thread and sends one refresh per step while raising max: with max
			// 0 and three photos it increments three times, then sends a final refresh, four
			// messages in total.
			new Thread(new Runnable() {
				public void run() {
					while (ScaledBitmapLoader.max != ScaledBitmapLoader.pendingItems
							.size()) {
						ScaledBitmapLoader.max++;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}

		public void update() {
			runUpdateLoop();
		}
	}

	/**
	 * The camera writes the full-size picture to temp.jpg in the external storage root; request
	 * code 1 is the case handled in onActivityResult.
	 */
	public void openCamera() {
		// 调用系统的拍照功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(intent, 1);

	}

	public void refreshGrid() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// At most four photos are kept; a cancelled capture or a full list leaves the list
			// unchanged.
			if (ScaledBitmapLoader.pendingItems.size() < 4
					&& resultCode == RESULT_OK) {
				PhotoItem photoitem = null;

				// Decodes the photo from the path given to the camera, downscaled against 500 by
				// 500.
				Bitmap bitmap = decodeSampledBitmap(Environment
						.getExternalStorageDirectory() + "/temp.jpg", 500, 500);
				photoitem = new PhotoItem();
				photoitem.setBitmap(bitmap);
				ScaledBitmapLoader.pendingItems.add(photoitem);
				refreshGrid();

			}

			break;
		}
	}

	/**
	 * The first pass reads only the bounds; the second decodes using the smaller of the two
	 * ratios, so both sides stay at least the requested size. For 3000x2000 against 500, the
	 * ratios are 6 and 4, so 4 gives about 750x500. The decoder treats values of 1 or less as 1,
	 * so a smaller image loads at full size.
	 */
	private Bitmap decodeSampledBitmap(String filepath, int reqHeight,
			int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		int height = options.outHeight;
		int width = options.outWidth;

		int heightRatio = height / reqHeight;
		int widthRatio = width / reqWidth;

		options.inSampleSize = heightRatio <= widthRatio ? heightRatio
				: widthRatio;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filepath, options);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the shared photo state and notifies listeners through the broadcast after the
		// default back handling.
		ActivityStack.activities.clear();
		ScaledBitmapLoader.pendingItems.clear();
		ScaledBitmapLoader.max = 0;
		Intent intent = new Intent("data.broadcast.action");
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Runs on the main thread; 1 closes the dialog, returns RESULT_OK and finishes, and 2 closes
	 * the dialog and keeps the form open so it can be sent again.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				LoadingDialog.close();
				setResult(RESULT_OK);
				Toast.makeText(getApplicationContext(), "上传成功！",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == 2) {
				LoadingDialog.close();
				Toast.makeText(getApplicationContext(), "上传失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void uploadRecord() {
		// Expects a checked radio button: with none checked the id is -1 and no view is found.
		RadioButton radioButton = (RadioButton) findViewById(typeGroup
				.getCheckedRadioButtonId());
		String type = radioButton.getText().toString();
		float ratingOneF = ratingOne.getRating();
		float ratingTwoF = ratingTwo.getRating();
		String category = categoryView.getText().toString();
		String contentDetail = contentEdit.getText().toString();
		RequestParams params = new RequestParams("UTF-8");

		// Sent as the decimal text of the photo count, for example "3".
		imageCount = Integer.toString(ScaledBitmapLoader.pendingItems.size());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(new Date(System.currentTimeMillis()));

		if (ScaledBitmapLoader.pendingItems.size() > 0) {
			// Body fields are numbered from 1, giving img1 to imgN in list order.
			for (int i = 0; i < ScaledBitmapLoader.pendingItems.size(); i++) {
				encodedImage = encodeBitmap(ScaledBitmapLoader.pendingItems
						.get(i).getBitmap());
				params.addBodyParameter("img" + (i + 1), encodedImage);
				encodedImages = new String[Integer.valueOf(imageCount)];
				encodedImages[i] = encodedImage;
			}
		}
		params.addBodyParameter("content", contentDetail);
		params.addBodyParameter("bycareid", user.getId());
		params.addBodyParameter("time", time);
		params.addBodyParameter("imgnum", imageCount);
		// The caregiver id comes from the stored "uid" preference.
		params.addBodyParameter("careid", PrefsHelper.getGarsString(this, "uid"));
		params.addBodyParameter("type", "ec");

		httpUtils = new HttpUtils();
		
		// Both callbacks only hand the outcome to uploadHandler, which does the UI work.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/api/api-insert-escortrecord.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("TAG", "....ERROR=" + arg0);
						uploadHandler.sendEmptyMessage(2);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("TAG", "....arg0=" + arg0.result);

						try {
							JSONObject obj = new JSONObject(arg0.result);
							// The body must be JSON with an integer "error"; if it is missing or
							// the body is not JSON, a JSONException is caught below and reported
							// as a failure.
							int error = obj.getInt("error");
							if (error == 0) {
								// Shared state is cleared before finishing so the next form starts
								// empty.
								ScaledBitmapLoader.pendingItems.clear();
								ScaledBitmapLoader.max = 0;
								Intent intent = new Intent("data.broadcast.action");
								sendBroadcast(intent);
								uploadHandler.sendEmptyMessage(1);
							} else {
								uploadHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							uploadHandler.sendEmptyMessage(2);
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		// The activity-level click handler only redraws the photo grid.
		adapter.notifyDataSetChanged();
	}

}

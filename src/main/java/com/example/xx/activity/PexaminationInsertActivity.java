/*
 * Collects four text fields and up to four photos for a new examination record and posts them as
 * one form to the server. The photos live in the shared static list
 * ScaledBitmapLoader.pendingItems, which the camera result here appends to; GridAdapter shows that
 * list plus a trailing add tile that opens the bottom popup. doClick checks the fields, then
 * uploadInsert Base64-encodes each bitmap and posts, and the callback reports through
 * uploadHandler, which refreshes the list screen and finishes on success. Every exit path (back
 * arrow, back key, successful upload) clears the shared list and resets ScaledBitmapLoader.max so
 * the next visit starts empty.
 */
package com.example.xx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.photo.ActivityStack;
import com.example.xx.photo.AlbumActivity;
import com.example.xx.photo.AppHelper;
import com.example.xx.photo.GalleryActivity;
import com.example.xx.photo.PhotoItem;
import com.example.xx.photo.ScaledBitmapLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PexaminationInsertActivity extends Activity {

	private EditText timeEdit, locusEdit, traineesEdit, contentEdit;

	private HttpUtils httpUtils;

	private PopupWindow popupWindow;

	private LinearLayout popupLayout;

	private View rootView;

	private File imageFile = new File(Environment.getExternalStorageDirectory()
			+ "/healthDownload", createImageFileName());

	/**
	 * Snapshots of the text fields taken in doClick; uploadInsert reads them, so it only sees
	 * values after doClick has filled them. imageCount is the pending photo count as a string and
	 * is sent as imgnum.
	 */
	private String imageCount, content, time, locus, trainees;

	private ImageView backImage;

	/**
	 * Taken from PexaminationListActivity.instance in onCreate; uploadHandler calls refreshList on
	 * it after a successful upload.
	 */
	private PexaminationListActivity listActivity;

	private GridView gridView;

	private GridAdapter adapter;

	private String[] imageNames;

	private String img;

	public static PexaminationInsertActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppHelper.init(this);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);

		// Registers this activity in the shared stack, which both back paths clear entirely.
		ActivityStack.activities.add(this);

		// Kept in a field because popupWindow.showAtLocation needs a view from this window to
		// anchor the popup at the bottom.
		rootView = this.getLayoutInflater().inflate(
				R.layout.activity_pexamination_insert, null);
		setContentView(rootView);

		// Must follow setContentView, because initPopupWindow also looks up the photo grid in this
		// layout and attaches its adapter.
		initPopupWindow();

		instance = this;

		listActivity = PexaminationListActivity.instance;

		initViews();
	}

	private void initViews() {
		timeEdit = (EditText) findViewById(R.id.pexamination_et_time);
		locusEdit = (EditText) findViewById(R.id.pexamination_et_locus);
		traineesEdit = (EditText) findViewById(R.id.pexamination_et_trainees);
		contentEdit = (EditText) findViewById(R.id.pexamination_et_content);

		backImage = (ImageView) findViewById(R.id.iv_back);
		// Empties the shared photo list and the activity stack and resets max to 0, so
		// GridAdapter.loading counts from zero on the next visit. It then sends the
		// data.broadcast.action broadcast and finishes, the same steps as onBackPressed.
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityStack.activities.clear();
				ScaledBitmapLoader.pendingItems.clear();
				ScaledBitmapLoader.max = 0;
				Intent mIntent = new Intent("data.broadcast.action");
				sendBroadcast(mIntent);
				finish();
			}
		});
	}

	public static Bitmap placeholderBitmap;

	/**
	 * The name is the current time in milliseconds plus .jpg, e.g. 12345.jpg at 12345 ms, so two
	 * calls in the same millisecond give the same name.
	 */
	private String createImageFileName() {
		Long tsLong = System.currentTimeMillis();
		String timeStamp = tsLong.toString();
		String imageFileName = timeStamp + ".jpg";
		return imageFileName;
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, and the second decodes with
	 * inSampleSize set to the smaller of the height and width ratios. E.g. a 4000x3000 image
	 * against 500x500 gives ratios 8 and 6, so 6 is requested; the decoder rounds down to a power
	 * of two (4), giving 1000x750. An image smaller than the target on one side gives ratio 0,
	 * which the decoder treats as 1 (full size).
	 */
	private Bitmap decodeSampledBitmap(String pathName, int dstHeight,
			int dstWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		int heightRatio = options.outHeight / dstHeight;
		int widthRatio = options.outWidth / dstWidth;
		// 取较小的缩放比例
		options.inSampleSize = heightRatio <= widthRatio ? heightRatio
				: widthRatio;

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * Click handler that dispatches on the view id; only the insert button does anything.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.pexamination_tv_insert:
			Log.i("TAG", "点击了上传");
			time = timeEdit.getText().toString();
			locus = locusEdit.getText().toString();
			trainees = traineesEdit.getText().toString();
			content = contentEdit.getText().toString();
			// All four fields are required: the first empty one shows a toast and returns before
			// any request is built. Text made only of spaces counts as filled.
			String[] strings = { time, locus, trainees, content };
			for (String s : strings) {
				if (s.length() == 0) {
					Toast.makeText(getApplicationContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			uploadInsert();

			break;

		default:
			break;
		}
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 100. Base64.DEFAULT does not set NO_WRAP, so the
	 * result contains line breaks.
	 */
	public String encodeBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		String atString = Base64.encodeToString(byteArray, Base64.DEFAULT);
		return atString;
	}

	private void uploadInsert() {
		RequestParams params = new RequestParams("UTF-8");

		// Read once here; the loop below re-reads the live list size.
		imageCount = Integer.toString(ScaledBitmapLoader.pendingItems.size());

		if (ScaledBitmapLoader.pendingItems.size() > 0) {
			for (int i = 0; i < ScaledBitmapLoader.pendingItems.size(); i++) {
				img = encodeBitmapToBase64(ScaledBitmapLoader.pendingItems
						.get(i).getBitmap());
				// The first photo goes under img and the rest under img1, img2 and so on, so three
				// photos produce img, img1 and img2 with imgnum 3.
				if (i == 0)
					params.addBodyParameter("img", img);
				else
					params.addBodyParameter("img" + i, img);

				imageNames = new String[Integer.valueOf(imageCount)];
				imageNames[i] = img;
			}
		}

		// The fixed escortid 2 matches the "2" that the list screen appends to its query URL.
		params.addBodyParameter("escortid", "2");
		params.addBodyParameter("content", content);
		params.addBodyParameter("imgnum", imageCount);
		params.addBodyParameter("locus", locus);
		params.addBodyParameter("time", time);
		params.addBodyParameter("trainees", trainees);

		// A new HttpUtils is made for each upload. Results reach the UI only through
		// uploadHandler: 1 means success, 2 means failure.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.server.example/app/api/api-insert-escorttest.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("TAG", "上传失败");
						uploadHandler.sendEmptyMessage(2);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.i("TAG", "上传成功");
						try {
							JSONObject dataJsonObject = new JSONObject(
									responseInfo.result);
							// 得到状态码
							int errorcode = dataJsonObject.getInt("error");
							// Only an error field equal to 0 counts as success; the shared photos
							// are then cleared and max reset before message 1 finishes the
							// activity. A non-zero code, unparsable JSON or a missing error key
							// (getInt throws) all become message 2 and leave the photos in place
							// for another try.
							if (errorcode == 0) {
								ScaledBitmapLoader.pendingItems.clear();
								ScaledBitmapLoader.max = 0;
								Intent mIntent = new Intent(
										"data.broadcast.action");
								sendBroadcast(mIntent);
								uploadHandler.sendEmptyMessage(1);
							} else {
								uploadHandler.sendEmptyMessage(2);
							}
							Log.i("TAG", "上传成功" + responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
							uploadHandler.sendEmptyMessage(2);
						}

					}
				});

	}

	/**
	 * Builds the bottom sheet with camera, album and cancel actions, then sets up the photo grid.
	 * Every action dismisses the popup and clears the slide-in animation started when it was
	 * shown.
	 */
	public void initPopupWindow() {
		popupWindow = new PopupWindow(this);

		@SuppressLint("InflateParams")
		View popupView = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and only as tall as its
		// content.
		popupWindow.setWidth(-1);
		popupWindow.setHeight(-2);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popupView);

		RelativeLayout parent = (RelativeLayout) popupView
				.findViewById(R.id.parent);
		Button camera = (Button) popupView
				.findViewById(R.id.item_popupwindows_camera);
		Button photoButton = (Button) popupView
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) popupView
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the area around the panel closes it the same way as cancel.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		// 调用系统相机
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCamera();
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		// 从相册中选取
		photoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PexaminationInsertActivity.this,
						AlbumActivity.class);
				// Passes the name of this screen to AlbumActivity under the key activity.
				intent.putExtra("activity", "PexaminationInsertActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		// 点击取消关闭popupwindows
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});

		// The grid is in the activity layout, not the popup, so this lookup depends on
		// setContentView having run first.
		gridView = (GridView) findViewById(R.id.noScrollgridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts the background counter in loading before the adapter is attached.
		adapter.update();
		gridView.setAdapter(adapter);
		// 点击图片后跳转到另一个页面
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position equal to the photo count is the add tile. With four photos getCount
				// returns 4, so that position does not exist and no more photos can be added. Any
				// other position opens GalleryActivity with the tapped index as ID.
				if (position == ScaledBitmapLoader.pendingItems.size()) {
					// 弹出底部popupwindow
					popupLayout.startAnimation(AnimationUtils.loadAnimation(
							PexaminationInsertActivity.this,
							R.anim.activity_translate_in));
					popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				}

				else {
					// 检查图片
					Intent intent = new Intent(PexaminationInsertActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("activity", "PexaminationInsertActivity");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 调用系统相机
	 */
	public void openCamera() {
		// The camera writes to temp.jpg at the storage root, replacing any earlier shot;
		// onActivityResult reads the same path under request code 1.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(openCameraIntent, 1);
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Cancelled captures are ignored, and photos are only added while the list holds fewer
			// than 4. The shot is decoded with 500x500 targets, wrapped in a PhotoItem, appended
			// and the grid redrawn.
			if (ScaledBitmapLoader.pendingItems.size() < 4
					&& resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = decodeSampledBitmap(Environment
						.getExternalStorageDirectory() + "/temp.jpg", 500, 500);
				PhotoItem item = new PhotoItem();
				item.setBitmap(bitmap);
				ScaledBitmapLoader.pendingItems.add(item);
				refreshAdapter();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * GridView圖片適配器
	 */

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int lastPosition = -1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int count = 1;
			if (ScaledBitmapLoader.pendingItems.size() != 4) {
				count = ScaledBitmapLoader.pendingItems.size() + 1;
			} else {
				count = 4;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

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

		/**
		 * Built with the default constructor while the adapter is created on the main thread, so
		 * notifyDataSetChanged runs on the UI thread even when the message comes from loading's
		 * worker.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:

					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void update() {
			loading();
		}

		/**
		 * A worker thread raises ScaledBitmapLoader.max one step per pass until it equals the
		 * photo count, posting message 1 each time so the grid redraws. E.g. max 0 with 2 photos
		 * posts three refreshes and leaves max at 2.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (ScaledBitmapLoader.max == ScaledBitmapLoader.pendingItems
								.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							ScaledBitmapLoader.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Created during construction on the main thread, so the toasts, refreshList and finish all
	 * run there.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				// Makes the list screen send a fresh GET so the new record appears when this
				// screen finishes.
				listActivity.refreshList();
				finish();
			} else if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityStack.activities.clear();
		ScaledBitmapLoader.pendingItems.clear();
		ScaledBitmapLoader.max = 0;
		Intent mIntent = new Intent("data.broadcast.action");
		sendBroadcast(mIntent);
		finish();
	}

}

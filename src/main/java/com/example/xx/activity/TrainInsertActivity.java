/*
 * Collects the fields of a training entry plus up to four camera or album photos, and posts them
 * as a form to a remote endpoint. Photos are held in the static ScaledBitmapLoader.pendingItems
 * list, so they outlive this activity. The camera path appends to that list in onActivityResult,
 * and PhotoGridAdapter draws it with a trailing add-photo tile. doClick checks the six text
 * fields, then submitTrain base64-encodes each photo and sends the request. The callback reports
 * through handler, which on success refreshes the TrainListActivity captured in onCreate and
 * finishes. Both back paths clear the shared photo state and broadcast data.broadcast.action.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class TrainInsertActivity extends Activity {
	/**
	 * These are the what values posted to handler; they only need to differ from each other.
	 */
	private final static int UPLOAD_SUCCESS = 1;
	private final static int UPLOAD_FAILED = 2;
	private TrainListActivity trainListActivity;
	private android.widget.ImageView backButton;
	private HttpUtils httpUtils;
	private View rootView;
	public static Bitmap addPicBitmap = null;
	private LinearLayout popupLayout;
	private GridView photoGrid;
	private PhotoGridAdapter photoAdapter;
	/**
	 * The file name is fixed when the field is initialised: the current time in milliseconds
	 * followed by .jpg.
	 */
	private File photoFile = new File(Environment
			.getExternalStorageDirectory() + "/healthDownload", createImageName());
	/**
	 * Assigned in onCreate, so it points at the most recently created instance.
	 */
	public static TrainInsertActivity instance = null;
	private PopupWindow popupWindow;
	private EditText contentEdit;
	private EditText titleEdit;
	private EditText teacherEdit;
	private EditText timeEdit;
	private EditText locusEdit;
	private EditText traineesEdit;
	private String content;
	private String title;
	private String teacher;
	private String time;
	private String locus;
	private String trainees;


	/**
	 * The photo count as a decimal string, sent as imgnum.
	 */
	private String imageCount;
	private String[] imageArray;
	private String img;
	/**
	 * Reads the String fields rather than the EditTexts, so doClick must copy the text first. The
	 * first photo goes under img and later ones under img1, img2 and img3. For example, three
	 * photos send img, img1, img2 and imgnum 3. With no photos, only the text fields and imgnum 0
	 * are sent.
	 */
	private void submitTrain(){

		RequestParams params = new RequestParams("UTF-8");		
		imageCount = Integer.toString(ScaledBitmapLoader.pendingItems.size());
		if (ScaledBitmapLoader.pendingItems.size() > 0) {
			for (int i = 0; i < ScaledBitmapLoader.pendingItems.size(); i++) {

				img = encodeBitmap(ScaledBitmapLoader.pendingItems.get(i)
						.getBitmap());
				if(i == 0){
					params.addBodyParameter("img", img);
				}else{
					params.addBodyParameter("img" + i , img);
				}
				imageArray = new String[Integer.valueOf(imageCount)];
				imageArray[i] = img;
			}
		}
		
		// escortid 写死为2
		params.addBodyParameter("escortid","2");
		params.addBodyParameter("content",content);
		params.addBodyParameter("locus",locus);
		params.addBodyParameter("teacher",teacher);
		params.addBodyParameter("time",time);
		params.addBodyParameter("title",title);
		params.addBodyParameter("trainees",trainees);
		params.addBodyParameter("imgnum",imageCount);
		
			// The request is asynchronous. The callbacks only post messages, and every toast, the
			// list refresh and finish all happen in handler.
			httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://api.example/app/api/api-insert-escorttrain.php",
									params, new RequestCallBack<String>() {
										
										@Override
										public void onFailure(HttpException e, String msg) {
											handler.sendEmptyMessage(UPLOAD_FAILED);
										}
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											// Only error == 0 counts as success. A non-zero error,
											// an unparsable body or a missing "error" key, which
											// throws JSONException, reports failure.
											try {
												JSONObject object = new JSONObject(responseInfo.result);
												int error = object.getInt("error");
												if(error == 0 ){
													//数据提交成功清空缓存
													ScaledBitmapLoader.pendingItems.clear();
													// max is reset together with the list so
													// refreshGrid's counter starts again from an empty
													// list.
													ScaledBitmapLoader.max = 0;
													
													// Sent after the shared photo state is cleared, the
													// same broadcast both back paths send.
													Intent intent = new Intent("data.broadcast.action");
													sendBroadcast(intent);
													
													handler.sendEmptyMessage(UPLOAD_SUCCESS);
												} else {
													handler.sendEmptyMessage(UPLOAD_FAILED);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												handler.sendEmptyMessage(UPLOAD_FAILED);
											}
										}


								});

	}
	/**
	 * Created on the UI thread with the no-arg constructor, so it handles messages there. Success
	 * toasts, refreshes the list screen captured in onCreate, then finishes. Failure only toasts
	 * and leaves the form filled so the user can submit again.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case UPLOAD_SUCCESS:
					Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
					trainListActivity.refreshList();
					finish();
				break;
				case UPLOAD_FAILED:
					Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private String createImageName() {
		String name = System.currentTimeMillis() + ".jpg";
		return name;
	}
	/**
	 * Also wires the back icon to clear ActivityStack.activities, the pending photos and max,
	 * broadcast, then finish. This is the same cleanup onBackPressed does.
	 */
	private void initViews() {
		
		titleEdit = (EditText)findViewById(R.id.train_et_title);
		teacherEdit = (EditText)findViewById(R.id.train_et_teacher);
		timeEdit = (EditText)findViewById(R.id.train_et_time);
		locusEdit = (EditText)findViewById(R.id.train_et_locus);
		traineesEdit = (EditText)findViewById(R.id.train_et_trainees);
		contentEdit = (EditText)findViewById(R.id.train_et_content);
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				ActivityStack.activities.clear();
				ScaledBitmapLoader.pendingItems.clear();
				ScaledBitmapLoader.max = 0;
				Intent intent = new Intent("data.broadcast.action");
				sendBroadcast(intent);
				TrainInsertActivity.this.finish();	
			}
		});

	}
	/**
	 * Only train_tv_insert is handled. The check is length() == 0, so a field holding only spaces
	 * passes. The first empty field shows a toast and stops, and nothing is sent.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.train_tv_insert:

				title = titleEdit.getText().toString();
				teacher = teacherEdit.getText().toString();
				time = timeEdit.getText().toString();
				locus = locusEdit.getText().toString();
				trainees = traineesEdit.getText().toString();
				content = contentEdit.getText().toString();
			
				String[] stringArray = { title, teacher, time, locus, trainees, content};
				for (int i = 0; i < stringArray.length; i++) {
					if (stringArray[i].length() == 0) {
						Toast.makeText(getApplicationContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				submitTrain();
				break;
		}
	}
	/**
	 * Bitmap→base64字符串
	 * @param bm 待编码位图资源
	 * @return 转换完成的字符串
	 * */
	public String encodeBitmap(Bitmap bm) {
		// Re-encodes at JPEG quality 100. The Base64 text is about 4/3 of the compressed byte
		// count, plus line breaks, because Base64.DEFAULT wraps output at 76 characters.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		return img;
	}
	/**
	 * Builds the photo-source popup and also sets up the grid, so it must run after
	 * setContentView. rootView must be set before a tap on the add tile, because the popup is
	 * shown at the bottom of it.
	 */
	public void initPopupWindow() {

		popupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// parent is the popup's outer layout, so a tap on the popup outside the buttons dismisses
		// it the same way cancel does.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openCamera();
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TrainInsertActivity.this, AlbumActivity.class);
				intent.putExtra("activity","TrainInsertActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		photoGrid = (GridView) findViewById(R.id.noScrollgridview);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoAdapter = new PhotoGridAdapter(this);
		photoAdapter.update();
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at index pendingItems.size() is the add tile. With 2 photos, index 2
				// opens the popup, while indexes 0 and 1 open GalleryActivity on that photo. With
				// 4 photos, getCount is 4, so no cell has index 4 and the add tile cannot be
				// tapped.
				if (position == ScaledBitmapLoader.pendingItems.size()) {
					popupLayout.startAnimation(AnimationUtils.loadAnimation(TrainInsertActivity.this,
							R.anim.activity_translate_in));
					popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(TrainInsertActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("activity", "TrainInsertActivity");
					startActivity(intent);
				}
			}
		});
	}
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to temp.jpg at the external storage root, the same path
		// onActivityResult decodes. Request code 1 is the one it checks.
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 1);
	}
	public void refreshPhotos() {
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * 压缩bitmap方法
	 * @param bitpath 加压路径
	 * @param height 压缩至高度
	 * @param width 压缩至宽度
	 * */
	private Bitmap decodeSampledBitmap(String bitpath,int height,int width){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitpath, opt);
		int h = opt.outHeight;
		int w = opt.outWidth;
		int ratioh = h / height;
		int ratiow = w / width;
		int ratio = ratioh > ratiow ? ratiow : ratioh;
		opt.inSampleSize = ratio;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(bitpath, opt);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// The size check caps camera photos at four, and a fifth capture is dropped
				// without a message. Only request code 1, from openCamera, is handled.
				if (ScaledBitmapLoader.pendingItems.size() < 4 && resultCode == RESULT_OK) {
					Bitmap bitmap = decodeSampledBitmap(Environment.getExternalStorageDirectory() + "/temp.jpg", 500, 500);
					PhotoItem photoItem = new PhotoItem();
					photoItem.setBitmap(bitmap);
					ScaledBitmapLoader.pendingItems.add(photoItem);
					refreshPhotos();
				}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first, and then the same cleanup as the back
		// icon runs.
		super.onBackPressed();
		ActivityStack.activities.clear();
		ScaledBitmapLoader.pendingItems.clear();
		ScaledBitmapLoader.max=0;
		Intent intent = new Intent("data.broadcast.action");
		this.sendBroadcast(intent);
		TrainInsertActivity.this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppHelper.init(this);
		addPicBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// Registers this activity in the shared ActivityStack list, which both back paths clear.
		ActivityStack.activities.add(this);
		// 获取当前布局
		rootView = getLayoutInflater().inflate(R.layout.activity_train_insert, null);
		setContentView(rootView);
		// Must follow setContentView, because initPopupWindow looks up the grid in the activity's
		// layout.
		initPopupWindow();
		instance = this;
		// Captured once here, so the success handler refreshes whichever list instance was active
		// at this moment.
		trainListActivity = TrainListActivity.activeInstance;
		initViews();
	}
	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// With 0 to 3 photos this returns size + 1 cells, the last being the add tile. With
			// exactly 4 photos it returns 4 cells, all photos.
			if (ScaledBitmapLoader.pendingItems.size() != 4) {
				return (ScaledBitmapLoader.pendingItems.size() + 1);
			} else {
				return 4;
			}
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position ==ScaledBitmapLoader.pendingItems.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Each other cell shows the photo at the same index, so cell order follows
				// pendingItems order.
				holder.image.setImageBitmap(ScaledBitmapLoader.pendingItems.get(position).getBitmap());
			}
			return convertView;
		}

		
		/**
		 * On a background thread, this steps ScaledBitmapLoader.max up one at a time until it
		 * equals the photo count. It posts a redraw message for each step plus one final message.
		 * For example, max 0 with 3 photos posts four redraws. The redraws run on the inner
		 * handler, not on this thread.
		 */
		public void refreshGrid() {	

				new Thread(new Runnable(){
				@Override
				public void run() {
					while(ScaledBitmapLoader.max != ScaledBitmapLoader.pendingItems.size()){
						ScaledBitmapLoader.max++;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
			).start();
		}
		/**
		 * Created while the adapter is constructed on the UI thread, so notifyDataSetChanged runs
		 * on that thread as the adapter requires.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case 1:
						photoAdapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(message);
			}
		};
		/**
		 * Called once from initPopupWindow, right after the adapter is created.
		 */
		public void update() {
			refreshGrid();
		}
		public class ViewHolder {
			public ImageView image;
		}
	}
}

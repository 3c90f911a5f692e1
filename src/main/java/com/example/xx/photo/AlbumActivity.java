/*
 * Lets the user pick photos from the device. It scans albums through PhotoManager, shows the
 * images in a grid, and records each pick in the shared ScaledBitmapLoader.pendingItems list,
 * capped at ActivityStack.num. The finish button label shows the pick count against that cap, and
 * refreshButtons enables finish and preview only while at least one photo is picked. On finish,
 * cancel or back, the screen named by the "activity" extra is refreshed through its static
 * instance before this one closes. A "data.broadcast.action" broadcast, which GalleryActivity
 * sends after deleting previewed photos, makes the grid redraw.
 */
package com.example.xx.photo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quasalin.R;
import com.example.xx.activity.CurrentEntryInsertActivity;
import com.example.xx.activity.PexaminationInsertActivity;
import com.example.xx.activity.TanShiAddActivity;
import com.example.xx.activity.TrainInsertActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {

	/**
	 * Static instances of the screens that may have opened this picker, read in onCreate; each
	 * handler calls only the one whose name matches sourceActivity.
	 */
	private TrainInsertActivity trainInsertCaller;
	private PexaminationInsertActivity pexaminationCaller;
	private CurrentEntryInsertActivity currentEntryCaller;
	private TanShiAddActivity tanShiInsertCaller;
	private TanShiAddActivity tanShiAddCaller;
	/**
	 * Value of the "activity" extra, compared with equals in every handler, so it must be present
	 * whenever finish, cancel or back runs.
	 */
	private String sourceActivity;

	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 当手机里没有图片时，提示用户没有图片的控件
	private TextView tv;
	// 完成按钮
	private Button okButton;
	// 返回按钮
	private Button backButton;
	private Button cancelButton;
	// 预览按钮
	private Button previewButton;
	// gridView的adapter
	private PhotoAdapter adapter;
	// 没有图片时使用的占位图
	public static Bitmap bitmap;
	/**
	 * The launching intent, reused by the back and preview buttons so that its extras, including
	 * "activity", go along to the next screen.
	 */
	private Intent intent;
	// 收到广播后刷新图片列表
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only tells the grid to redraw from the existing imageList and pendingItems; the
			// album scan is not repeated.
			adapter.notifyDataSetChanged();
		}
	};
	/** 显示手机里的所有图片的集合 */
	public static List<AlbumItem> albumList;
	// 手机里的所有图片
	private ArrayList<PhotoItem> imageList;
	/**
	 * Shared scanner obtained in init; it is given the application context before getAlbumList is
	 * called.
	 */
	private PhotoManager photoManager;
	private Context mContext;

	/**
	 * 完成按钮的监听
	 */
	private class OkListener implements View.OnClickListener {

		/**
		 * Keeps the picks in pendingItems, refreshes the caller and returns RESULT_OK with an
		 * empty intent.
		 */
		public void onClick(View v) {
			overridePendingTransition(R.anim.activity_translate_in,
					R.anim.activity_translate_out);
			if (sourceActivity.equals("TrainInsertActivity")) {
				trainInsertCaller.refreshPhotos();
			} else if (sourceActivity.equals("PexaminationInsertActivity")) {
				pexaminationCaller.refreshAdapter();
			} else if (sourceActivity.equals("CurrentEntryInsertActivity")) {
				currentEntryCaller.refreshGrid();
			} else if (sourceActivity.equals("TanShiInsertActivity")) {
				tanShiInsertCaller.refreshGrid();
			} else if (sourceActivity.equals("TanShiAddActivity")) {
				tanShiAddCaller.refreshGrid();
			}
			Intent intent = new Intent();
			AlbumActivity.this.setResult(RESULT_OK, intent);
			finish();
			finish();
		}
	}

	private class CancelListener implements View.OnClickListener {

		public void onClick(View v) {
			Log.i("TAG", "AlbumActivity取消");
			// Cancel empties the whole selection before the caller is refreshed, so the caller
			// refreshes against an empty list.
			ScaledBitmapLoader.pendingItems.clear();
			if (sourceActivity.equals("TrainInsertActivity")) {
				trainInsertCaller.refreshPhotos();
			} else if (sourceActivity.equals("PexaminationInsertActivity")) {
				pexaminationCaller.refreshAdapter();
			} else if (sourceActivity.equals("CurrentEntryInsertActivity")) {
				currentEntryCaller.refreshGrid();
			} else if (sourceActivity.equals("TanShiInsertActivity")) {
				tanShiInsertCaller.refreshGrid();
			} else if (sourceActivity.equals("TanShiAddActivity")) {
				tanShiAddCaller.refreshGrid();
			}
			finish();
		}
	}

	/**
	 * 返回按钮监听
	 */
	private class BackListener implements View.OnClickListener {// 返回按钮监听

		public void onClick(View v) {
			// Opens ImageFile with this activity's own intent, so its extras, such as "activity",
			// are passed on.
			intent.setClass(AlbumActivity.this, ImageFile.class);
			startActivity(intent);
		}
	}

	/**
	 * 预览按钮监听
	 */
	private class PreviewListener implements View.OnClickListener {// 预览监听

		public void onClick(View v) {
			// Preview opens only when something is picked, because the gallery pages are built
			// from pendingItems, not from the album.
			if (ScaledBitmapLoader.pendingItems.size() > 0) {
				// Sent as a string because GalleryActivity reads it with Integer.parseInt.
				intent.putExtra("position", "1");
				intent.setClass(AlbumActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike cancel, back keeps the current picks and only refreshes the caller.
		if (sourceActivity.equals("TrainInsertActivity")) {
			trainInsertCaller.refreshPhotos();
		} else if (sourceActivity.equals("PexaminationInsertActivity")) {
			pexaminationCaller.refreshAdapter();
		} else if (sourceActivity.equals("CurrentEntryInsertActivity")) {
			currentEntryCaller.refreshGrid();
		} else if (sourceActivity.equals("TanShiInsertActivity")) {
			tanShiInsertCaller.refreshGrid();
		} else if (sourceActivity.equals("TanShiAddActivity")) {
			tanShiAddCaller.refreshGrid();
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppHelper.getLayoutId("plugin_camera_album"));
		// Added to ActivityStack.activities, the shared list of open screens.
		ActivityStack.activities.add(this);
		mContext = this;
		// 注册广播，收到后刷新图片列表
		IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
		// Lets a delete in GalleryActivity redraw this grid while this screen stays open
		// underneath it.
		AlbumActivity.this.registerReceiver(refreshReceiver, intentFilter);

		bitmap = BitmapFactory.decodeResource(this.getResources(),
				AppHelper.getDrawableId("plugin_camera_no_pictures"));
		// init must run before initListener, which needs adapter and okButton.
		init();
		initListener();
		
		trainInsertCaller = TrainInsertActivity.instance;
		pexaminationCaller = PexaminationInsertActivity.instance;
		currentEntryCaller = CurrentEntryInsertActivity.instance;
		tanShiInsertCaller = TanShiAddActivity.instance;
		tanShiAddCaller = TanShiAddActivity.instance;
		sourceActivity = getIntent().getStringExtra("activity");
		
		// Runs after the listeners are set because setOnClickListener makes a button clickable;
		// called earlier, the greyed state for zero picks would be undone.
		refreshButtons();
	}

	private void init() {
		photoManager = PhotoManager.getInstance();
		photoManager.init(getApplicationContext());
		// 利用扫描手机的所有图片，显示在界面上
		albumList = photoManager.getAlbumList(false);
		imageList = new ArrayList<PhotoItem>();
		// ImageFile names one album with "album"; without it every album is shown.
		int album = getIntent().getIntExtra("album", -1);
		// With an "album" extra of 2, only the images of albumList[2] are kept; with -1, every
		// album is appended in order, so an index into imageList is the grid position.
		for (int i = 0; i < albumList.size(); i++) {
			if (album < 0 || album == i)
				imageList.addAll(albumList.get(i).imageList);
		}
		backButton = (Button) this.findViewById(AppHelper.getViewId("back"));
		cancelButton = (Button) findViewById(AppHelper.getViewId("cancel"));
		cancelButton.setOnClickListener(new CancelListener());
		backButton.setOnClickListener(new BackListener());
		previewButton = (Button) this.findViewById(AppHelper.getViewId("preview"));
		previewButton.setOnClickListener(new PreviewListener());
		intent = this.getIntent();
		intent.getExtras();
		// 这个控件就是显示所有图片的控件，它的相关属性可以参考GridView的API
		gridView = (GridView) findViewById(AppHelper.getViewId("myGrid"));
		// The adapter is handed the shared pendingItems list, so picks made on other screens
		// appear as marks when it redraws.
		adapter = new PhotoAdapter(this, imageList, ScaledBitmapLoader.pendingItems);
		gridView.setAdapter(adapter);
		tv = (TextView) findViewById(AppHelper.getViewId("myText"));
		// tv replaces the grid when imageList is empty.
		gridView.setEmptyView(tv);
		okButton = (Button) findViewById(AppHelper.getViewId("ok_button"));
		// The label reads like finish(2/9): the current pick count, then the cap.
		okButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
	}

	/**
	 * 自定义事件监听器的实现
	 */
	private void initListener() {
		/*
		 * 监听gridview中每一个item的选中状态变化，超过可选数量时取消选中
		 */
		adapter.setCheckListener(new PhotoAdapter.OnCheckChangeListener() {
			@Override
			public void onCheckChanged(ToggleButton toggleButton,
					int position, boolean checked, Button markView) {
				// At the cap, every toggle is switched back off. If the tapped photo was already
				// picked, deselectImage drops it and lowers the count; otherwise it was a new pick
				// past the limit, and a toast warns. For example, with a cap of 9 and 9 picks,
				// tapping a tenth photo shows the toast, while tapping a picked one unpicks it.
				if (ScaledBitmapLoader.pendingItems.size() >= ActivityStack.num) {
					toggleButton.setChecked(false);
					markView.setVisibility(View.GONE);
					if (!deselectImage(imageList.get(position))) {
						Toast.makeText(AlbumActivity.this,AppHelper.getString("only_choose_num"), 200).show();
					}
					return;
				}
				if (checked) {
					markView.setVisibility(View.VISIBLE);
					ScaledBitmapLoader.pendingItems.add(imageList.get(position));
					okButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
				} else {
					ScaledBitmapLoader.pendingItems.remove(imageList.get(position));
					markView.setVisibility(View.GONE);
					okButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
				}
				// Greys out or re-enables the buttons when the count moves to or from zero.
				refreshButtons();
			}
		});
		okButton.setOnClickListener(new OkListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("TAG", "ONKEYDOWN");
		// The back key closes the screen here without clearing the picks.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}
	
	@Override
	protected void onRestart() {
		// Picks may have changed in GalleryActivity while this screen was stopped, so the buttons
		// are recomputed on return.
		refreshButtons();
		super.onRestart();
	}
	
	public void refreshButtons() {
		// 更新按钮状态
		if (ScaledBitmapLoader.pendingItems.size() > 0) {
			okButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
			// setPressed and the text colour only give the active or greyed look; setClickable is
			// what blocks finish and preview at zero picks.
			previewButton.setPressed(true);
			okButton.setPressed(true);
			previewButton.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		} else {
			okButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
			previewButton.setPressed(false);
			previewButton.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	
	/**
	 * Returns true only if the item was picked and has now been removed, with the label updated;
	 * false means nothing changed.
	 */
	private boolean deselectImage(PhotoItem item) {
		if (ScaledBitmapLoader.pendingItems.contains(item)) {
			ScaledBitmapLoader.pendingItems.remove(item);
			okButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
			return true;
		}
		return false;
	}
}

/*
 * Previews the photos in ScaledBitmapLoader.pendingItems as full-screen pages in a ViewPagerFixed
 * and lets the user delete them one at a time. Each pending item's bitmap becomes a PhotoView in
 * photoViews, which PhotoPagerAdapter serves as pages. The page change listener keeps
 * currentPageIndex current, so a delete removes the same index from pendingItems and from
 * photoViews. After a delete or a send, the screen named by the "activity" extra is refreshed
 * through its static instance. Deleting the last photo clears the selection, broadcasts
 * "data.broadcast.action" so AlbumActivity's grid redraws, and closes this screen.
 */
package com.example.xx.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.example.xx.activity.CurrentEntryInsertActivity;
import com.example.xx.activity.PexaminationInsertActivity;
import com.example.xx.activity.TanShiAddActivity;
import com.example.xx.activity.TrainInsertActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

	private TrainInsertActivity trainInsertCaller;
	private PexaminationInsertActivity pexaminationCaller;
	private CurrentEntryInsertActivity currentEntryCaller;
	private TanShiAddActivity tanShiInsertCaller;
	private TanShiAddActivity tanShiAddCaller;
	/**
	 * Read from getExtras(), so the launching intent must carry extras; it selects which caller is
	 * refreshed.
	 */
	private String sourceActivity;
	
	// 返回按钮
	private Button backButton;
	// 发送按钮
	private Button sendButton;
	// 删除按钮
	private Button deleteButton;
	private Intent intent;
	// 从图片预览中得到的该图片的位置
	private int position;
	// ViewPager的自适应项
	private ViewPagerFixed viewPager;
	// 当前页码
	private int currentPageIndex = 0;
	// 图片集合
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	public List<String> nameList = new ArrayList<String>();
	public List<String> pathList = new ArrayList<String>();
	// ViewPager的适配器
	private PhotoPagerAdapter pagerAdapter;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppHelper.getLayoutId("plugin_camera_gallery"));
		ActivityStack.activities.add(this);
		mContext = this;
		// 返回按钮
		backButton = (Button) this.findViewById(AppHelper.getViewId("gallery_back"));
		// 发送按钮
		sendButton = (Button) this.findViewById(AppHelper.getViewId("send_button"));
		// 删除按钮
		deleteButton = (Button) this.findViewById(AppHelper.getViewId("gallery_del"));
		backButton.setOnClickListener(new BackListener());
		sendButton.setOnClickListener(new SendListener());
		deleteButton.setOnClickListener(new DeleteListener());
		intent = getIntent();
		sourceActivity = intent.getExtras().getString("activity");
		// Arrives as a string ("1" from AlbumActivity's preview) and is parsed; if the extra is
		// absent, parseInt throws.
		position = Integer.parseInt(intent.getStringExtra("position"));
		// Called before the pager is built, since it needs only sendButton.
		refreshButtons();
		viewPager = (ViewPagerFixed) findViewById(AppHelper.getViewId("gallery01"));
		viewPager.setOnPageChangeListener(pageChangeListener);
		// 将load过的bitmap显示出来
		for (int i = 0; i < ScaledBitmapLoader.pendingItems.size(); i++) {
			// Pages follow pendingItems order, which lets a delete use a single index for both
			// lists.
			addPhotoView(ScaledBitmapLoader.pendingItems.get(i).getBitmap());
		}
		// If pendingItems is empty, photoViews stays null and the adapter reports zero pages.
		pagerAdapter = new PhotoPagerAdapter(photoViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(10);
		// The "ID" extra picks the start page; when it is absent, the first photo is shown.
		int ID = intent.getIntExtra("ID", 0);
		viewPager.setCurrentItem(ID);
		
		trainInsertCaller = TrainInsertActivity.instance;
		pexaminationCaller = PexaminationInsertActivity.instance;
		currentEntryCaller = CurrentEntryInsertActivity.instance;
		tanShiInsertCaller = TanShiAddActivity.instance;
		tanShiAddCaller = TanShiAddActivity.instance;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key just closes the preview, leaving the picks as they are.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return true;
	}

	/**
	 * 返回按钮的监听
	 */
	private class BackListener implements View.OnClickListener {

		public void onClick(View v) {
			finish();
		}

	}

	/**
	 * 发送按钮的监听
	 */
	private class SendListener implements View.OnClickListener {

		public void onClick(View v) {
			// Send refreshes the caller and closes only this screen.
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
	 * 删除按钮的监听
	 */
	private class DeleteListener implements View.OnClickListener {

		public void onClick(View v) {
			// 如果删除时，viewPager只剩下了一张图片
			if (photoViews.size() == 1) {
				ScaledBitmapLoader.pendingItems.clear();
				ScaledBitmapLoader.max = 0;
				sendButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
				// 删除完图片后，重新生成gridview
				Intent intent = new Intent("data.broadcast.action");
				sendBroadcast(intent);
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
			} else {
				// Both lists drop the entry at the same index. For example, with three photos on
				// page 1, the second entries go and two pages remain.
				ScaledBitmapLoader.pendingItems.remove(currentPageIndex);
				ScaledBitmapLoader.max--;
				// Children are detached before the list changes, and getItemPosition returns
				// POSITION_NONE, so notifyDataSetChanged rebuilds every page from the new list.
				viewPager.removeAllViews();
				photoViews.remove(currentPageIndex);
				// setViews recomputes the cached size; otherwise getCount would still report the
				// old page count.
				pagerAdapter.setViews(photoViews);
				sendButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
				pagerAdapter.notifyDataSetChanged();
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
			}
		}

	}

	/**
	 * Creates photoViews on first use, then wraps the bitmap in a full-size PhotoView on a black
	 * background.
	 */
	private void addPhotoView(Bitmap bitmap) {
		if (photoViews == null)
			photoViews = new ArrayList<View>();
		PhotoView imageView = new PhotoView(this);
		imageView.setBackgroundColor(0xff000000);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		photoViews.add(imageView);
	}

	// 记录每一个添加到viewPager中的图片
	private ArrayList<View> photoViews = null;

	/**
	 * Serves pages directly from the given view list; the size is cached, so setViews must be
	 * called whenever that list changes.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		private ArrayList<View> mViews;
		private int size;

		public PhotoPagerAdapter(ArrayList<View> views) {
			mViews = views;
			size = mViews == null ? 0 : mViews.size();
		}

		public void setViews(ArrayList<View> views) {
			mViews = views;
			size = mViews == null ? 0 : mViews.size();
		}

		/**
		 * position % size stays inside the list; size is nonzero whenever a page exists, because
		 * getCount returns it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView(mViews.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Any exception from addView, such as for a view that already has a parent, is
			// ignored, and the view is still returned as the page key.
			try {
				((ViewPagerFixed) container).addView(mViews.get(position % size), 0);
			} catch (Exception e) {
			}
			return mViews.get(position % size);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its view object itself.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged recreate all pages, which the delete
			// path needs because indices shift.
			return POSITION_NONE;
		}

	}

	/** 滑动时记录当前页码 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			// 当前的页码
			currentPageIndex = page;
		}

		@Override
		public void onPageScrolled(int page, float offset, int offsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};
	
	/**
	 * With an empty selection the label is left unchanged, and the send button is greyed and made
	 * unclickable.
	 */
	public void refreshButtons() {
		// 更新按钮状态
		if (ScaledBitmapLoader.pendingItems.size() > 0) {
			sendButton.setText(AppHelper.getString("finish") + "(" + ScaledBitmapLoader.pendingItems.size() + "/" + ActivityStack.num + ")");
			sendButton.setPressed(true);
			sendButton.setClickable(true);
			sendButton.setTextColor(Color.WHITE);
		} else {
			sendButton.setPressed(false);
			sendButton.setClickable(false);
			sendButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
}

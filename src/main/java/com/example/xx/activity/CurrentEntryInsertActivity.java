/*
 * Shows the pending photos held by ScaledBitmapLoader as one row of equally wide images. The
 * static instance lets other screens reach the live screen and call refreshGrid after the picks
 * change.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasalin.R;
import com.example.xx.photo.ScaledBitmapLoader;

/**
 * 当前记录录入: the photo picker (AlbumActivity, GalleryActivity) refreshes this screen's photo row
 * through instance and refreshGrid. No screen opens it.
 */
public class CurrentEntryInsertActivity extends Activity {
	/**
	 * Set in onCreate and never cleared here, so it keeps pointing at the last screen created.
	 */
	public static CurrentEntryInsertActivity instance = null;
	private LinearLayout photoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_current_entry_insert);
		instance = this;
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		photoLayout = (LinearLayout) findViewById(R.id.layout_photos);
		refreshGrid();
	}

	/** Shows the photos picked so far. */
	public void refreshGrid() {
		// Clearing first means each call rebuilds the row from the list, so repeated refreshes
		// never add duplicate images.
		photoLayout.removeAllViews();
		for (int i = 0; i < ScaledBitmapLoader.pendingItems.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(ScaledBitmapLoader.pendingItems.get(i).getBitmap());
			// A width of 0 with weight 1 splits the row evenly, so three photos each get a third
			// of the width, all at a fixed height of 200 px.
			photoLayout.addView(imageView, new LinearLayout.LayoutParams(0, 200, 1));
		}
	}
}

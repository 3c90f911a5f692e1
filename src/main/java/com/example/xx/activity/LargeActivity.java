/*
 * Full-screen swipeable image viewer fed by the launching intent. onCreate decides once whether
 * the pages come from drawable ids or from URLs, and the inner adapter builds a zoomable PhotoView
 * from whichever array was filled. Only the URL case creates the Volley ImageLoader.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.photo.PhotoView;
import com.example.xx.photo.ViewPagerFixed;
import com.example.xx.util.BitmapCache;

/**
 * 大图浏览: one page per image of "img", drawable ids (int[]) when "type" is "int", else URLs
 * (String[]), opened at "position". Tapping a picture closes the screen.
 */
public class LargeActivity extends Activity {
	private ViewPagerFixed viewPager;
	private int[] imageResIds;
	private String[] imageUrls;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_large);
		Bundle bundle = getIntent().getExtras();
		// Any "type" other than "int", including a missing one, is read as the URL case.
		if ("int".equals(bundle.getString("type"))) {
			imageResIds = bundle.getIntArray("img");
		} else {
			imageUrls = bundle.getStringArray("img");
			imageLoader = new ImageLoader(Volley.newRequestQueue(this), new BitmapCache());
		}
		viewPager = (ViewPagerFixed) findViewById(R.id.viewPager_large);
		viewPager.setAdapter(new LargePagerAdapter());
		// This is set after the adapter so the pager already knows the page count; e.g. position 2
		// of five images opens on the third.
		viewPager.setCurrentItem(bundle.getInt("position"));
	}

	class LargePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// onCreate fills exactly one of the two arrays, so this null check picks the source
			// chosen there.
			return imageResIds != null ? imageResIds.length : imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(LargeActivity.this);
			photoView.setBackgroundColor(0xff000000);
			if (imageResIds != null) {
				photoView.setImageResource(imageResIds[position]);
			} else {
				// The placeholder and the error image are both the black drawable, so a page stays
				// black until its download arrives, and also if the download fails.
				imageLoader.get(imageUrls[position], ImageLoader.getImageListener(photoView, R.drawable.black, R.drawable.black));
			}
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

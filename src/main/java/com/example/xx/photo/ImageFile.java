/*
 * Lists the albums and opens the chosen one in AlbumActivity. The list reads
 * AlbumActivity.albumList directly, so it shows whatever that list holds at the time. A tap copies
 * this screen's own launch intent, adds the album index and returns to AlbumActivity.
 */
package com.example.xx.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 相册列表：显示 AlbumActivity.albumList 中的每个相册（封面、名称、张数），
 * 点击后在 AlbumActivity 中只显示该相册的图片，启动时的 extras（activity 等）一并传回。
 */
public class ImageFile extends Activity {

	/**
	 * One cache per activity instance, so covers are decoded again each time this screen opens.
	 */
	private BitmapCache bitmapCache = new BitmapCache();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppHelper.getLayoutId("plugin_camera_image_file"));
		// Registered so the picker flow can find this screen through the shared list.
		ActivityStack.activities.add(this);
		Button cancelButton = (Button) findViewById(AppHelper.getViewId("cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(AppHelper.getViewId("fileListView"));
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copying the launch intent keeps all its extras, so whatever started the picker
				// reaches AlbumActivity unchanged.
				Intent intent = new Intent(getIntent());
				intent.setClass(ImageFile.this, AlbumActivity.class);
				// The index points into AlbumActivity.albumList, so that list must keep the same
				// order as shown here.
				intent.putExtra("album", position);
				// 回到已打开的 AlbumActivity，并以该相册重新创建
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing here keeps the album list out of the back stack.
				finish();
			}
		});
	}

	private class FolderAdapter extends BaseAdapter {

		public int getCount() {
			return AlbumActivity.albumList.size();
		}

		public Object getItem(int position) {
			return AlbumActivity.albumList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageFile.this).inflate(
						AppHelper.getLayoutId("plugin_camera_select_folder"), parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(AppHelper.getViewId("file_image"));
			TextView name = (TextView) convertView.findViewById(AppHelper.getViewId("filename"));
			TextView count = (TextView) convertView.findViewById(AppHelper.getViewId("filenum"));
			AlbumItem album = AlbumActivity.albumList.get(position);
			name.setText(album.name);
			count.setText("(" + album.imageList.size() + ")");
			// The placeholder is set first so a recycled row never shows the previous album's
			// cover, and an empty album keeps it.
			image.setImageResource(AppHelper.getDrawableId("plugin_camera_no_pictures"));
			if (!album.imageList.isEmpty()) {
				PhotoItem first = album.imageList.get(0);
				// The tag records which image this row now wants; the callback compares against
				// it.
				image.setTag(first.imagePath);
				bitmapCache.load(image, first.thumbnailPath, first.imagePath, new BitmapCache.BitmapLoadCallback() {
					public void onBitmapLoaded(ImageView iv, Bitmap bmp, Object... params) {
						// A row may have been recycled for another album before the decode
						// finished. The tag check drops that late result, and a null bitmap leaves
						// the placeholder.
						if (bmp != null && params[0].equals(iv.getTag())) {
							iv.setImageBitmap(bmp);
						}
					}
				});
			}
			return convertView;
		}
	}
}

/*
 * Lists saved favorites, each a list of strings whose index 0 is the id, 1 the title, 2 the
 * subtitle and 3 the image URL. Tapping a row opens ShoucangActivity with that id. A long press
 * asks for confirmation, deletes the favorite through a FavoriteStore opened with tel, drops it
 * from the list and refreshes the view.
 */
package com.example.pharmacy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quasalin.R;
import com.example.xx.activity.ShoucangActivity;
import com.example.xx.database.FavoriteStore;
import com.example.xx.util.BitmapCache;

import java.util.List;

/**
 * 收藏适配器
 * 
 * 
 */
public class FavoriteAdapter extends BaseAdapter {
	private List<List<String>> list = null;
	private Context context;
	/**
	 * Created anew for each confirmed delete rather than once in the constructor.
	 */
	private FavoriteStore favoriteDao;
	/**
	 * Overwritten by every getView call, so after a pass these refer to the last row bound.
	 */
	private TextView titleView;
	private TextView subtitleView;
	private NetworkImageView image;
	private ImageLoader mImageLoader = null;
	int layoutId;// 加载布局Id
	/**
	 * Passed with the context to each FavoriteStore the delete dialog opens.
	 */
	private String tel;
	
	public FavoriteAdapter(List<List<String>> list,Context context,int layoutId, RequestQueue mQueue,String tel) {
		this.list = list;
		this.context = context;
		this.layoutId = layoutId;
		this.mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.tel = tel;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call without using convertView, so each bind also attaches
		// fresh listeners for this position.
		View view = View.inflate(context, layoutId, null);
		titleView = (TextView) view.findViewById(R.id.textView1);
		subtitleView = (TextView) view.findViewById(R.id.textView2);
		image = (NetworkImageView) view.findViewById(R.id.imageView1);
		String path = list.get(position).get(3);
		// The URL at index 3 loads through the adapter's ImageLoader; no placeholder or error
		// image is set here.
		image.setImageUrl(path, mImageLoader);
		titleView.setText(list.get(position).get(1));
		subtitleView.setText(list.get(position).get(2));
		
		view.setOnLongClickListener(new FavoriteItemLongClickListener(position));
		view.setOnClickListener(new FavoriteItemClickListener(position));
		
		return view;
	}
	class FavoriteItemLongClickListener implements View.OnLongClickListener{
		private int position;
		
		public FavoriteItemLongClickListener(int position) {
			this.position = position;
		}
		
		private void showDeleteDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteAdapter.this.context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("警告!");
			builder.setMessage("您确定要删除吗?");
			builder.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					favoriteDao = new FavoriteStore(context, tel);
					// Deletes by the id at index 0 before the row leaves the list, since the id is
					// read from it.
					favoriteDao.deleteFavorite(list.get(position).get(0));
					list.remove(position);
					// Rows after the removed one shift down by one; the refresh rebinds them with
					// listeners carrying their new positions.
					FavoriteAdapter.this.notifyDataSetChanged();
				}
			}
			);
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		@Override
		public boolean onLongClick(View v) {
			showDeleteDialog();
			// Returning true reports the long press as consumed.
			return true;
		}
		
	}
	class FavoriteItemClickListener implements View.OnClickListener{
		private int position;
		
		public FavoriteItemClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ShoucangActivity.class); 
			// The activity receives the favorite's id under the extra key "id".
			intent.putExtra("id", list.get(position).get(0));
			context.startActivity(intent);
		}
		
	}
}

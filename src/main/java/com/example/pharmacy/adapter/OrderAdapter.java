/*
 * Lists OrderDetail entries, showing store name, price, a status label and up to two commodity
 * pictures loaded through Volley. getView turns the numeric status 1–4 into a label and picks a
 * layout from the commodity count. One item shows its name and one image, two items show two
 * images, and three or more also show extraView. bindImages fills both image slots for the
 * multi-item cases.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quasalin.R;
import com.example.xx.entity.OrderDetail;
import com.example.xx.util.BitmapCache;

import java.util.List;

/*------------------------------------------------------------------------
 * 订单适配器
*/
public class OrderAdapter extends BaseAdapter
{
	private Context context;									//外部UI界面
	/**
	 * Created once in the constructor and reused by every getView call.
	 */
	private LayoutInflater inflater;							//布局加载器
	private ImageLoader mImageLoader = null;				    //图片加载类
	private List<OrderDetail> items = null;             //数据源

	public OrderAdapter(List<OrderDetail> items,Context context,RequestQueue mRequestQueue) 
	{
		this.items=items;
		this.context=context;
		inflater=LayoutInflater.from(context);
		// Each adapter builds its own ImageLoader over the given request queue.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	/**
	 * 获取控件的数量,这里和listView的数据源挂勾
	 */
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		
		OrderViewHolder holder = null;
		View view=convertView;
		if(view == null)
		{
			holder = new OrderViewHolder();
			//xml变成View
			view = inflater.inflate(R.layout.dd, parent,false);
			//找控件对象
			holder.titleView=(TextView) view.findViewById(R.id.textView1);
			holder.statusView=(TextView) view.findViewById(R.id.textView2);
			holder.priceView=(TextView) view.findViewById(R.id.textView4);
			holder.nameView=(TextView) view.findViewById(R.id.textView5);
			holder.extraView=(TextView) view.findViewById(R.id.textView6);
			holder.imageView1=(NetworkImageView) view.findViewById(R.id.imageView1);
			holder.imageView2=(NetworkImageView) view.findViewById(R.id.imageView2);
			view.setTag(holder);
		}else
			holder = (OrderViewHolder) view.getTag();

		//赋值
		holder.titleView.setText(items.get(position).getStoreName());
		// Reads commodity 0 for every order, so an order with an empty commodity list throws
		// IndexOutOfBoundsException here.
		holder.nameView.setText(items.get(position).getCommodity().get(0).getName());
		holder.priceView.setText(items.get(position).getPrice());

		//订单状态（1代表待店长确认2，代表配送中3，代表已取消4，代表完成交易）
		switch (Integer.parseInt(items.get(position).getStatus())) {
		// The status string is parsed as an int. A value outside 1 to 4 falls to default, which
		// sets no text and so keeps whatever the reused view showed before.
		case 1:
			holder.statusView.setText("待店长确认");
			break;
		case 2:
			holder.statusView.setText("正在配送中");
			break;
		case 3:
			holder.statusView.setText("已取消");
			break;
		case 4:
			holder.statusView.setText("完成交易");
			break;
		default:
			break;
		}

		// Visibility is set in each branch because views are recycled. A row that hid nameView or
		// imageView2 for an earlier order must show them again.
		int size = items.get(position).getCommodity().size();  //物品数量
		if (size>2) { //3个及以上,显示extraView
			holder.extraView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.GONE);
			bindImages(position, holder);
		}else if (size ==2) {  //2个显示俩图片
			holder.nameView.setVisibility(View.GONE);
			holder.extraView.setVisibility(View.GONE);
			bindImages(position, holder);
		}else if (size == 1) { //1个显示一张图
			// For a single item, imageView2 is hidden here. bindImages makes it visible again when
			// this view is later reused for a multi-item order.
			String url = items.get(position).getCommodity().get(0).getIcon();
			holder.imageView1.setImageUrl(url, mImageLoader);
			holder.imageView2.setVisibility(View.GONE);
			holder.extraView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * 2个或3个及以上,显示两张图片
	 */
	private void bindImages(int position, OrderViewHolder holder2) {
		// Called only when there are two or more items, so index 1 exists. imageView2 is made
		// visible first to undo a hide left by a single-item bind.
		holder2.imageView2.setVisibility(View.VISIBLE);
		String url2 = items.get(position).getCommodity().get(1).getIcon();
		holder2.imageView2.setImageUrl(url2, mImageLoader);
		String url1 = items.get(position).getCommodity().get(0).getIcon();
		holder2.imageView1.setImageUrl(url1, mImageLoader);
	}

	/**
	 * 内部类
	 */
	class OrderViewHolder
	{
		private TextView titleView;			  //店名
		private TextView statusView;		  //状态
		private TextView priceView;		      //价格
		private TextView nameView;            //单个商品名称
		/**
		 * Visible only when an order has more than two commodities.
		 */
		private TextView extraView;			  //3个及以上商品时显示
		private NetworkImageView imageView1;  //图片1
		private NetworkImageView imageView2;  //图片2
	}
}

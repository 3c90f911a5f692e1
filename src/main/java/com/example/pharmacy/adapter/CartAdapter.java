/*
 * Shows the shopping cart rows and keeps a running total in preferences as the user ticks items,
 * changes quantities or deletes rows. Each row's map supplies image, name, standard, price and
 * quantity (number2), while checkedStates holds one tick flag per row. PrefsHelper holds the
 * shared state: "money" is the total of ticked rows, "number" counts ticked rows, "Status_size"
 * mirrors the tick flags and the row maps are saved under "car"/"commodity". After these changes
 * the adapter calls CartClickListener so the host can update what depends on them.
 */
package com.example.pharmacy.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物车适配器
 * 
 * 
 */
public class CartAdapter extends BaseAdapter {
	private List<Map<String, String>> list = null;// 商品数据
	private Activity context;// 上下文环境
	private ImageLoader mImageLoader = null;// 图片加载器
	/**
	 * Must hold an entry for every row in list; getView reads it by position, and the delete
	 * dialog replaces it with the list read back from preferences.
	 */
	private ArrayList<Boolean> checkedStates;// 复选框是否选中状态存储
	private CartClickListener clickListener;// 自义定数量增减，checkbox点击监听

	public CartAdapter(List<Map<String, String>> list, RequestQueue mQueue,
			Activity context, CartClickListener clickListener,
			ArrayList<Boolean> checkedStates) {
		this.list = list;
		this.context = context;
		this.checkedStates = checkedStates;
		// Built once, so every row's NetworkImageView shares this loader and its BitmapCache.
		this.mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// 给checkbox等添加的点击事件
		this.clickListener = clickListener;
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

		final CartItemViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CartItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cart_item, parent, false);
			viewHolder.image = (NetworkImageView) convertView
					.findViewById(R.id.imageView1);
			viewHolder.productName = (TextView) convertView
					.findViewById(R.id.textView1);
			viewHolder.standard = (TextView) convertView
					.findViewById(R.id.textView2);
			viewHolder.retailPrice = (TextView) convertView
					.findViewById(R.id.textView3);
			viewHolder.addButton = (TextView) convertView
					.findViewById(R.id.button1);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.textView5);
			viewHolder.minusButton = (TextView) convertView
					.findViewById(R.id.button3);

			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CartItemViewHolder) convertView.getTag();
		}

		// 加载图片
		String path = list.get(position).get("pic");

		viewHolder.image.setDefaultImageResId(R.drawable.mryp);
		viewHolder.image.setErrorImageResId(R.drawable.mryp);
		viewHolder.image.setImageUrl(path, mImageLoader);
		viewHolder.productName
				.setText(list.get(position).get("product_name"));
		viewHolder.standard.setText(" " + list.get(position).get("standard"));
		viewHolder.retailPrice
				.setText("￥ " + list.get(position).get("retail_price"));
		viewHolder.number.setText(list.get(position).get("number2"));
		// The tick is restored with setChecked, and since the row listens for clicks rather than
		// check changes, rebinding a recycled row does not touch the stored totals.
		viewHolder.checkBox.setChecked(checkedStates.get(position));

		//添加商品价格
		View.OnClickListener listener = new View.OnClickListener() {
			// Scratch holder for the stored total read back from preferences.
			private BigDecimal b3;

			/**
			 * 增加商品总价和购物车商品数量
			 */
			private void addItemPrice(int position) {
				int productNumber;//当前添加商品的数量
				int number = PrefsHelper.getInt(context, "number");
				// One more ticked row.
				PrefsHelper.saveInt(context, "number", number + 1);
				productNumber = Integer.parseInt(list.get(position).get(
						"number2"));
				float price = Float.parseFloat(list.get(position).get(
						"retail_price"));
				// The whole line amount joins the total, e.g. retail_price "12.5" and number2 "2"
				// give 25.0, and a stored money of 10.0 becomes 35.0. Passing through
				// Float.toString into BigDecimal adds the printed decimal digits before the result
				// is narrowed back to float.
				BigDecimal b1 = new BigDecimal(Float.toString(price
						* productNumber));
				b3 = new BigDecimal(Float.toString(PrefsHelper.getFloat(
						context, "money")));
				float money = b1.add(b3).floatValue();
				PrefsHelper.saveFloat(context, "money", money);
				// 保存相应选择状态 位置状态
				PrefsHelper.saveBooleanList(context, checkedStates, "Status_size");
			}

			/**
			 * 减少商品总价和购物车商品数量
			 */
			private void removeItemPrice(int position) {
				// 调整价格
				int productNumber;
				int number = PrefsHelper.getInt(context, "number");
				// Mirrors addItemPrice: one ticked row fewer, and price times quantity comes off
				// the total, e.g. 35.0 minus 25.0 leaves 10.0.
				PrefsHelper.saveInt(context, "number", number - 1);
				productNumber = Integer.parseInt(list.get(position).get(
						"number2"));
				float price = Float.parseFloat(list.get(position).get(
						"retail_price"));
				BigDecimal b1 = new BigDecimal(Float.toString(price
						* productNumber));
				b3 = new BigDecimal(Float.toString(PrefsHelper.getFloat(
						context, "money")));
				float money = b3.subtract(b1).floatValue();
				PrefsHelper.saveFloat(context, "money", money);
				// 保存相应选择状态 位置状态
				PrefsHelper.saveBooleanList(context, checkedStates, "Status_size");
			}

			@Override
			public void onClick(View v) {
				//点击增加商品按钮
				if (v == viewHolder.addButton) {
					int productNumber;
					// Quantities change only on ticked rows, which keeps "money" equal to the sum
					// over ticked rows; an unticked row only gets a toast.
					if (!viewHolder.checkBox.isChecked()) {
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						productNumber = Integer.parseInt(viewHolder.number
								.getText().toString());
						viewHolder.number.setText(productNumber + 1 + "");
						// 下面为删除原来数据然后递补刷新
						Map<String, String> map = list.get(position);
						// The map is updated in place and stays at the same index, and the whole
						// list is then saved so the stored cart carries the new quantity.
						map.put("number2", (productNumber + 1) + "");
						list.remove(position);
						list.add(position, map);
						PrefsHelper.saveMapList("car",context, "commodity",list);
						// One unit raises the total by a single retail_price, e.g. 12.5 on 35.0
						// gives 47.5; "number" is left alone because it counts rows, not units.
						String s1 = list.get(position).get("retail_price");
						BigDecimal b1 = new BigDecimal(
								Float.toString(Float.parseFloat(s1)));
						b3 = new BigDecimal(Float.toString(PrefsHelper
								.getFloat(context, "money")));
						float money = b1.add(b3).floatValue();
						PrefsHelper.saveFloat(context, "money", money);
						// 调用接口方法
						clickListener.click(viewHolder.addButton);
					}
				}
				//点击减少商品
				if (v == viewHolder.minusButton) {
					int productNumber;
					if (!viewHolder.checkBox.isChecked()) {
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT)
								.show();
					} else if (!viewHolder.number.getText().equals("1")) {
						productNumber = Integer.parseInt(viewHolder.number.getText()
								.toString());
						viewHolder.number.setText(productNumber - 1 + "");
						// 下面为删除原来数据然后递补刷新
						Map<String, String> map = list.get(position);
						map.put("number2", (productNumber - 1) + "");
						list.remove(position);
						list.add(position, map);
						PrefsHelper.saveMapList("car",context,"commodity",list);
						String s1 = list.get(position).get("retail_price");
						BigDecimal b1 = new BigDecimal(
								Float.toString(Float.parseFloat(s1)));
						// Takes one unit price off the stored total, the reverse of the add path.
						b3 = new BigDecimal(Float.toString(PrefsHelper
								.getFloat(context, "money")));
						float money = b3.subtract(b1).floatValue();
						PrefsHelper.saveFloat(context, "money", money);
						// 调用接口方法
						clickListener.click(viewHolder.addButton);
					}
				}
				//点击checkbox
				if (v == viewHolder.checkBox) {
					CheckBox cb = (CheckBox) v;
					// The flag is set before the totals change, so the list that
					// add/removeItemPrice save under "Status_size" already holds the new tick.
					checkedStates.set(position, cb.isChecked());
					// The box has already toggled when onClick runs, so unticked now means the row
					// leaves the total and ticked means it joins it.
					if (!viewHolder.checkBox.isChecked()) {
						// 移除
						removeItemPrice(position);
					} else {
						// 添加
						addItemPrice(position);
					}
					// 调用接口方法
					clickListener.click(viewHolder.checkBox);
				}
			}
		};

		// One listener built per bind serves all three controls; it captures this row's position
		// and holder, so onClick tells them apart by comparing v with the holder's views.
		viewHolder.addButton.setOnClickListener(listener);
		viewHolder.minusButton.setOnClickListener(listener);
		viewHolder.checkBox.setOnClickListener(listener);

		// A new long-click listener per bind keeps its captured position in step with the row this
		// view now shows.
		convertView.setOnLongClickListener(new CartItemLongClickListener(
				position, convertView));
		return convertView;
	}

	/**
	 * Asks for confirmation, then deletes the row at its captured position, adjusting totals only
	 * when that row was ticked.
	 */
	class CartItemLongClickListener implements View.OnLongClickListener {
		// 记录item位置
		private int position;
		// item
		private View v;

		public CartItemLongClickListener(int position, View v) {
			this.position = position;
			this.v = v;
		}

		private void showDeleteDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CartAdapter.this.context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("警告!");
			builder.setMessage("您确定要删除吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				ArrayList<Boolean> Status_size;
				private float money;

				// An unticked row was never counted in money or number, so it is just removed from
				// the list, the saved cart and the saved tick list. The tick is read from the list
				// saved under "Status_size", not from checkedStates.
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// 确认是否被选中
					if (!PrefsHelper.getBooleanList(context, "Status_size").get(position)) {
						// 删除刷新
						list.remove(position);
						PrefsHelper.saveMapList("car", context, "commodity",list);
						// 取出当前位置状态
						Status_size = PrefsHelper.getBooleanList(context, "Status_size");
						// Dropping the flag at the same index keeps tick flags aligned with the
						// shortened row list.
						Status_size.remove(position);
						PrefsHelper.saveBooleanList(context, Status_size, "Status_size");
						// 将数组传到适配器里面
						checkedStates = Status_size;
						CartAdapter.this.notifyDataSetChanged();
					} else {
						// 处理总金额
						money = PrefsHelper.getFloat(context, "money");
						// 实现在选择状况下删除选项，修改价格
						int productNumber = Integer.parseInt(list.get(position)
								.get("number2"));
						float price = Float.parseFloat(list.get(position).get(
								"retail_price"));
						// The line amount is computed before the row is removed because it reads
						// that row's map, e.g. 12.5 times 2 taken from 47.5 leaves 22.5.
						BigDecimal b1 = new BigDecimal(Float.toString(price
								* productNumber));
						BigDecimal b2 = new BigDecimal(Float.toString(money));
						// 刷新
						list.remove(position);
						PrefsHelper.saveMapList("car",context,"commodity",list);
						money = b2.subtract(b1).floatValue();
						PrefsHelper.saveFloat(context, "money", money);

						// 处理数量
						PrefsHelper.saveInt(context, "number",
								PrefsHelper.getInt(context, "number") - 1);
						// With no rows left the total is forced to 0.
						if (list.size() == 0) {
							PrefsHelper.saveFloat(context, "money", 0F);
						}

						// 取出当前位置状态
						Status_size = PrefsHelper.getBooleanList(context, "Status_size");
						Status_size.remove(position);
						PrefsHelper.saveBooleanList(context, Status_size,"Status_size");
						// 将数组传到适配器里面
						checkedStates = Status_size;
						// 修改相应价格和总数量
						CartAdapter.this.notifyDataSetChanged();
						// 调用接口方法
						clickListener.click(v);
					}

				}
			}

			);
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}

		@Override
		public boolean onLongClick(View v) {
			//删除商品
			showDeleteDialog();
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}

	/**
	 * Holds the row views found at inflation so rebinding a recycled row skips findViewById.
	 */
	class CartItemViewHolder {
		private NetworkImageView image;
		private TextView productName;
		private TextView standard;
		private TextView retailPrice;
		public TextView number;
		private CheckBox checkBox;
		private TextView addButton;
		public TextView minusButton;
	}

	/**
	 * Implemented by the host and called after a quantity change, a tick change or the deletion of
	 * a ticked row, with a view from that row.
	 */
	public interface CartClickListener {
		public void click(View v);
	}
}

/*
 * Shows cart rows, each a string map holding pic, product_name, standard, retail_price and
 * number2, and keeps running totals in PrefsHelper. "money" is the summed price of the checked
 * rows and "number" is the count of checked rows. One click listener per bind serves the plus,
 * minus and checkbox controls. Ticking a row adds quantity × price and unticking subtracts it,
 * while plus and minus on a checked row change both quantity and money by one unit. A long press
 * opens a confirm dialog that removes the row, its stored checkbox flag and, if it was checked,
 * its share of the totals.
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

/*------------------------------------------------------------------------
 * 购物车适配器
*/
public class CartAdapter2 extends BaseAdapter
{
	/**
	 * Holds the caller's own list object, so the number2 edits and removals made here change the
	 * caller's data too.
	 */
	private List<Map<String,String>> list = null;    //数据源
	private Activity activity;                       //外部UI界面
	/**
	 * Holds one flag per row, indexed by position. It must be at least as long as list, because
	 * getView calls checkedStates.get(position) for every row.
	 */
	private ArrayList<Boolean> checkedStates;        //复选框状态
	private ImageLoader mImageLoader = null;         //图片加载类
	/**
	 * Called after plus, minus, checkbox toggles and checked-row deletion so the host screen can
	 * redraw its totals.
	 */
	private CartActionListener actionListener;       //回调

	public CartAdapter2(List<Map<String,String>> list,RequestQueue mRequestQueue,Activity activity,CartActionListener actionListener,ArrayList<Boolean> checkedStates) 
	{

		this.list=list;
		this.activity=activity;
		this.checkedStates = checkedStates;
		// Each adapter builds its own ImageLoader over the given request queue.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		this.actionListener=actionListener;
	}


	/*------------------------------------------------------------------------
	 * 获取控件的数量,这里和listView的数据源挂勾
	*/
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are plain positions, so a row's id shifts down by one when an earlier row is
		// deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Declared final so the anonymous click listener below can reach this row's views.
		final CartViewHolder holder;
		View view=convertView;
		if(view == null)
		{
			holder = new CartViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.cart_item, parent,false);//把xml变成View

			//控件对象
			holder.imageView=(NetworkImageView) view.findViewById(R.id.imageView1);
			holder.nameView=(TextView) view.findViewById(R.id.textView1);
			holder.standardView=(TextView) view.findViewById(R.id.textView2);
			holder.priceView=(TextView) view.findViewById(R.id.textView3);
			holder.addButton=(TextView) view.findViewById(R.id.button1);
			holder.countView=(TextView) view.findViewById(R.id.textView5);
			holder.minusButton=(TextView) view.findViewById(R.id.button3);
			holder.checkBox=(CheckBox) view.findViewById(R.id.checkBox1);
			// The holder is stored as the tag so a recycled convertView skips the findViewById
			// lookups.
			view.setTag(holder);
		}else
			holder = (CartViewHolder) view.getTag();

		// The placeholder is set before the URL so a recycled row shows it instead of the previous
		// row's picture while loading and on error.
		holder.imageView.setDefaultImageResId(R.drawable.mryp);
		holder.imageView.setErrorImageResId(R.drawable.mryp);
		String url = list.get(position).get("pic");
		holder.imageView.setImageUrl(url,mImageLoader);
		holder.nameView.setText(list.get(position).get("product_name"));
		holder.standardView.setText(" "+list.get(position).get("standard"));
		holder.priceView.setText("￥ "+list.get(position).get("retail_price"));
		// number2 is the quantity. The plus and minus handlers parse this shown text back as an
		// int, so it must be a decimal integer string.
		holder.countView.setText(list.get(position).get("number2"));

		//按位置设置复选框状态
		holder.checkBox.setChecked(checkedStates.get(position));
		// A new listener is built on every bind and captures this position and holder, replacing
		// the one left from the view's previous row.
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			/**
			 * 勾选时把该商品总价加入总金额,件数加一,并保存复选框状态
			 */
			private void addItem(int position)
			{
				// Adds quantity × unit price to money and adds one to number. For example, number2
				// "3" and retail_price "12.5" give 37.5, so money 10.0 becomes 47.5. An unparsable
				// price counts as 0, but an unparsable number2 throws out of this method.
				int num = PrefsHelper.getInt(activity, "number");
				int intValue = Integer.parseInt((list.get(position).get("number2")));
				float floatValue;
				try {
					floatValue = Float.parseFloat(list.get(position).get("retail_price"));
				} catch (Exception e) {
					e.printStackTrace();
					floatValue = Float.parseFloat("0");
				}
				// Passing the float through Float.toString gives the BigDecimal the float's short
				// decimal form rather than its full binary expansion.
				BigDecimal decimal = new BigDecimal(Float.toString(intValue * floatValue));
				float floatValue1 = new BigDecimal(Float.toString(PrefsHelper.getFloat(activity, "money"))).add(decimal).floatValue();
				PrefsHelper.saveFloat(activity, "money", floatValue1);
				PrefsHelper.saveInt(activity, "number", ++num);
				// Saves the flags that onClick already updated through checkedStates.set before
				// calling this method.
				PrefsHelper.saveBooleanList(activity, checkedStates, "Status_size");
			}

			//取消勾选时从总金额减去该商品总价,件数减一,并保存复选框状态
			private BigDecimal minusPrice;
			private float minusUnitPrice;
			// Reverses addItem: it subtracts quantity × unit price from money and takes one from
			// number. With the same row, money goes from 47.5 back to 10.0.
			private void removeItem(int position)
			{
				int num = PrefsHelper.getInt(activity, "number");
				int intValue = Integer.parseInt((list.get(position).get("number2")));
				float minusUnitPrice1;
				try {
					minusUnitPrice1 = Float.parseFloat(list.get(position).get("retail_price"));
				} catch (Exception e) {
					e.printStackTrace();
					minusUnitPrice1 = Float.parseFloat("0");
				}
				minusUnitPrice = minusUnitPrice1;
				BigDecimal decimal = new BigDecimal(Float.toString(intValue * minusUnitPrice));
				float floatValue = new BigDecimal(Float.toString(PrefsHelper.getFloat(activity, "money"))).subtract(decimal).floatValue();
				PrefsHelper.saveFloat(activity, "money", floatValue);
				PrefsHelper.saveInt(activity, "number", --num);
				PrefsHelper.saveBooleanList(activity, checkedStates, "Status_size");
			}

			private float addUnitPrice;
			private BigDecimal addPrice;
			@Override
			public void onClick(View v)
			{
				//加
				if (v == holder.addButton){
					//判断复选框是否选中,选中才能加, 失败
					if (!holder.checkBox.isChecked())
					{
						Toast.makeText(activity, "添加失败", Toast.LENGTH_SHORT).show();
					}else{
						// Plus works only on checked rows. The count is read from the shown text,
						// written into the row map and the cart is saved, then money grows by one
						// unit price (47.5 + 12.5 = 60.0). number stays the same because it counts
						// checked rows, not items.
						int intValue = Integer.parseInt(holder.countView.getText().toString());
						//更新UI
						holder.countView.setText((intValue+1)+"");
						//更新list
						Map<String, String> stringStringMap = list.get(position);
						stringStringMap.put("number2",(intValue+1)+"");
						// Removing and reinserting the same map keeps the list order. The put
						// above has already changed that map in place.
						list.remove(position);
						list.add(position,stringStringMap);
						PrefsHelper.saveMapList("car",activity,  "commodity", list);
						//总价格
						String price = list.get(position).get("retail_price");
						try {
							addUnitPrice = Float.parseFloat(price);
							addPrice = new BigDecimal(Float.toString(addUnitPrice));
						} catch (Exception e) {
							e.printStackTrace();
							addUnitPrice = Float.parseFloat("0");
							addPrice = new BigDecimal(Float.toString(addUnitPrice));
						}

						BigDecimal decimal = new BigDecimal(Float.toString(PrefsHelper.getFloat(activity, "money")));
						float i = addPrice.add(decimal).floatValue();
						PrefsHelper.saveFloat(activity, "money", i);

						//回调
						actionListener.click(holder.addButton);
					}
				}

				//减
				if (v == holder.minusButton)
				{
					if (!holder.checkBox.isChecked()){
						Toast.makeText(activity, "添加失败", Toast.LENGTH_SHORT).show();
					}else{
						// The decrement runs only while the shown count is not "1", so this path
						// never takes quantity below 1. Whole rows are removed through the
						// long-press dialog instead.
						if (!holder.countView.getText().equals("1")){
							int intValue = Integer.parseInt(holder.countView.getText().toString());
							//更新UI
							holder.countView.setText((intValue-1)+"");
							//更新list
							Map<String, String> stringStringMap = list.get(position);
							stringStringMap.put("number2",(intValue-1)+"");
							list.remove(position);
							list.add(position,stringStringMap);
							PrefsHelper.saveMapList("car",activity,  "commodity", list);

							//（减的逻辑）
							String price = list.get(position).get("retail_price");
							try {
								minusPrice = new BigDecimal(Float.toString(Float.parseFloat(price)));
							} catch (Exception e) {
								minusPrice = new BigDecimal(Float.toString(Float.parseFloat("0")));
							}
							BigDecimal decimal = new BigDecimal(Float.toString(PrefsHelper.getFloat(activity, "money")));
							// money drops by one unit price. An unparsable price subtracts 0.
							float i = decimal.subtract(minusPrice).floatValue();
							PrefsHelper.saveFloat(activity, "money", i);
							actionListener.click(holder.addButton);
						}
					}
				}

				//选择
				if (v == holder.checkBox){
					// The CheckBox has already toggled itself when onClick runs, so isChecked
					// returns the new state. That state goes into checkedStates first because
					// addItem and removeItem save that list.
					CheckBox box = (CheckBox) v;
					checkedStates.set(position,box.isChecked());
					if (!holder.checkBox.isChecked()){
						//点击false
						removeItem(position);
					}else{
						addItem(position);
					}
					actionListener.click(holder.checkBox);
				}
			}
		};
		holder.addButton.setOnClickListener(clickListener);
		holder.minusButton.setOnClickListener(clickListener);
		holder.checkBox.setOnClickListener(clickListener);
		//长按弹出删除框
		view.setOnLongClickListener(new CartLongClickListener(position,view));
		return view;
	}

	/**
	 * 控件的类
	 */
	class CartViewHolder
	{
		private CheckBox checkBox;          //复选框
		private NetworkImageView imageView;	//图片
		private TextView nameView;	         //产品名
		private TextView standardView;	    //标准
		private TextView priceView;	        //单价
		public TextView countView;	        //物品个数
		public TextView minusButton;             //减号
		private TextView addButton;		    //添加按钮
	}
	
	/**
	 * 设置监听接口(回调),在UI界面被点击
	 */
	public interface CartActionListener {
		/**
		 * Receives the control that caused the change: addButton for both plus and minus, the
		 * checkbox for toggles, and the row view for a checked-row deletion.
		 */
		public void click(View v);
	}

	/**
	 * 长按监听
	 */
	class CartLongClickListener implements View.OnLongClickListener
	{
		/**
		 * Fixed when getView binds. Every bind installs a new listener, so the position always
		 * matches the row the view currently shows.
		 */
		private int position;
		private View view;

		public CartLongClickListener(int position,View view) {
			this.position=position;
			this.view=view;
		}

		@Override
		public boolean onLongClick(View v)
		{
			showDeleteDialog();
			// Returning false leaves the long press unconsumed.
			return false;
		}

		/**
		 * 弹出框
		 */
		private void showDeleteDialog()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("警告!");
			builder.setMessage("您确定要删除吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				private float unitPrice;
				private BigDecimal decimal;
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//判断复选框的状态(true选中(删除掉复选框状态),false没选中(正常删除就好))
					Boolean aBoolean = PrefsHelper.getBooleanList(activity, "Status_size").get(position);
					// The checked state is read from the saved "Status_size" list, not from
					// checkedStates, so the saved list needs an entry at this position.
					if (!aBoolean){
						//正常删除
						list.remove(position);
						PrefsHelper.saveMapList("car", activity, "commodity", list);

						//删除复选框状态(1,取值,2,删除,3保存)
						ArrayList<Boolean> booleanList = PrefsHelper.getBooleanList(activity, "Status_size");
						booleanList.remove(position);
						//保存复选框状态
						PrefsHelper.saveBooleanList(activity, booleanList, "Status_size");
						// An unchecked row never added to money or number, so only the row and its
						// flag are dropped.
						checkedStates= booleanList;
						//刷新adapter
						CartAdapter2.this.notifyDataSetChanged();
					}else{
						//选中(删除,删除复选框,改变总计件数),支出
						float money = PrefsHelper.getFloat(activity, "money");
						// For a checked row, quantity × unit price is taken off money (60.0 − 2 ×
						// 12.5 = 35.0), then the row is removed and number drops by one.
						int quantity = Integer.parseInt(list.get(position).get("number2"));
						try {
							unitPrice = Float.parseFloat(list.get(position).get("retail_price"));
							decimal = new BigDecimal(Float.toString(unitPrice*quantity));
						} catch (Exception e) {
							decimal = new BigDecimal(Float.toString(0));
						}
						BigDecimal decimal2 = new BigDecimal(Float.toString(money));
						float i = decimal2.subtract(decimal).floatValue();
						PrefsHelper.saveFloat(activity, "money", i);
						//删除商品
						list.remove(position);
						//保存购物车
						PrefsHelper.saveMapList("car", activity, "commodity", list);
						//修改物品件数
						PrefsHelper.saveInt(activity, "number", PrefsHelper.getInt(activity, "number") - 1);
						// After this deletion "number" is the remaining checked row count. An empty cart
						// forces money to exactly 0, dropping any float residue from the
						// subtractions.
						if (list.size() == 0){
							PrefsHelper.saveFloat(activity,"money",0);
						}
						//修改复选框状态
						ArrayList<Boolean> booleanList = PrefsHelper.getBooleanList(activity, "Status_size");
						// Removing by index shifts the later flags down in step with list.remove,
						// which keeps the flags aligned with their rows.
						booleanList.remove(position);
						PrefsHelper.saveBooleanList(activity, booleanList, "Status_size");
						checkedStates = booleanList;
						//刷新
						CartAdapter2.this.notifyDataSetChanged();
						// Only this branch calls back to the host. An unchecked deletion refreshes
						// the list without a callback.
						actionListener.click(view);
					}
				}
			});
			// A null listener makes the cancel button just dismiss the dialog.
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}
}

/*
 * Shows a list of string lists as rows with an image and two texts, and opens XWHCActivity with
 * the tapped row's whole list. Every getView call inflates a new view from the layout id given to
 * the constructor, so that layout must contain image1, text1, text2 and text3. Entries are
 * positional: index 6 is the image source, index 1 the title and index 2 the subtitle.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.activity.XWHCActivity;
import com.example.xx.util.BitmapUtilsHolder;

import java.io.Serializable;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
	
	/**
	 * These view fields are overwritten by each getView call and only ever hold the views of the
	 * most recently built row.
	 */
	private ImageView imageView;
	private Context context;
	private List<List<String>> list=null;
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;
    private int resId;
	
	public ArticleListAdapter(Context context, List<List<String>> list,int resId){
		this.context=context;
		this.list=list;
		this.resId=resId;
		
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
		convertView = View.inflate(context, resId, null);
        imageView=(ImageView)convertView.findViewById(R.id.image1);
        titleView=(TextView)convertView.findViewById(R.id.text1);
        subtitleView=(TextView)convertView.findViewById(R.id.text2);
        countView=(TextView)convertView.findViewById(R.id.text3);    
        // Any image failure is caught and printed, including a row list shorter than seven
        // entries, so the row still gets its title and subtitle.
        try {
			BitmapUtilsHolder.getBitmapUtils().display(imageView, list.get(position).get(6));
		} catch (Exception e) {
			e.printStackTrace();
			}       
        titleView.setText(list.get(position).get(1));
        subtitleView.setText(list.get(position).get(2));
        // Each row gets its own listener holding its position, which onClick later uses to fetch
        // that row's list.
        convertView.setOnClickListener(new ArticleClickListener(position));
        return convertView;

	}
	
	
	class ArticleClickListener implements View.OnClickListener{
		
		 private int position;
		 
		 
		 public ArticleClickListener(int position){
			 this.position=position;
		 }

		@Override
		public void onClick(View paramView) {
			Intent intent=new Intent(context,XWHCActivity.class);
			Bundle bundle=new Bundle();
			// The cast requires the inner list to be Serializable, or the click throws
			// ClassCastException; the list goes in under "xw" inside the bundle extra "xinwen".
			bundle.putSerializable("xw",(Serializable) list.get(position));
            intent.putExtra("xinwen",bundle); 
        	context.startActivity(intent);	
            
		}		
		
	}
}

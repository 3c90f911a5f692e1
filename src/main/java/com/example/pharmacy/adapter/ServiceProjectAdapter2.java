/*
 * Lists service items, each row showing two names and a price from one map plus an icon from an
 * array of resource ids. Row i takes its icon from imageResIds[i], so the list and the array are
 * paired by position.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;

import java.util.List;
import java.util.Map;

/**
 * 服务项目界面
 *
 */
public class ServiceProjectAdapter2 extends BaseAdapter {

    private List<Map<String, String>> list = null;
    private Context context;
    private int[] imageResIds;


    /**
     * imageResIds needs at least as many entries as the list; otherwise binding a later row throws
     * ArrayIndexOutOfBoundsException.
     */
    public ServiceProjectAdapter2(Context context, List<Map<String, String>> list, int[] imageResIds) {
        this.list = list;
        this.context = context;
        this.imageResIds = imageResIds;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_project, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.name2View = (TextView) convertView.findViewById(R.id.tv_name2);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // name1, name2 and money fill the three texts as given, and a missing key shows as empty
        // text.
        holder.nameView.setText(list.get(position).get("name1"));
        holder.name2View.setText(list.get(position).get("name2"));
        holder.moneyView.setText(list.get(position).get("money"));

        //获取数组中的图片资源
        holder.imageView.setImageResource(imageResIds[position]);

        return convertView;
    }

    class ViewHolder {
        private TextView nameView, name2View, moneyView;
        private ImageView imageView;
    }
}

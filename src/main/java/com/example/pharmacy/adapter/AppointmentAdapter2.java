/*
 * Shows appointment records in a list, one row per map: the name on one line, and on the other the
 * creation time followed by a colored status. The numeric await value picks the status label, and
 * the label picks the color.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;

import java.util.List;
import java.util.Map;

/**
 * 预约挂号适配器
 */
public class AppointmentAdapter2 extends BaseAdapter {

    private List<Map<String, String>> items;
    private Context context;
    /**
     *预约状态
     */
    private String statusText;

    public AppointmentAdapter2(Context context,
                               List<Map<String, String>> items) {
        super();
        this.context = context;
        this.items = items;
    }

    // getCount()调用完此方法后，继续调用getView处理数据
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_myyuyue_list, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each await value from 1 to 4 maps to one label. Every key read here (await, createtime,
        // name) must be present, because calling a method on a missing value throws.
        if (items.get(position).get("await").equals("1")) {
            statusText = "正在审核";
        } else if (items.get(position).get("await").equals("2")) {
            statusText = "审核通过";
        } else if (items.get(position).get("await").equals("3")) {
            statusText = "审核被拒绝";
        } else if (items.get(position).get("await").equals("4")) {
            statusText = "已支付";
        }


        // An 11-character createtime followed by " (" puts the label at index 13, so the span from
        // 13 to 17 covers a four-character label. A different createtime length shifts which
        // characters get the color, and a text shorter than 17 characters makes setSpan throw.
        String text = items.get(position).get("createtime").toString() + " ("
                + statusText + ")";
        SpannableStringBuilder style = new SpannableStringBuilder(text);

        // Only the pending-review label is blue; every other label is red.
        if ("正在审核".equals(statusText)) {
            style.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 17,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (!"正在审核".equals(statusText)) {
            style.setSpan(new ForegroundColorSpan(Color.RED), 13, 17,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (statusText.equals("已支付")) {
            style.setSpan(new ForegroundColorSpan(Color.RED), 13, 15,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.nameView.setText(items.get(position).get("name").toString());

        holder.timeView.setText(style);

        return convertView;
    }

    class ViewHolder {
        private TextView nameView, timeView;
    }
}

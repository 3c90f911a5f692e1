/*
 * Binds alarm rows to a list in which each item shows a title, a time string and an on/off switch,
 * and turns that switch into daily repeating alarms. Each row is a list of strings: index 0 is the
 * title, 1 the space-separated times, 2 the stored flag, and 3 the record id. Turning a switch on
 * schedules one AlarmManager alarm per time and records the request codes in the static map under
 * the record id. Turning it off, or deleting the row, takes those codes back out of the map and
 * cancels them. Each switch change and each delete also writes through NoteStore and then
 * refreshes the list.
 */
package com.example.pharmacy.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.activity.XuanZeActivity;
import com.example.xx.broadcastreceiver.CallAlarm;
import com.example.xx.database.NoteStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 定时结合下拉列表
 */
public class AlarmSwitchAdapter extends BaseAdapter {
    Activity activity;
    /**
     * After each switch change this is replaced by the list NoteStore.getAllNotes returns, so the
     * list first passed to the constructor no longer holds the adapter's rows.
     */
    List<List<String>> rows;
    private int resId;
    /**
     * Static, so every adapter instance shares it for the life of the process. It maps a record id
     * to the request codes of the alarms scheduled for it, and an entry's presence is what stops a
     * second scheduling pass for the same record.
     */
    static HashMap<String, List<Integer>> map = new HashMap<String, List<Integer>>();
    /**
     * Created anew from the context on each switch change or delete, not in the constructor.
     */
    private NoteStore recordStore;

    public AlarmSwitchAdapter(Activity activity, List<List<String>> rows, int resId) {
        this.activity = activity;
        this.rows = rows;
        this.resId = resId;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the item layout and looks up its three views only for a new row view; a
        // recycled view reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(activity, resId, null);
            Log.i("TAG", "create convertView");
            RelativeLayout relativeLayout = (RelativeLayout) convertView;

            holder = new ViewHolder();
            holder.titleView = (TextView) relativeLayout.findViewById(R.id.textView1);
            holder.subtitleView = (TextView) relativeLayout.findViewById(R.id.textView2);
            holder.switchView = (Switch) relativeLayout.findViewById(R.id.switch1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(rows.get(position).get(0));

        holder.subtitleView.setText(rows.get(position).get(1));
        // The row's listener is attached before setChecked, so binding a recycled view whose
        // switch state differs from column 2 fires onCheckedChanged for this row.
        holder.switchView.setOnCheckedChangeListener(new CheckedChangeListener(position,
                activity));
        // Any flag other than the exact string false, including true, turns the switch on.
        if (rows.get(position).get(2).equals("false")) {
            holder.switchView.setChecked(false);
        } else {
            holder.switchView.setChecked(true);
        }
        // The click and long-click listeners capture the position at bind time but read rows at
        // event time, so they index whatever list rows holds then.
        convertView.setOnClickListener(new ItemClickListener(position, activity));
        convertView.setOnLongClickListener(new DeleteLongClickListener(position));

        return convertView;
    }

    class ViewHolder {
        TextView titleView, subtitleView;
        Switch switchView;
    }

    /**
     * Item 点击
     */
    class ItemClickListener implements View.OnClickListener {

        private int position;
        private Activity activity;

        public ItemClickListener(int position, Activity activity) {
            super();
            this.position = position;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, XuanZeActivity.class);
            // Passes the row's time string and its position; request code 1 identifies this launch
            // to the activity's onActivityResult.
            intent.putExtra("sum", rows.get(position).get(1));// 页面传值
            intent.putExtra("position", position);
            activity.startActivityForResult(intent, 1);
        }

    }

    /**
     * Each instance is tied to one position. Its alarm fields only hold values from the latest
     * scheduling pass.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        Intent alarmIntent;
        private int position;
        private Context context;
        private AlarmManager alarmManager;
        private PendingIntent pendingIntent;
        private String select;
        private long selectTime;

        public CheckedChangeListener(int position, Context context) {
            super();
            this.position = position;
            this.context = context;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            if (isChecked) {

                // For example, "8:30 20:00" splits into two times, and each time becomes its own
                // alarm.
                select = rows.get(position).get(1);//小时和闹钟间隔

                String[] str = select.split(" ");// 以空格分开的数组

                System.out.println(Arrays.toString(str) + "00");

                List<Integer> listId = new ArrayList<Integer>();

                // Schedules only when the record has no entry yet, so turning a switch on again
                // while its codes are still recorded adds no alarms.
                if (map.get(rows.get(position).get(3)) == null) {
                    System.out.println(map.get(rows.get(position).get(3)) + "HHH");
                    for (int i = 0; i < str.length; i++) {//时间段

                        String[] str1 = str[i].split(":");

                        // Skips empty pieces, such as the one that two adjacent spaces leave
                        // behind.
                        if (!str1[0].equals("")) {
                            long systemTime = System.currentTimeMillis();//当前系统时间

                            // Starts from the current date and time; a piece with no minute after
                            // the colon keeps the current minute.
                            Calendar calendar = Calendar.getInstance();

                            for (int j = 0; j < str1.length; j++) {
                                if (j == 0) {
                                    calendar.set(Calendar.HOUR_OF_DAY,
                                            Integer.parseInt(str1[0]));// 小时
                                }
                                if (j == 1) {
                                    calendar.set(Calendar.MINUTE, Integer.parseInt(str1[1]));//分钟
                                }
                            }
                            calendar.set(Calendar.SECOND, 0);//秒
                            calendar.set(Calendar.MILLISECOND, 0);//毫秒
                            selectTime = calendar.getTimeInMillis();//闹钟时间

                            // A time already passed today moves to tomorrow: at 21:00, "8:30"
                            // first fires at 8:30 the next day, while "22:15" fires in 75 minutes.
                            if (systemTime > selectTime) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                selectTime = calendar.getTimeInMillis();
                            }

                            // Each alarm's request code comes from the record id and the time's
                            // place, so scheduling it again after a restart addresses the same
                            // PendingIntent and switching off cancels it. listId holds exactly the
                            // codes given to AlarmManager.
                            int requestCode = Integer.parseInt(rows.get(position).get(3)) * 1000 + i;
                            listId.add(requestCode);
                            alarmIntent = new Intent(context, CallAlarm.class);// 启动警报

                            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                                    0);// 警报的构造

                            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            // RTC_WAKEUP uses wall-clock time and can wake the device; after the
                            // first trigger the alarm repeats every INTERVAL_DAY.
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, AlarmManager.INTERVAL_DAY, pendingIntent);//每隔24小时触发一次
                        }
                    }
                }
                // An empty list, which comes from a record already in the map or from a string
                // with no usable times, leaves the map unchanged.
                if (!listId.isEmpty()) {
                    map.put(rows.get(position).get(3), listId);
                    System.out.println(map);
                }
                ////////写入数据库
                recordStore = new NoteStore(context);
                ContentValues values = new ContentValues();
                values.put("flag", "true");
                recordStore.update(values, rows.get(position).get(3));
                // Reloads every row from the database and redraws, so column 2 shows the flag just
                // written.
                rows = recordStore.getAllNotes();  //重新加载;
                notifyDataSetChanged();
            } else {
                // remove both returns the codes and clears the entry, so a later switch-on
                // schedules the alarms afresh.
                List<Integer> list = map.remove(rows.get(position).get(3));
                if (list != null) {

                    for (int i = 0; i < list.size(); i++) {//对应警报消息内容

                        Intent alarmIntent = new Intent(context, CallAlarm.class);

                        // An intent to the same receiver with the same request code gives a
                        // PendingIntent that matches the scheduled one, which is what cancel needs
                        // to find it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, list.get(i), alarmIntent, 0);

                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        alarmManager.cancel(pendingIntent);
                        Log.i("-", list + "");
                    }
                }
                ////////写入数据库
                recordStore = new NoteStore(context);
                ContentValues values = new ContentValues();
                values.put("flag", "false");
                recordStore.update(values, rows.get(position).get(3));
                rows = recordStore.getAllNotes();  //重新加载
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Item 长按事件显示删除Dialog
     */
    class DeleteLongClickListener implements View.OnLongClickListener {
        private int position;

        public DeleteLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            showDeleteDialog();
            // Returning true consumes the long press, so the item click does not also run
            // when the finger lifts.
            return true;
        }

        private void showDeleteDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("警告!");
            builder.setMessage("您确定要删除吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Reads the record id and drops its map entry before rows.remove shifts the
                    // later rows down one place.
                    List<Integer> list = map.remove(rows.get(position).get(3));

                    recordStore = new NoteStore(activity);
                    recordStore.deleteNote(rows.get(position).get(3));//根据id删除数据
                    // Edits the current rows list in place, whereas the switch path reloads it
                    // from the database.
                    rows.remove(position);
                    notifyDataSetChanged();

                    // Alarms are cancelled only for records present in the map; a row without an
                    // entry has no codes to cancel here.
                    if (list != null) {
                        Intent alarmIntent = null;
                        PendingIntent pendingIntent = null;
                        AlarmManager alarmManager = null;
                        for (int i = 0; i < list.size(); i++) {

                            alarmIntent = new Intent(activity, CallAlarm.class);

                            pendingIntent = PendingIntent.getBroadcast(activity, list.get(i),
                                    alarmIntent, 0);

                            alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                            alarmManager.cancel(pendingIntent);
                        }
                    }

                }
            });
            // A null listener makes the cancel button simply close the dialog.
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
    }

}

/*
 * Lists appointment names loaded from the server and opens a FragmentFeedbackDetails pane for the
 * selected one in the right-hand container. The list is fetched on a background thread, parsed
 * into allItems and copied into displayItems. The handler then rebuilds the names and opens the
 * first record on what 1, or reports a network error on what 2. filterItems narrows displayItems
 * to the records that match a room, city and hospital, then takes the same handler path. Each
 * click first saves the input of the current details pane, then shows the pane for the clicked
 * position, tagged with that position.
 */
package com.example.xx.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.FeedbackActivity;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;
import com.example.xx.prefs.ApiUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;

public class FragmentFeedbacklist extends Fragment {
    /**
     * Every record from the last successful load; filterItems searches this list, not
     * displayItems.
     */
    private List<Map<String, String>> allItems = null;
    /**
     * The records behind the rows; row i shows displayItems.get(i), and i becomes the fragment tag
     * for its pane.
     */
    private List<Map<String, String>> displayItems = null;
    private ArrayList<Map<String, String>> filteredItems;
    private String city;
    private String hospital;
    private String room;
    public static FragmentFeedbacklist instance;
    /**
     * The names the ArrayAdapter shows, rebuilt from displayItems in the handler.
     */
    private ArrayList<String> list;
    private ArrayAdapter<String> adapter;
    private String count;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //通知数据绑定
            if (msg.what == 1) {

                // With no records nothing is redrawn and no pane is opened.
                if (displayItems.size() != 0) {

                    list.clear();
                    for (int i = 0; i < displayItems.size(); i++) {
                        list.add(i, displayItems.get(i).get("name"));
                    }

                    adapter.notifyDataSetChanged();
                    // The first record opens automatically, tagged "0" and with no count argument.
                    FragmentFeedbackDetails fFeedbackDetails = new FragmentFeedbackDetails();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data",
                            (Serializable) displayItems.get(0));
                    bundle.putInt("position", 0);
                    fFeedbackDetails.setArguments(bundle);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack(null);
                    ft.add(R.id.fragmentright, fFeedbackDetails, "" + 0);
                    // commitAllowingStateLoss lets the transaction run even if the activity state
                    // was already saved by the time the response arrives.
                    ft.commitAllowingStateLoss();
                }

            }
            else if(msg.what==2){

                // Skips the toast when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The network call runs off the main thread, and results come back through the handler.
     */
    private void loadFeedbackList() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String response = EntityUtils.toString(HttpExecutor.execute(0,

                                    ApiUrls.wifiGetUrl("app-yuyue"),
                            null));
                    displayItems.clear();
                    // allItems is replaced by the parsed list, and displayItems gets its rows
                    // copied in, so later filtering of displayItems leaves allItems intact.
                    allItems = ResponseParser.parseConfirmedAppointments(response);
                    displayItems.addAll(allItems);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * places[0] is the room, places[1] the city and places[2] the hospital, and a record is kept
     * only if all three are equal to its values. Each match is inserted at index 0, so matches
     * come out in reverse order. Example: matches at indexes 2 and 5 of allItems give the record
     * from 5 first, then the one from 2.
     */
    public void filterItems(String places[]) {
        filteredItems.clear();
        for (int i = 0; i < allItems.size(); i++) {
            city = allItems.get(i).get("city");
            hospital = allItems.get(i).get("hospital");
            room = allItems.get(i).get("room");
            if (city.equals(places[1]) && hospital.equals(places[2])
                    && room.equals(places[0])) {
                filteredItems.add(0, allItems.get(i));
            }
        }
        if (filteredItems.size() != 0) {
            displayItems.clear();
            displayItems.addAll(filteredItems);
            handler.sendEmptyMessage(1);
        } else {
            // With no match, the shown rows stay as they were.
            Toast.makeText(getActivity(), "您搜索的内容为空！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        // 存储从网络获取的所有数据
        allItems = new ArrayList<Map<String, String>>();
        // 存储当前显示的数据
        displayItems = new ArrayList<Map<String, String>>();
        // 存储筛选结果
        filteredItems = new ArrayList<Map<String, String>>();
        // 列表绑定数据
        list = new ArrayList<String>();
        // The load starts before the view is inflated; list already exists because the handler
        // fills it.
        loadFeedbackList();

        View view = inflater.inflate(R.layout.fragment_feedback_lsit,
                container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView1);
        adapter = new ArrayAdapter<String>(getActivity(),R.layout.framentfeedback_textview,R.id.framentfeedback_tv,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FeedbackItemClickListener());

        return view;
    }

    /**
     * Clicks need FragmentFeedbackDetails.instance to be set, and it is set when the first details
     * pane, opened automatically after loading, creates its view.
     */
    class FeedbackItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Saves the answers of the pane that instance points to before another pane is shown.
            FragmentFeedbackDetails.instance.collectInput();
            TextView tv = (TextView) view.findViewById(R.id.framentfeedback_tv);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment cFragment = fm.findFragmentByTag("" + position);

            try {

                // Any exception in this lookup leaves count empty.
                count = FeedbackActivity.map.get(position);
            } catch (Exception e) {
                count = "";
            }
            // An existing pane for this position that still shows the clicked item is removed and
            // added again in the right container under the same tag rather than being rebuilt.
            if (cFragment != null && cFragment.getArguments() != null
                    && displayItems.get(position).equals(cFragment.getArguments().getSerializable("data"))) {
                ft.remove(cFragment);
                ft.add(R.id.fragmentright, cFragment, "" + position);
            } else {
                FragmentFeedbackDetails fFeedbackDetails = new FragmentFeedbackDetails();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",
                        (Serializable) displayItems.get(position));
                bundle.putInt("position", position);
                bundle.putString("count", count);
                fFeedbackDetails.setArguments(bundle);
                ft.addToBackStack(null);
                ft.add(R.id.fragmentright, fFeedbackDetails, "" + position);
            }

            ft.commitAllowingStateLoss();

        }

    }
}

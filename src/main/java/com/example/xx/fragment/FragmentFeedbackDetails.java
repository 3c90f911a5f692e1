/*
 * Shows one feedback record passed in its arguments, with its name and date range, a count field
 * and two radio groups for the user's answers. The newest pane is kept in the static instance
 * field, so the list screen can call collectInput on it before switching records. collectInput
 * copies the answers into the record map and into FeedbackActivity's list.
 */
package com.example.xx.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.activity.FeedbackActivity;

import java.util.List;
import java.util.Map;

public class FragmentFeedbackDetails extends Fragment {
    private View view;
    private EditText countInput;
    /**
     * The record map from the "data" argument; collectInput writes the user's answers into this
     * same object.
     */
    private Map item;
    private String count;
    int position;
    private boolean backPressed = false;
    private RadioGroup bodyGroup;
    private RadioGroup nurseGroup;

    private void setView(View view) {
        countInput = (EditText) view.findViewById(R.id.fragment_details_count);
        TextView name = (TextView) view.findViewById(R.id.fragment_details_name);
        TextView time = (TextView) view.findViewById(R.id.fragment_details_time);
        bodyGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        nurseGroup = (RadioGroup) view.findViewById(R.id.radioGroup2);
        // Both times must have at least ten characters; only the first ten of each are kept,
        // joined with a tilde.
        String s = item.get("startTime").toString().substring(0, 10) + "~"
                + item.get("finishTime").toString().substring(0, 10);
        name.setText(item.get("name").toString());
        time.setText(s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static FragmentFeedbackDetails instance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feedback_details, container,
                false);
        // Set before the arguments are read, and replaced by each newly created details pane.
        instance = this;

        Bundle bundle = this.getArguments();
        item = (Map) bundle.getSerializable("data");
        position = bundle.getInt("position");
        // Can be null, because the first pane opened after loading gets no "count" argument.
        count = bundle.getString("count");

        setView(view);
        countInput.setText(count);

        return view;
    }

    /**
     * Once the count field is filled, this copies it and the checked body and nurse texts into the
     * item map, and adds the item to the records that FeedbackActivity uploads. Any exception, such
     * as one raised when nothing is checked, is ignored.
     */
    public void collectInput() {

        String count = countInput.getText().toString();
       try {
            if (!count.equals("")) {

                int s = bodyGroup.getCheckedRadioButtonId();
                RadioButton body=(RadioButton)view.findViewById(bodyGroup.getCheckedRadioButtonId());

                RadioButton nurse=(RadioButton)view.findViewById(nurseGroup.getCheckedRadioButtonId());

                // Both texts are read before any put, so if either group has nothing checked the
                // item map is left unchanged.
                String nurse1=nurse.getText().toString();
                String body1=body.getText().toString();
                item.put("body", body1);
                item.put("nurse", nurse1);
                item.put("count", count);
                List<Map<String, String>> records = ((FeedbackActivity) getActivity()).list;
                // contains compares maps by content, so an item already in the list is not added
                // twice, including this same map after its update.
                if (!records.contains(item)) records.add(item);






            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns true on the first call and false on every later call, so only the first back press
     * is reported as handled.
     */
    public boolean onBackPressed() {
        if (!backPressed) {
            backPressed = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}

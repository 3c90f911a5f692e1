/*
 * Agreement screen: the agree button stays disabled until the checkbox is ticked, and pressing it
 * opens RuzhuActivity. A separate text link opens RuzhuLvActivity, and the back arrow closes the
 * screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;

public class XieyiActivity extends Activity {

    private ImageView backButton;
    private Button agreeButton = null;
    private TextView titleText = null;
    private TextView protocolLink;
    private CheckBox agreeCheckBox = null;

    private void setupListeners() {
        protocolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XieyiActivity.this, RuzhuLvActivity.class);
                startActivity(intent);
            }
        });

        // Only reachable while enabled, and checkListener enables it only while the box is ticked.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XieyiActivity.this, RuzhuActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Tracks the box's state on each user click, enabling the agree button only while it is
     * ticked.
     */
    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (agreeCheckBox.isChecked()) {
                agreeButton.setEnabled(true);
            } else {
                agreeButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_xieyi);

        // Set up click listeners for back button
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Initialize views
        agreeButton = (Button) findViewById(R.id.btn1);
        titleText = (TextView) findViewById(R.id.tv);
        protocolLink = (TextView) findViewById(R.id.textView2);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);

        // checkListener is a click listener, so the setChecked(false) below does not trigger it.
        // That is why the button is disabled directly to match the unticked box.
        agreeCheckBox.setOnClickListener(checkListener);
        agreeCheckBox.setChecked(false);
        agreeButton.setEnabled(false);

        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.xieyi, menu);
        return true;
    }

}

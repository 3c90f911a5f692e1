/*
 * Detail screen for one ShopItem passed in the "details" extra, titled with the "name" extra.
 * onCreate renders four of the item's fields as HTML into text views. It also loads the item's
 * image through a Volley ImageLoader backed by a BitmapCache. The back icon and the back key both
 * close the screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.entity.ShopItem;
import com.example.xx.util.BitmapCache;

public class AutognosistActivity extends Activity {
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView descriptionView;
    private TextView summaryView;
    private TextView reasonView;
    private TextView treatmentView;
    private ImageView backView;
    private RelativeLayout contentLayout;
    private TextView hintView1;
    private TextView hintView2;
    private TextView hintView3;
    private TextView hintView4;
    private String name;
    private NetworkImageView networkImage;
    private RequestQueue mRequestQueue;// 请求队列
    private ImageLoader mImageLoader;// 图片加载器
    private ShopItem details;
    private ShopItem entity;

    /**
     * Applies one visibility value to all four section labels.
     */
    private void setHintVisibility(int value) {
        hintView1.setVisibility(value);
        hintView2.setVisibility(value);
        hintView3.setVisibility(value);
        hintView4.setVisibility(value);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.textView3);
        descriptionView = (TextView) findViewById(R.id.textView4);
        summaryView = (TextView) findViewById(R.id.textView5);
        // Lets the summary and reason views scroll their text inside their fixed bounds.
        summaryView.setMovementMethod(ScrollingMovementMethod.getInstance());
        reasonView = (TextView) findViewById(R.id.textView6);
        reasonView.setMovementMethod(ScrollingMovementMethod.getInstance());
        treatmentView = (TextView) findViewById(R.id.textView7);
        backView = (ImageView) findViewById(R.id.iv_back);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        hintView1 = (TextView) findViewById(R.id.textView2);
        hintView2 = (TextView) findViewById(R.id.TextView01);
        hintView3 = (TextView) findViewById(R.id.TextView02);
        hintView4 = (TextView) findViewById(R.id.TextView03);
        networkImage = (NetworkImageView) findViewById(R.id.imageView1);
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setHintVisibility(View.VISIBLE);
                summaryView.setText(Html.fromHtml(entity.getSubtitle()));
                descriptionView.setText(Html.fromHtml(entity.getDescription()));
                reasonView.setText(Html.fromHtml(entity.getTag()));
                treatmentView.setText(Html
                        .fromHtml(entity.getTitle()));
                progressBar.setVisibility(View.INVISIBLE);
            }
        };

    };

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as it does here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_autognosist);
        initViews();
        // Built on the application context so the queue does not keep a reference to this
        // activity.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        // details must be present; every field below is read from it with no null check.
        details = (ShopItem) intent.getSerializableExtra("details");
        titleView.setText(name);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Field-to-view mapping: subtitle goes to the summary, description to the description, tag
        // to the reason, and title to the treatment view. Html.fromHtml turns markup in the fields
        // into styled text.
        summaryView.setText(Html.fromHtml(details.getSubtitle()));
        descriptionView.setText(Html.fromHtml(details.getDescription()));
        reasonView.setText(Html.fromHtml(details.getTag()));
        treatmentView.setText(Html.fromHtml(details.getTitle()));
        // The image path is appended to the fixed prefix with "_210x140" added after it. For
        // example, an img of "/a.jpg" becomes prefix + "/a.jpg_210x140".
        String url = "http://tnfs.tngou.net/image"
                + details.getImg() + "_210x140";
        // NetworkImageView fetches the image through mImageLoader, which looks in BitmapCache
        // first.
        networkImage.setImageUrl(url, mImageLoader);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.autognosist, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}

/*
 * Shows one news item from the extras of the launching intent: a title, a list of paragraphs and a
 * list of image URLs. onCreate reads the extras first, then binds the views and the back button.
 * buildContent joins the paragraphs into one indented text. The first image URL is loaded into a
 * NetworkImageView through a Volley ImageLoader backed by BitmapCache, and tapping the back image
 * finishes the activity.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.util.BitmapCache;

import java.util.ArrayList;

/**
 * 此界面实现新闻内容界面，标题，内容，图片
 */
public class XinwenActivity extends Activity
{
	private ImageView                backButton;
	private TextView                 titleText, contentText;

	private String                   title, imageUrl;
	/**
	 * Accumulator that buildContent appends to. It starts empty, so the first call yields just the
	 * joined paragraphs.
	 */
	String                           text = "";
	private ArrayList<String>        list, imageUrls;
	private NetworkImageView         newsImage;
	private ImageLoader              mImageLoader;
	
	/**
	 * 实例化控件
	 */
	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.textView1);
		contentText = (TextView) findViewById(R.id.textView3);
		backButton = (ImageView) findViewById(R.id.iv_back);
		newsImage = (NetworkImageView) findViewById(R.id.imageView1);

	}

	private void setListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 内容显示
	 * 
	 * @return 显示内容段落
	 */
	private String buildContent()
	{
		// Every paragraph gets an eight-space indent, and paragraphs after the first are preceded
		// by a blank line; for example ["A","B"] gives "        A\n\n        B". An empty list
		// returns text unchanged.
		for (int i = 0; i < list.size(); i++)
		{
			if (i == 0)
			{
				text += "        " + list.get(i);
			}
			else
			{
				text += "\n\n        " + list.get(i);
			}
		}
		return text;
	}
	
	/**
	 * 绘制界面
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xinwen);

		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		list = bundle.getStringArrayList("list");
		imageUrls = bundle.getStringArrayList("img");
		// Only the first image URL is shown, so the "img" list must hold at least one entry or
		// get(0) throws.
		imageUrl = imageUrls.get(0);

		initViews();
		setListeners();
		// The two leading newlines push the title down inside its TextView.
		titleText.setText("\n\n" + title);
		text = buildContent();
		contentText.setText(text);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// The default and error images are both R.drawable.news, so the same placeholder shows
		// while loading and when loading fails.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// 设置图片 默认图片
		newsImage.setDefaultImageResId(R.drawable.news);
		// 图片 错误时 图片
		newsImage.setErrorImageResId(R.drawable.news);
		// 设置url
		newsImage.setImageUrl(imageUrl, mImageLoader);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xinwen, menu);
		return true;
	}
}

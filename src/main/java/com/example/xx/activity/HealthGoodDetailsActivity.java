/*
 * Shows one product's name, discount and introduction, all passed as intent extras, together with
 * a tap-to-call link for the current store's phone. The product image comes either from a bundled
 * drawable or from a URL download. onCreate reads the extras before calling init, because init
 * copies name, discount and intro into the views. The download runs on a worker thread that stores
 * the bitmap in a field and posts message 1; the handler then sets that bitmap on the main thread.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;

import java.io.InputStream;
import java.net.URL;

public class HealthGoodDetailsActivity extends Activity {
	private static ImageView detailImage;
	private TextView nameView;
	private TextView discountView;
	private TextView introView;
	private static String imageUrl;				//图片地址
	private String name;
	private String discount;
	private String intro;
	private Bitmap bitmap;						//图片bitmap
	private TextView phoneView;
	private ImageView backButton;
	
	private void init(){
		detailImage = (ImageView)findViewById(R.id.imageView1);
		nameView = (TextView)findViewById(R.id.textView2);
		discountView = (TextView)findViewById(R.id.textView3);
		introView = (TextView)findViewById(R.id.textView5);
		phoneView = (TextView)findViewById(R.id.text_phone);
		phoneView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses ACTION_CALL with MainActivity.storeTel, which places the call directly
				// rather than opening the dialer, and this needs the call-phone permission.
				Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+MainActivity.storeTel));  
				startActivity(it); 
			}
		});
		
		nameView.setText(name);
		discountView.setText(discount);
		introView.setText(intro);
	}
	
	/**
	 * Only what == 1 is handled. It is sent after the worker has assigned bitmap, so the field is
	 * set before it is read here.
	 */
	Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what==1) {
				detailImage.setImageBitmap(bitmap);
			}
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //没有标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddetails);
		backButton = (ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The extras must be present. name must also be non-null, because it is compared against
		// fixed strings below.
		Bundle extras = getIntent().getExtras();  
		imageUrl = extras.getString("imageKey");  
		name = extras.getString("name");
		discount = extras.getString("discount");
		intro = extras.getString("intro");
		
		init();
		Thread imageThread = new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(imageUrl);
					InputStream inStream = url.openStream();
					bitmap = BitmapFactory.decodeStream(inStream);
					// The message is posted before the stream is closed. Any failure in building
					// the URL, opening it or decoding it is only printed, and the image stays
					// empty.
					messageHandler.sendEmptyMessage(1);
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Two specific product names use bundled drawables and skip the download. The thread is
		// built in every case but started only in the else branch.
		if (name.equals("3M 口罩 KN90 防颗粒物呼吸器 有呼气阀 3只/包 9001V")) {
			detailImage.setImageResource(R.drawable.kouzhao);
		}else if (name.equals("云麦好轻mini 智能体脂秤")) {
			detailImage.setImageResource(R.drawable.cheng);
		}else {
			imageThread.start();
		}
		

	}

}

/*
 * Splash screen that shows a launch advertisement and then moves to the main screen. onCreate
 * reads the stored user id from the "gars" preferences, storing "465" first if none is saved. It
 * then starts a background thread that asks the backend for an image URL built from that id. When
 * the URL arrives, the thread posts message 1 to the handler, which loads the image into the
 * layout on the main thread. Separately, a Timer opens MainActivity and finishes this screen 2000
 * ms after onCreate, whether or not the fetch has finished.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalin.R;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

//开机动画 广告页面
public class Advertisementactivity extends Activity {
	private Intent intent; // 页面跳转
	private Timer timer; // 计时器
	private TimerTask exitTask; // 计时任务触发
	private ImageView image;
	private String imgUrl;
	private RelativeLayout adLayout;
	private String userId;

	public String getId() {
		SharedPreferences preferences = getSharedPreferences("gars",
				MODE_PRIVATE);
		// The default is "", so an empty result means no id has been saved yet.
		userId = preferences.getString("Id", "");
		return userId;
	}

	public void setId(String id) {
		SharedPreferences preferences = getSharedPreferences("gars",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Id", id);
		// commit writes synchronously, so a following getId already sees the new value.
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		adLayout = (RelativeLayout) findViewById(R.id.rlayout);
		BitmapUtilsHolder.init(this, R.drawable.welcomebg);
		userId = getId();

		// A first launch stores the fallback id so that later launches send the same id.
		if (userId.equals("")) {
			userId = "465";
			setId(userId);
		}
		image = (ImageView) findViewById(R.id.adver);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpEntity entity = HttpExecutor
							.execute(
									0,
									"http://www.backend.example/yijianbao/launch/index.php?id="
											+ userId, null);
					String content = EntityUtils.toString(entity);
					imgUrl = ResponseParser.parseImg(content);
					// Views may only be touched on the main thread, so the parsed URL goes into a
					// field and this message tells the handler to use it. If the request or
					// parsing throws, no message is sent and the placeholder stays.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		intent = new Intent(this, MainActivity.class); // 这里指需要跳转的程序
		timer = new Timer();
		exitTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, not the main thread.
				startActivity(intent); // 执行任务时跳转
				finish();
			}
		};
		timer.schedule(exitTask, 2000); // 设置进入页面的时间2000代表2秒
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// On message 1, hides the placeholder ImageView and lets BitmapUtils load imgUrl into
			// adLayout.
			if (msg.what == 1) {
				image.setVisibility(View.GONE);
				Log.i("TAG", "IMAGuRL=" + imgUrl);
				BitmapUtilsHolder.getBitmapUtils().display(adLayout, imgUrl);
			}
		};

	};
}

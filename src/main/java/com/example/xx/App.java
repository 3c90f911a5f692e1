/*
 * Sets up the application's third-party services once per process start. In order, it configures
 * the image loader, requests push tokens from two vendors, starts Rong IM only in the main or
 * io.rong.push process, starts the log collector, and configures the Umeng push agent. The agent's
 * registration callback saves the device token to preferences. Its click handler opens
 * MainActivity, reusing the runtime class of a live instance when there is one. The message
 * handler returns the default notification.
 */
package com.example.xx;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.example.xx.activity.MainActivity;
import com.example.xx.prefs.PrefsHelper;
import com.huawei.android.pushagent.api.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qihoo.linker.logcollector.LogCollector;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.rong.imkit.RongIM;
import io.rong.push.RongPushClient;
import io.rong.push.common.RongException;

public class App extends Application {

	private PushAgent pushAgent;

	/**
	 * 获取当前进程的名称
	 * 
	 * @param context
	 * @return 进程名称
	 */
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can load afterwards.
		MultiDex.install(this);// 解决5.0以下版本64K问题
	}

	public void setPushAgent(PushAgent pushAgent) {
		this.pushAgent = pushAgent;
	}

	public PushAgent getPushAgent() {
		return pushAgent;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化图片加载对象
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this).build();
		// The loader uses default settings and must be initialised before any
		// ImageLoader.getInstance() use elsewhere.
		ImageLoader.getInstance().init(configuration);
		// 华为推送
		PushManager.requestToken(getApplicationContext());
		// 小米推送
		RongPushClient.registerMiPush(this, "YOUR_MIPUSH_APP_ID",
				"YOUR_MIPUSH_APP_KEY");// xiaomi
		// 注册华为推送
		RongPushClient.registerHWPush(this);
		// 只在主进程或融云推送进程中初始化
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))
				|| "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
			RongIM.init(this);
			// 检查融云推送的Manifest配置
			try {
				// A manifest problem is only printed and logged, so startup continues without it.
				RongPushClient.checkManifest(getApplicationContext());
			} catch (RongException e) {
				e.printStackTrace();
				Log.i("TAG", ".....APP");
			}

		}
		
		// 奇虎日志上传
		com.qihoo.linker.logcollector.model.ParamStore params = new com.qihoo.linker.logcollector.model.ParamStore();
		params.add("key1", "value1");
		params.add("key2", "value2");
		params.add("key3", "value3");
		LogCollector.setDebugMode(true);
		LogCollector
				.initialize(
						getApplicationContext(),
						"http://collector.example:8080/cgi/owifi-insert.php?token=YOUR_TOKEN&key=app-error",
						params);

		/** 友盟推送 **/
		pushAgent = PushAgent.getInstance(this);
		this.setPushAgent(pushAgent);

		// 设置通知不弹出
		pushAgent.setNotificationPlaySound(0);
		pushAgent.setNotificationPlayLights(0);
		pushAgent.setNotificationPlayVibrate(0);

		// Registration reports its result asynchronously through this callback.
		pushAgent.register(new IUmengRegisterCallback() {
			/**
			 * 注册失败
			 */
			@Override
			public void onFailure(String s, String string) {
				Log.i("TAG", ".....onFailure");
			};

			/**
			 * 返回友盟给设备分配的device_token
			 */
			@Override
			public void onSuccess(String deviceToken) {
				// The token is stored under "device_token" for later reads through PrefsHelper.
				PrefsHelper.saveGarsString(getApplicationContext(), "device_token",
						deviceToken);
				Log.i("TAG", ".....token=" + deviceToken);
			};
		});
		// 处理友盟通知点击事件
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

			/**
			 * 点击自定义通知时启动MainActivity
			 * */
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				if (MainActivity.instance != null) {
					Log.i("TAG", "if");
					Intent intent = new Intent(context, MainActivity.instance
							.getClass());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Log.i("TAG", "else");
					Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				Log.i("!!!!!!", "yumeng..........");

				super.dealWithCustomAction(context, msg);
			}
		};

		// 使用自定义的NotificationHandler
		pushAgent.setNotificationClickHandler(notificationClickHandler);
		// 后台得到消息时做的处理
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Log.i("TAG", "...getNotification");
				if (MainActivity.instance != null) {
					if (MainActivity.instance.hospitalFragment != null) {
					}
				}
				return super.getNotification(context, msg);
			}
		};
		// This handler and the click handler apply to messages received after they are set.
		pushAgent.setMessageHandler(messageHandler);
	}
}

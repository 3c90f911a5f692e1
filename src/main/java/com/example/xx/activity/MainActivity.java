/*
 * Runs the app's main screen. It has a bottom tab bar that swaps fragments inside the container
 * R.id.F1, a map view that feeds the device location into static fields, and worker threads that
 * load the store, award daily points, check for updates and sign in to chat. onCreate reads the
 * cached login and store values from the "gars" preferences. It then either shows the main
 * fragment at once (store type "10") or runs StoreInfoTask, whose result reaches onStoreSelected
 * and showMainFragment on the UI thread. Worker threads never touch views; they post "what" codes
 * to the handler, which shows dialogs and toasts and chains further calls, with code 6 starting
 * the daily score and update check. Every tab switch calls hideAllFragements first so that only
 * one fragment stays visible, and many public static fields share state with other screens.
 */
package com.example.xx.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.entity.ShopInfo;
import com.example.xx.entity.VersionInfo;
import com.example.xx.fragment.FragmentExamination;
import com.example.xx.fragment.FragmentFaxian;
import com.example.xx.fragment.FragmentFitness;
import com.example.xx.fragment.FragmentHospital;
import com.example.xx.fragment.FragmentMuYingHuiSuo;
import com.example.xx.fragment.FragmentPeiHu;
import com.example.xx.fragment.FragmentPension;
import com.example.xx.fragment.FragmentScoket;
import com.example.xx.fragment.Fragmentnetwork;
import com.example.xx.fragment.Fragmentshouye;
import com.example.xx.fragment.Fragmentshouyehospital;
import com.example.xx.fragment.MedicationsFragment;
import com.example.xx.fragment.NullFragment;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;
import com.example.xx.util.SharedPrefsHelper;
import com.umeng.socialize.utils.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends FragmentActivity implements
		AMapLocationListener, LocationSource,
		XiuGaiYaoDianActivity.ListRefresher{
	/**
	 * Taken once from mapView in onCreate; this activity is set as its location source, so the map
	 * drives activate and deactivate.
	 */
	private AMap aMap;
	private UpdateDialog customDialog;// 自定义弹窗口
	/**
	 * Written by the checkUpdate worker thread before it sends message 1, and read by the dialog's
	 * confirm button to pick the update mode, so it is set whenever that dialog can appear.
	 */
	private VersionInfo updateInfo;
	/**
	 * Public because onActivityResult checks it to return to the first tab after a fragment
	 * rebuild.
	 */
	public RadioButton storeRadio;
	/**
	 * True only between a result code 2 or 4 in onActivityResult and the next restoreFragment
	 * call. While it is true, restoreFragment keeps the car preferences; restoreFragment always
	 * resets it to false.
	 */
	private boolean returnedFromSetup = false;
	/** 定位类 */
	private LocationManagerProxy locationManager;
	private RequestQueue mRequestQueue;
	private RadioButton socketRadio;
	private RadioButton yumengRadio;
	/**
	 * One cached instance per tab or store type. Each stays null until first shown; after that,
	 * tab switches hide and show the same instance instead of adding a new one, and
	 * onAttachFragment fills some of these fields when fragments are re-attached.
	 */
	private FragmentPension pensionFragment;
	public FragmentScoket socketFragment;
	public FragmentPeiHu peiHuFragment;
	private NullFragment nullFragment;
	/**
	 * Placeholder for the chat tab when the store type is "-1"; nullFragment is the one shown when
	 * no phone is stored.
	 */
	private NullFragment secondNullFragment;
	public Fragmentshouye homeFragment;
	private Fragmentnetwork networkFragment;
	private FragmentMuYingHuiSuo muYingFragment;
	private FragmentExamination examinationFragment;
	private FragmentFitness fitnessFragment;
	private RadioGroup tabGroup;
	public FragmentHospital hospitalFragment;
	private FragmentFaxian discoveryFragment;
	public MedicationsFragment medicationsFragment;
	public static List<Object> list = new ArrayList<Object>();
	/** 当前位置信息 */
	private AMapLocation lastLocation;
	/** 门店类型 */
	public static String type;
	/** 手机号 */
	public static String phone;
	/** 验证码 */
	public String verifyCode;
	/** 城市名称 */
	public static String currentCity = "";
	/**
	 * Set only on the first location fix after onCreate resets firstLocate, together with
	 * currentCity; later fixes never change it here.
	 */
	public static String startCity = "";
	private String s;
	/** 纬度 */
	public static String x;
	/** 经度 */
	public static String y;
	/**
	 * 首次定位激活
	 */
	public static boolean firstLocate = true;
	/** 用户类型 */
	public static String userType;
	/** 门店 ID */
	public static String userId = "";
	/**
	 * Phone of the selected store; onStoreSelected sets it, and refresh replaces it when the
	 * store-edit screen reports a change.
	 */
	public static String storeTel;
	/**
	 * Set to this activity in onCreate so that the store-edit screen can call refresh through a
	 * static reference.
	 */
	public static XiuGaiYaoDianActivity.ListRefresher storeListener;
	/**
	 * The most recently created MainActivity, set in onCreate; the chat thread and its
	 * notification listener use it as their Context.
	 */
	public static MainActivity instance = null;
	/** 切换到医院页时的标记 */
	public static String pendingTab = "";
	/**
	 * Becomes 1 once the update dialog is built. Message 6 starts checkUpdate only while this is
	 * still 0, so later store reloads do not ask again. Being static, it keeps its value as long
	 * as the process lives.
	 */
	public static int dialogShown = 0;
	/** 定位 */
	OnLocationChangedListener locationListener;
	/**
	 * Download address from the server's update info; it is set together with note before message
	 * 1 is sent.
	 */
	private String url;
	/**
	 * Its lifecycle is forwarded only from onCreate and onDestroy.
	 */
	MapView mapView;
	private ProgressBar progressBar;

	/**
	 * The latest fix as text, rewritten on every location change. These are separate from x and y,
	 * which come from preferences and the store record.
	 */
	public static String latitude;
	public static String longitude;
	/**
	 * Message 1 shows the update dialog only when this is "1". Any other value suppresses that
	 * single prompt and puts the value back to "1"; onBackPressed also sets it to "1".
	 */
	public static String updateState = "1";
	/**
	 * The launching intent's "key" extra, defaulting to "A". The value "push" opens chat, "yumeng"
	 * opens the hospital tab, and anything else leads to the home branch.
	 */
	public static String push = "";
	private String note;
	private ProgressDialog progressDialog;
	/**
	 * Kept as a field so that the download thread's catch block can close the stream after a
	 * failure.
	 */
	private FileOutputStream apkOutput = null;
	/**
	 * Network state recorded when the chat fragment was last created. If it was false, the next
	 * press on the chat tab builds a new chat fragment instead of showing the old one.
	 */
	private boolean socketConnected = true;
	/**
	 * Created on the main thread, so every message a worker thread sends here is handled on the UI
	 * thread. Codes: 1 update prompt, 2 score response, 3 and 4 delete-result toasts, 5 download
	 * failure, 6 store lookup finished, 7 nothing; any other code copies s into userType.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {

				Toast.makeText(getApplicationContext(), "删除失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {

				Toast.makeText(getApplicationContext(), "删除成功！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				// updateState 为 "1" 时弹出更新对话框
				if (updateState.equals("1")) {
					// Set before the dialog is built so that a later message 6 does not start
					// another update check.
					dialogShown = 1;
					customDialog = new UpdateDialog(MainActivity.this,
							R.style.dialog);
					customDialog.setCanceledOnTouchOutside(true);
					View view = customDialog.getCustomView();
					final TextView tv = (TextView) view
							.findViewById(R.id.TextView01);
					// note comes from the server's update info, set by checkUpdate just before it
					// sent message 1.
					tv.setText(note);
					customDialog.show();
					Button can = (Button) view.findViewById(R.id.cancel);
					can.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
					Button ens = (Button) view.findViewById(R.id.ensure);
					ens.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The check covers every mode. When storage is not mounted, only a
							// toast appears and the dialog stays open.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// The mode comes from the server: "apk" downloads and installs
								// inside the app, "internet" opens a fixed download page in a
								// viewer, and "other" only tells the user to update elsewhere. An
								// unknown mode just closes the dialog.
								String mode = updateInfo.getUpdateMode();

								if (mode.equals("apk")) {
									downloadApk(url);
								} else if (mode.equals("internet")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setData(Uri
											.parse("http://www.healthapp.example/yijianbao/HealthManager.apk"));
									startActivity(intent);
								} else if (mode.equals("other")) {
									Toast.makeText(
											MainActivity.this,
											"更新错误，请进入应用宝进行版本更新！",
											Toast.LENGTH_SHORT).show();
								}
								customDialog.dismiss();
							} else {
								Toast.makeText(MainActivity.this, "SD卡不可用，请插入SD卡",
										Toast.LENGTH_SHORT).show();
							}

						}
					});
				} else {
					// A value other than "1" suppresses only this one prompt and re-arms the next
					// one.
					updateState = "1";
				}

			} else if (msg.what == 2) {
				// The body that submitDailyScore's thread fetched; addScore parses it and posts
				// the raised score, and any parse failure is only logged.
				String info0 = msg.getData().getString("res1");
				try {
					addScore(info0);
				} catch (Exception e1) {

					e1.printStackTrace();
				}

			} else if (msg.what == 5) {
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(), "更新失败！",
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 6) {

				// An empty phone means no login, so no daily score is fetched; the update check
				// below still runs.
				if (phone.length() != 0) {
					submitDailyScore();
					refreshPlaceholder();
				}
				if (dialogShown == 0) {
					checkUpdate();
				}

			} else if (msg.what == 7) {

			} else {
				userType = s;
			}

		}
	};

	/**
	 * Called from the download thread. Posting to the handler moves the dialog cancel and the
	 * install step onto the UI thread.
	 */
	void onDownloadFinished() {
		handler.post(new Runnable() {
			public void run() {

				progressDialog.cancel();

				update();
			}
		});
	}
// 下载
	private void downloadApk(final String downloadURL) {
		// The dialog is built here on the UI thread; the worker thread below only sets its max and
		// progress.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgress(0);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(downloadURL);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The bar's max is the declared content length cast to int. Progress counts
					// the bytes actually written, so a 10,000-byte body ends at 10000/10000 after
					// the last read.
					int length = (int) entity.getContentLength();
					progressDialog.setMax(length);
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"Health Manager.apk");
						apkOutput = new FileOutputStream(file);
						// With a 32-byte buffer, every read of up to 32 bytes causes one write and
						// one progress update. A 10,000-byte file takes 313 loop passes (312 full
						// reads plus one of 16 bytes).
						byte[] buf = new byte[32];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							apkOutput.write(buf, 0, ch);
							count += ch;
							progressDialog.setProgress(count);
						}
					}
					apkOutput.flush();
					is.close();

					if (apkOutput != null)
						apkOutput.close();
					// Reached only after the whole body has been copied and the stream closed, so
					// install sees the finished file.
					onDownloadFinished();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (apkOutput != null)
							apkOutput.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// Any failure in the request or the copy ends here and is reported as code 5,
					// which cancels the progress dialog.
					handler.sendEmptyMessage(5);
				}
			}
		}.start();

	}

	/**
	 * Resets the configuration to defaults each time the resources are
	 * accessed
	 */
	@Override
	public Resources getResources() {
		// setToDefaults sets fontScale to 1, so text size stays fixed whatever the system font
		// setting is, on every resource access.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public void deactivate() {

		// The listener is dropped first so that no late fix reaches the map. The proxy is then
		// torn down and nulled so that the next activate builds a new one.
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	/**
	 * XiuGaiYaoDianActivity修改门店后更新门店电话
	 */
	@Override
	public void refresh(List<Map<String, String>> list1) {
		// Only the first row's "tel" is read; an empty list throws IndexOutOfBoundsException out
		// of this method.
		storeTel = list1.get(0).get("tel");
	}

	public void hideAllFragements() {
		// Each fragment is hidden in its own transaction, committed with state loss allowed, so
		// this can run after the state is saved without throwing. Null fields (fragments never
		// shown) are skipped. Callers then add or show exactly one fragment.
		Log.i("TAG", "hideFragments");
		if (peiHuFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(peiHuFragment).commitAllowingStateLoss();
		}

		if (homeFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(homeFragment)
					.commitAllowingStateLoss();
		}
		if (socketFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(socketFragment).commitAllowingStateLoss();

		}
		if (discoveryFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(discoveryFragment).commitAllowingStateLoss();

		}
		if (hospitalFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(hospitalFragment).commitAllowingStateLoss();

		}
		if (nullFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(nullFragment)
					.commitAllowingStateLoss();

		}
		if (secondNullFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(secondNullFragment).commitAllowingStateLoss();

		}
		if (hospitalHomeFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(hospitalHomeFragment).commitAllowingStateLoss();

		}
		if (examinationFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(examinationFragment).commitAllowingStateLoss();

		}
		if (pensionFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(pensionFragment).commitAllowingStateLoss();

		}
		if (fitnessFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(fitnessFragment)
					.commitAllowingStateLoss();

		}
		if (networkFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(networkFragment).commitAllowingStateLoss();

		}
		if (muYingFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(muYingFragment).commitAllowingStateLoss();

		}
	}

	public void loadStoreInfo() {
		// Re-arms the tab listener, then runs the same two-request lookup as onCreate: the task
		// appends the stored Id to the first URL, and the second URL already carries the phone.
		setTabListener();
		new StoreInfoTask(MainActivity.this)
				.execute(new String[] {
						"http://www.healthapp.example/yijianbao/api/api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=",
						"http://www.healthapp.example/yijianbao/api/api-get-usertype.php?tel="
								+ phone });
	}

	/**
	 * Home fragment for store type "2". It follows the same caching rules as the other tab fields,
	 * but onAttachFragment never fills it.
	 */
	private Fragmentshouyehospital hospitalHomeFragment;

	public void restoreFragment() {
		// The car preferences are cleared unless onActivityResult flagged a return from setup just
		// before this call.
		if (!returnedFromSetup) {
			PrefsHelper.clearCarPrefs(getApplicationContext());
		}
		// The flag only covers one rebuild.
		returnedFromSetup = false;

		Bundle bundle = new Bundle();
		bundle.putString("key", "b");
		// Unlike the tab listener, this always adds a new fragment for the current type; the
		// earlier instances are only hidden, and the field is pointed at the new one. Bundles here
		// carry "key" = "b".
		hideAllFragements();
		// User type "2" overrides every store type.
		if (userType.equals("2")) {
			peiHuFragment = null;
			peiHuFragment = new FragmentPeiHu();
			peiHuFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.F1, peiHuFragment).commitAllowingStateLoss();
		} else {
			// A store type outside these values adds nothing, so the container is left with every
			// fragment hidden.
			if (type.equals("0") || type.equals("6")) {
				homeFragment = null;
				homeFragment = new Fragmentshouye();
				homeFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, homeFragment).commitAllowingStateLoss();
			} else if (type.equals("2")) {

				hospitalHomeFragment = new Fragmentshouyehospital();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, hospitalHomeFragment)
						.commitAllowingStateLoss();
			} else if (type.equals("7")) {
				examinationFragment = new FragmentExamination();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, examinationFragment)
						.commitAllowingStateLoss();
			} else if (type.equals("8")) {
				pensionFragment = new FragmentPension();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, pensionFragment).commitAllowingStateLoss();
			} else if (type.equals("9")) {
				fitnessFragment = new FragmentFitness();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, fitnessFragment).commitAllowingStateLoss();
			} else if (type.equals("-1")) {
				networkFragment = new Fragmentnetwork();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, networkFragment).commitAllowingStateLoss();
			} else if (type.equals("10")) {
				muYingFragment = new FragmentMuYingHuiSuo();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, muYingFragment).commitAllowingStateLoss();
			}

		}

	}

	public void showHospitalTab() {
		// Sets pendingTab to "yumeng" on both paths. Checking yumengRadio, if it was not checked
		// already, also runs the tab listener's radio3 case, which hides everything again and
		// shows the same hospitalFragment.
		hideAllFragements();
		if (hospitalFragment == null) {
			pendingTab = "yumeng";
			hospitalFragment = new FragmentHospital();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.F1, hospitalFragment).commitAllowingStateLoss();
			yumengRadio.setChecked(true);
		} else {
			pendingTab = "yumeng";
			getSupportFragmentManager().beginTransaction()
					.show(hospitalFragment).commitAllowingStateLoss();
			yumengRadio.setChecked(true);
			// The red dot is requested only when an existing fragment is shown again, not right
			// after it is created.
			hospitalFragment.showRedDot();
		}
	}

	private void checkUpdate() {
		// Runs on a worker thread and compares the installed versionCode with the server's code.
		// Installed 12 against server 13 posts message 1; 13 against 13 does nothing. Any failure,
		// for example being offline, is only logged, so no prompt appears.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 当前应用版本号
					int versionCode = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode;
					String urlpath = "http://www.healthapp.example/yijianbao/api/api-get-updateinfo.php";
					HttpEntity entity = HttpExecutor.execute(0, urlpath,
							null);
					String data = EntityUtils.toString(entity);

					updateInfo = ResponseParser.parseVersionInfo(data);
					int serverCode = updateInfo.getCode();
					// 版本判断

					if (serverCode > versionCode) {
						// url and note are stored before the message is sent, so the handler finds
						// them set.
						url = updateInfo.getUrl();
						note = updateInfo.getNote();
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initViews() {

		// Must run before setTabListener, which needs tabGroup, and before any code that checks
		// the radio buttons.
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		tabGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
		storeRadio = (RadioButton) this.findViewById(R.id.radio0);
		socketRadio = (RadioButton) this.findViewById(R.id.radio2);
		yumengRadio = (RadioButton) this.findViewById(R.id.radio3);
	}

	void update() {

		// The path must match the one downloadApk wrote; this runs on the UI thread after a
		// complete download.
		File apkfile = new File(Environment.getExternalStorageDirectory(),
				"Health Manager.apk");

		Uri uri = Uri.fromFile(apkfile);

		// Marks the file world-readable so that the package installer, running as another process,
		// can open it; a failure is only logged.
		String command = "chmod 755 " + apkfile.getPath();
		try {
			java.lang.Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File f = new File(Environment.getExternalStorageDirectory(),
				"Health Manager.apk");
		// An archive that cannot be parsed, or that is not signed like this app, is deleted and is
		// never handed to the installer.
		if (!isSignedLikeThisApp(f)) {
			f.delete();
			Toast.makeText(getApplicationContext(), "更新失败！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean isSignedLikeThisApp(File apk) {
		// Returns true only when the archive parses, has at least one signature, has this app's
		// package name, and its signature array equals the installed app's, element by element and
		// in order. Any exception gives false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showMainFragment(ShopInfo result) {

		// Builds the first screen after the store lookup. Bundle "key" "a" plus coordinates parsed
		// from x and y; if either is null or not a number, both take fixed fallback values.
		Bundle bundle = new Bundle();
		bundle.putString("key", "a");
		try {
			bundle.putDouble("x", Double.parseDouble(x));
			bundle.putDouble("y", Double.parseDouble(y));

		} catch (Exception e) {
			bundle.putDouble("x", Double.parseDouble("39.12"));
			bundle.putDouble("y", Double.parseDouble("116.12"));
		}

		// Everything is hidden first, so the branch below leaves exactly one new fragment visible.
		hideAllFragements();

		// push is recomputed on every call. A missing extra, or an exception while reading it,
		// leaves "A", which leads to the home branch.
		push = "A";
		try {
			push = getIntent().getStringExtra("key");
			if (push == null) {
				push = "A";
			}
		} catch (Exception e) {

		}
		// The loading bar is hidden whichever screen follows.
		progressBar.setVisibility(View.GONE);

		if (push.equals("push")) {

			// With a stored phone, the chat fragment opens with "k" set to "会话". Without one, only
			// the radio is checked, and the tab listener's radio2 case then shows the placeholder.
			if (!"".equals(PrefsHelper.getGarsString(getApplicationContext(), "phone"))) {

				Bundle bb = new Bundle();
				bb.putString("k", "会话");

				// Saving userId as scoketId lets a later chat tab press treat this fragment as
				// belonging to the current store.
				PrefsHelper.saveGarsString(getApplication(), "scoketId", userId);
				socketFragment = new FragmentScoket();
				socketFragment.setArguments(bb);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, socketFragment).commitAllowingStateLoss();
				socketRadio.setChecked(true);

			} else {
				socketRadio.setChecked(true);

			}

		} else if (push.equals("yumeng")) {
			showHospitalTab();
		} else {

			// Same user-type and store-type choice as restoreFragment, but only the "0"/"6" home
			// fragment receives the ShopInfo as "image".
			if (userType.equals("2")) {

				peiHuFragment = new FragmentPeiHu();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, peiHuFragment).commitAllowingStateLoss();

			} else {
				if (type.equals("0") || type.equals("6")) {
					bundle.putSerializable("image", result);
					homeFragment = null;
					homeFragment = new Fragmentshouye();
					homeFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction()
							.add(R.id.F1, homeFragment)
							.commitAllowingStateLoss();
				} else if (type.equals("2")) {

					hospitalHomeFragment = new Fragmentshouyehospital();
					getSupportFragmentManager().beginTransaction()
							.add(R.id.F1, hospitalHomeFragment)
							.commitAllowingStateLoss();
				} else if (type.equals("7")) {
					examinationFragment = new FragmentExamination();
					getSupportFragmentManager().beginTransaction()
							.add(R.id.F1, examinationFragment)
							.commitAllowingStateLoss();
				} else if (type.equals("8")) {
					pensionFragment = new FragmentPension();
					getSupportFragmentManager().beginTransaction()
							.add(R.id.F1, pensionFragment)
							.commitAllowingStateLoss();
				} else if (type.equals("9")) {
					fitnessFragment = new FragmentFitness();
					getSupportFragmentManager().beginTransaction()
							.add(R.id.F1, fitnessFragment)
							.commitAllowingStateLoss();
				} else if (type.equals("-1")) {
					networkFragment = new Fragmentnetwork();
					getSupportFragmentManager().beginTransaction()
							.add(R.id.F1, networkFragment)
							.commitAllowingStateLoss();
				} else if (type.equals("10")) {
					muYingFragment = new FragmentMuYingHuiSuo();
					getSupportFragmentManager().beginTransaction()
							.add(R.id.F1, muYingFragment)
							.commitAllowingStateLoss();
				}
				// Chat sign-in starts only on this home path, for user types other than "2".
				connectRongCloud();
			}

		}

	}

	private void refreshPlaceholder() {

	}

	private void connectRongCloud() {
		// Runs on a worker thread. It requests a chat token built from the stored username and
		// phone, saves it as "rongToken", registers a listener that turns each incoming message
		// into a system notification, and then connects. The connect callbacks are empty, so a bad
		// token or an error has no visible effect.
		new Thread(new Runnable() {
			private String token;

			public void run() {
				try {
					// A null phone skips the whole sign-in.
					if (PrefsHelper.getGarsString(MainActivity.instance, "phone") != null) {
						String path = "http://www.healthapp.example/yijianbao/rongcloud.php?name="
								+ PrefsHelper.getGarsString(MainActivity.instance,
										"username")
								+ "&portraitUri="
								+ PrefsHelper.getGarsString(MainActivity.instance,
										"username")
								+ "&userId="
								+ PrefsHelper.getGarsString(MainActivity.instance,
										"phone");
						HttpEntity entity = HttpExecutor.execute(0, path, null);
						String data = EntityUtils.toString(entity);
						JSONObject jsonlistJSONObject = new JSONObject(data);
						token = jsonlistJSONObject.getString("token");
						PrefsHelper
								.saveGarsString(getApplication(), "rongToken",
										token);

						// 设置接受消息的监听，使其产生消息通知
						RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
							private Notification notification;
							private NotificationManager notificationManager;

							@Override
							public boolean onReceived(io.rong.imlib.model.Message message, int left) {
								// Only text messages supply content; any other message kind
								// produces a notification with empty text.
								String contentText = message.getContent() instanceof TextMessage
										? ((TextMessage) message.getContent()).getContent() : "";

								Intent mintent = new Intent(
										MainActivity.instance,
										MainActivity.instance.getClass());

								// Tapping the notification reopens MainActivity. Request code 0
								// with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates
								// its extras.
								PendingIntent pi = PendingIntent.getActivity(
										MainActivity.instance, 0, mintent,
										PendingIntent.FLAG_UPDATE_CURRENT);

								notification = new Notification.Builder(
										MainActivity.instance)
										.setAutoCancel(true)
										.setWhen(System.currentTimeMillis())
										// 通知产生的时间
										.setSmallIcon(R.drawable.tubiao)
										// 设置图片
										.setTicker("医健管家提示消息")
										// 第一次提示消息的时候显示在通知栏上
										.setContentTitle("医健管家的消息")
										// 通知名称
										.setContentText(contentText)
										// 通知内容
										.setDefaults(Notification.DEFAULT_SOUND)
										// 设置声音
										.setContentIntent(pi).build();
								// 通知 id 为 1
								notificationManager = (NotificationManager) MainActivity.instance
										.getSystemService(MainActivity.instance.NOTIFICATION_SERVICE);

								// The fixed id 1 makes each new message replace the previous
								// notification instead of stacking.
								notificationManager.notify(1, notification);

								return true;
							}
						});

						RongIM.connect(token, new RongIMClient.ConnectCallback() {
							@Override
							public void onTokenIncorrect() {
							}

							@Override
							public void onSuccess(String s) {

							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {

							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/*
	 * 每天首次进入时获取积分
	 */
	private void submitDailyScore() {

		// Only 11-character phones are handled, and at most once per calendar day per phone.
		// Time.month is 0-based, hence the +1: month index 2 is written as 3月. If today's text
		// equals the value under "dltime"+phone, nothing happens. Otherwise today is saved first
		// and then the score is fetched, so a failed fetch still uses up the day.
		if (phone.length() == 11) {
			SharedPreferences info = this.getSharedPreferences("gars", MODE_PRIVATE);
			String dltime = info.getString("dltime" + phone, "");
			Time time = new Time();
			time.setToNow();
			int month = time.month + 1;
			String objTime = time.year + "年" + month + "月" + time.monthDay
					+ "日";
			if (dltime.equals(objTime)) {

			} else {
				SharedPreferences.Editor localEditor = this
						.getSharedPreferences("gars", MODE_PRIVATE).edit();
				localEditor.putString("dltime" + phone, objTime);
				localEditor.commit();
				new Thread(new Runnable() {
					private String responseBody;

					public void run() {

						// The score id comes from the "gars" entry "id"+phone; a missing entry
						// gives an empty id.
						String url = "http://www.scores.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
								+ getSharedPreferences("gars", MODE_PRIVATE).getString(
										"id" + phone, "");

						try {
							HttpEntity entity = HttpExecutor.execute(0, url, null);
							responseBody = EntityUtils.toString(entity);
							// The body reaches the UI thread as message 2 under "res1", where
							// addScore continues.
							Message msgs = new Message();
							msgs.what = 2;
							Bundle bd = new Bundle();
							bd.putString("res1", responseBody);
							msgs.setData(bd);
							handler.sendMessage(msgs);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}

	}

	/**
	 * 调用高德定位接口
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this once setMyLocationEnabled is on. The proxy is created only when none
		// exists, so repeated activation reuses it until deactivate nulls it.
		locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, -1, 10, this);
			locationManager.setGpsEnable(true);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// The fix goes to the map first, so the location marker moves, and is then stored in
		// static fields that other screens read.
		Log.i("TAG", "locationChanged");
		if (locationListener != null) {
			locationListener.onLocationChanged(aMapLocation);
		}
		lastLocation = aMapLocation;
		// Only the first fix after onCreate sets the two city fields; later fixes leave them
		// unchanged here.
		if (firstLocate) {
			firstLocate = false;
			currentCity = lastLocation.getCity();
			startCity = lastLocation.getCity();
		}

		latitude = (lastLocation.getLatitude()) + "";
		longitude = (lastLocation.getLongitude()) + "";

		// setAction replaces the earlier action, so this broadcast carries
		// "action.shouye.refresh".
		Intent intent = new Intent();
		intent.setAction("action.main.refresh");
		intent.setAction("action.shouye.refresh");
		this.sendBroadcast(intent);

	}

	public void onStoreSelected(ShopInfo result) {
		// Called from StoreInfoTask and from onCreate's type "10" path. A null result throws
		// inside the try, and a bare ShopInfo may too; either way only these saves are skipped,
		// and showMainFragment still runs.
		try {
			storeTel = result.getTel();
			PrefsHelper.saveGarsString(getApplicationContext(), "storename",
					result.getStoreName());
			PrefsHelper.saveGarsString(getApplicationContext(), "addr",
					result.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		showMainFragment(result);
	}

	/*
	 * 积分加 5 后提交
	 */
	protected void addScore(String info0) throws Exception {

		// Parses rows[0].score on the UI thread, so malformed JSON throws back to the handler,
		// which logs it. The POST runs on a new thread.
		final JSONObject json = new JSONObject(info0);
		JSONArray jsonlist = json.getJSONArray("rows");
		final String score = jsonlist.getJSONObject(0).getString("score");
		new Thread(new Runnable() {

			public void run() {

				String url = "http://www.scores.example:8080/cgi/owifi-update.php?token=YOUR_API_TOKEN&key=app-score&id="
						+ getSharedPreferences("gars", MODE_PRIVATE).getString(
								"id" + phone, "");

				try {
					// A stored score of "40" is posted as "45". A non-numeric score throws
					// NumberFormatException inside the thread, and nothing is sent.
					int currentScore = Integer.parseInt(score);
					int newScore = currentScore + 5;
					String newScoreText = newScore + "";
					BasicNameValuePair value = new BasicNameValuePair("score",
							newScoreText);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(value);
					// Called with 1 and form parameters, whereas the fetches in this file pass 0
					// and null.
					HttpExecutor.execute(1, url, params);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/*
	 * 加载用户类型与首页门店信息
	 */
	class StoreInfoTask extends
			AsyncTask<String, Integer, ShopInfo> {
		/**
		 * Loads the user type and store record off the UI thread: params[0] is the store-info URL
		 * awaiting the stored Id, and params[1] is the user-type URL. The static fields userType,
		 * type, x and y are written on the background thread; the result reaches
		 * activity.onStoreSelected in onPostExecute on the UI thread.
		 */
		private MainActivity activity;

		public StoreInfoTask(MainActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected ShopInfo doInBackground(String... params) {
			return fetchStoreInfo(params);
		}

		protected ShopInfo fetchStoreInfo(String... params) {
			String storeId = PrefsHelper.getGarsString(activity, "Id");
			try {
				HttpEntity entity = HttpExecutor.execute(0,
						params[1], null);
				final String data = EntityUtils.toString(entity);
				userType = ResponseParser.parseUserType(data);

			} catch (Exception e) {
				// Any failure in the first request gives user type "0". The value is saved in both
				// cases, so later checks against "2" always have a value.
				userType = "0";
			}

			PrefsHelper.saveGarsString(activity, "usertype", userType);

			ShopInfo result = null;
			try {
				HttpEntity entity = HttpExecutor.execute(0,
						params[0] + storeId, null);
				final String data = EntityUtils.toString(entity);
				result = ResponseParser.parseDrugstoreDetail(data);

				// type comes from the parsed result. x and y are read through static getters on
				// ShopInfo, not from result.
				type = result.getType();
				x = ShopInfo.getX();
				y = ShopInfo.getY();
				String storeNameString = result.getStoreName();

				saveStoreInfo(type, x, y, storeNameString);
				// Message 6 is sent on success and on failure, so the daily score and update check
				// run once the lookup ends.
				handler.sendEmptyMessage(6);

			} catch (Exception e) {
				e.printStackTrace();

				if (result == null) {
					// When no record was parsed the type becomes "-1", which selects the network
					// fragment for home and the placeholder for chat.
					type = "-1";
				}

				handler.sendEmptyMessage(6);

			}
			return result;
		}

		protected void showStoreInfo(ShopInfo result) {
			activity.onStoreSelected(result);
		}

		@Override
		protected void onPostExecute(ShopInfo result) {
			showStoreInfo(result);
		}

		public void saveStoreInfo(final String type, final String x,
				final String y, final String storeNameString) {
			// Writes to the same "gars" file that onCreate reads on the next start, so type, x, y
			// and the store name survive restarts. commit writes synchronously on this background
			// thread.
			final SharedPreferences info = activity.getSharedPreferences("gars",
					MODE_PRIVATE);
			SharedPreferences.Editor localEditor = info.edit();
			localEditor.putString("type", type);
			localEditor.putString("x", x);
			localEditor.putString("y", y);
			localEditor.putString("storename", storeNameString);
			localEditor.commit();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		// When fragments are re-attached, for example when restored from saved state, this fills
		// each still-null field with the matching instance, so tab switches show those instances
		// instead of adding duplicates. Fields that are already set are never overwritten.
		// Fragmentnetwork, Fragmentshouyehospital and NullFragment instances are not picked up.
		if (homeFragment == null && fragment instanceof Fragmentshouye) {
			try {
				homeFragment = (Fragmentshouye) fragment;
			} catch (Exception e) {

			}

		} else if (discoveryFragment == null
				&& fragment instanceof FragmentFaxian) {
			try {
				discoveryFragment = (FragmentFaxian) fragment;
			} catch (Exception e) {

			}

		} else if (socketFragment == null && fragment instanceof FragmentScoket) {
			try {
				socketFragment = (FragmentScoket) fragment;
			} catch (Exception e) {

			}

		} else if (hospitalFragment == null
				&& fragment instanceof FragmentHospital) {
			try {
				hospitalFragment = (FragmentHospital) fragment;
			} catch (Exception e) {

			}

		} else if (examinationFragment == null
				&& fragment instanceof FragmentExamination) {
			try {
				examinationFragment = (FragmentExamination) fragment;
			} catch (Exception e) {

			}

		} else if (pensionFragment == null
				&& fragment instanceof FragmentPension) {
			try {
				pensionFragment = (FragmentPension) fragment;
			} catch (Exception e) {

			}

		} else if (fitnessFragment == null
				&& fragment instanceof FragmentFitness) {
			try {
				fitnessFragment = (FragmentFitness) fragment;
			} catch (Exception e) {

			}

		} else if (muYingFragment == null
				&& fragment instanceof FragmentMuYingHuiSuo) {
			try {
				muYingFragment = (FragmentMuYingHuiSuo) fragment;
			} catch (Exception e) {

			}

		} else if (peiHuFragment == null
				&& fragment instanceof FragmentPeiHu) {
			try {
				peiHuFragment = (FragmentPeiHu) fragment;
			} catch (Exception e) {

			}

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Re-arms the update prompt for the next check.
		updateState = "1";
	};

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		getResources().getConfiguration();
		// Reset so that the first fix for this activity sets currentCity and startCity again.
		firstLocate = true;
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// With this activity as location source, enabling my-location below makes the map call
		// activate, which starts location requests.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		storeListener = this;
		Log.i("TAG", "device_token=" + (PrefsHelper.getGarsString(this, "device_token")));
		// Set before any background work starts, because the chat thread reads it as its Context.
		instance = this;
		// Views must be found before setTabListener uses tabGroup.
		initViews();
		setTabListener();

		// These cached values are read before the lookup or onStoreSelected runs, since both
		// depend on type, phone, userType, x and y.
		type = PrefsHelper.getGarsString(getApplicationContext(), "type");
		phone = PrefsHelper.getGarsString(getApplicationContext(), "phone");
		verifyCode = PrefsHelper.getGarsString(getApplicationContext(), "yzm");
		y = PrefsHelper.getGarsString(getApplicationContext(), "y");
		x = PrefsHelper.getGarsString(getApplicationContext(), "x");
		userId = PrefsHelper.getGarsString(getApplicationContext(), "Id");
		
		Log.i("TAG", "Id="+userId);
		userType = PrefsHelper.getGarsString(getApplicationContext(), "usertype");

		// Store type "10" skips the network lookup and opens the main fragment with an empty
		// ShopInfo; every other type reloads the user type and store details first.
		if (type.equals("10")) {
			Log.i("TAG", "77");
			onStoreSelected(new ShopInfo());
		} else {
			new StoreInfoTask(this)
					.execute(new String[] {
							"http://www.healthapp.example/yijianbao/api/api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=",
							"http://www.healthapp.example/yijianbao/api/api-get-usertype.php?tel="
									+ phone });
		}

		Log.i("TAG", "..yumeng");
	};

	private void setTabListener() {
		// Each case hides every fragment, then shows the tab's cached fragment, or adds one the
		// first time. First-time adds use commit, which throws if the state was already saved;
		// shows allow state loss.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					// Arguments reach only fragments created here; a cached fragment keeps the
					// arguments from when it was first created. Null or non-numeric x or y fall
					// back to fixed values, as in showMainFragment.
					Bundle bundle = new Bundle();
					bundle.putString("key", "a");
					try {
						bundle.putDouble("x", Double.parseDouble(x));
						bundle.putDouble("y", Double.parseDouble(y));
					} catch (Exception e) {
						bundle.putDouble("x", Double.parseDouble("39.12"));
						bundle.putDouble("y", Double.parseDouble("116.12"));
					}
					if (userType.equals("2")) {
						hideAllFragements();
						if (peiHuFragment == null) {
							peiHuFragment = new FragmentPeiHu();
							peiHuFragment.setArguments(bundle);
							getSupportFragmentManager().beginTransaction()
									.add(R.id.F1, peiHuFragment).commit();
						} else {
							getSupportFragmentManager().beginTransaction()
									.show(peiHuFragment)
									.commitAllowingStateLoss();
						}

					} else {
						if (type.equals("0") || type.equals("6")) {
							hideAllFragements();
							if (homeFragment == null) {
								homeFragment = new Fragmentshouye();
								homeFragment.setArguments(bundle);
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, homeFragment).commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(homeFragment)
										.commitAllowingStateLoss();
							}
						} else if (type.equals("2")) {
							hideAllFragements();
							if (hospitalHomeFragment == null) {
								hospitalHomeFragment = new Fragmentshouyehospital();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, hospitalHomeFragment)
										.commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(hospitalHomeFragment)
										.commitAllowingStateLoss();
							}
						} else if (type.equals("8")) {
							hideAllFragements();
							if (pensionFragment == null) {
								pensionFragment = new FragmentPension();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, pensionFragment).commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(pensionFragment)
										.commitAllowingStateLoss();
							}
						} else if (type.equals("7")) {
							hideAllFragements();
							if (examinationFragment == null) {
								examinationFragment = new FragmentExamination();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, examinationFragment)
										.commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(examinationFragment)
										.commitAllowingStateLoss();
							}
						} else if (type.equals("9")) {
							hideAllFragements();
							if (fitnessFragment == null) {
								fitnessFragment = new FragmentFitness();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, fitnessFragment).commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(fitnessFragment)
										.commitAllowingStateLoss();
							}
						} else if (type.equals("-1")) {
							hideAllFragements();
							if (networkFragment == null) {
								networkFragment = new Fragmentnetwork();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, networkFragment).commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(networkFragment)
										.commitAllowingStateLoss();
							}
						} else if (type.equals("10")) {
							hideAllFragements();
							if (muYingFragment == null) {
								muYingFragment = new FragmentMuYingHuiSuo();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, muYingFragment).commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(muYingFragment)
										.commitAllowingStateLoss();
							}
						}

					}
					break;
				case R.id.radio1:

					hideAllFragements();
					if (discoveryFragment == null) {
						discoveryFragment = new FragmentFaxian();
						getSupportFragmentManager().beginTransaction()
								.add(R.id.F1, discoveryFragment).commit();
					} else {
						getSupportFragmentManager().beginTransaction()
								.show(discoveryFragment).commit();
					}

					break;
				case R.id.radio2:

					// The chat tab needs a stored phone; without one it shows nullFragment.
					if (!"".equals(PrefsHelper
							.getGarsString(getApplicationContext(), "phone"))) {
						// Store type "-1" gets secondNullFragment instead of chat.
						if (type.equals("-1")) {
							hideAllFragements();
							if (secondNullFragment == null) {
								secondNullFragment = new NullFragment();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, secondNullFragment)
										.commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(secondNullFragment).commit();
							}
						} else {
							hideAllFragements();
							Bundle bb = new Bundle();

							// A new chat fragment is built when none exists, when the stored
							// scoketId no longer matches userId (another store), or when the
							// network was down at its last creation. In each of these cases
							// socketConnected and scoketId are refreshed first.
							if (socketFragment == null) {
								if (PrefsHelper.isNetworkConnected(instance)) {
									socketConnected = true;
								} else {
									socketConnected = false;
								}
								PrefsHelper.saveGarsString(getApplication(),
										"scoketId", userId);
								socketFragment = new FragmentScoket();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.F1, socketFragment).commit();
							} else {

								if (userId.equals(PrefsHelper.getGarsString(
										getApplication(), "scoketId"))) {
									if (socketConnected) {
										getSupportFragmentManager()
												.beginTransaction()
												.show(socketFragment).commit();
									} else {
										if (PrefsHelper.isNetworkConnected(instance)) {
											socketConnected = true;
										} else {
											socketConnected = false;
										}
										PrefsHelper.saveGarsString(
												getApplication(), "scoketId",
												userId);
										socketFragment = new FragmentScoket();
										getSupportFragmentManager()
												.beginTransaction()
												.add(R.id.F1, socketFragment)
												.commit();
									}

								} else {

									if (PrefsHelper.isNetworkConnected(instance)) {
										socketConnected = true;
									} else {
										socketConnected = false;
									}
									PrefsHelper.saveGarsString(getApplication(),
											"scoketId", userId);
									socketFragment = new FragmentScoket();
									getSupportFragmentManager()
											.beginTransaction()
											.add(R.id.F1, socketFragment)
											.commit();
								}

							}

						}

					} else {
						hideAllFragements();
						if (nullFragment == null) {
							nullFragment = new NullFragment();
							getSupportFragmentManager().beginTransaction()
									.add(R.id.F1, nullFragment).commit();
						} else {
							getSupportFragmentManager().beginTransaction()
									.show(nullFragment).commit();
						}

					}

					break;
				case R.id.radio3:

					// Unlike showHospitalTab, this path leaves pendingTab unchanged and does not
					// ask for the red dot.
					hideAllFragements();
					if (hospitalFragment == null) {
						hospitalFragment = new FragmentHospital();
						getSupportFragmentManager().beginTransaction()
								.add(R.id.F1, hospitalFragment)
								.commitAllowingStateLoss();
					} else {
						getSupportFragmentManager().beginTransaction()
								.show(hospitalFragment)
								.commitAllowingStateLoss();
					}
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing the activity, so
			// the screen, its fragments and chat stay alive; other keys get default handling.
			this.moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// This request code with result 0 is ignored. Result 2 or 4 marks a return from setup,
		// runs the daily score check and rebuilds the first tab.
		if (requestCode == 131073 && resultCode == 0) {

		} else {
			if (resultCode == 2) {
				returnedFromSetup = true;
				submitDailyScore();
				refreshPlaceholder();
				try {
					restoreFragment();
					// If storeRadio was not already checked, this also runs the radio0 case, which
					// hides everything and shows the fragment restoreFragment just added.
					storeRadio.setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == 3) {
				Log.i("TAG", "....main3");
			} else if (resultCode == 4) {
				returnedFromSetup = true;
				submitDailyScore();
				refreshPlaceholder();
				try {
					// If hospitalFragment is null, the exception is caught here and the first tab
					// is not rebuilt.
					hospitalFragment.loadUserInfo();
					restoreFragment();
					storeRadio.setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These store feature flags are emptied on every destroy, so they only hold values set
		// during this activity's life. Chat is then disconnected and the map view released.
		SharedPrefsHelper.putPref(getApplicationContext(), "worktime", "");
		SharedPrefsHelper.putPref(getApplicationContext(), "hasDoctor", "");
		SharedPrefsHelper.putPref(getApplicationContext(), "hasHerbal", "");
		SharedPrefsHelper.putPref(getApplicationContext(), "hasBoil", "");
		SharedPrefsHelper.putPref(getApplicationContext(), "isInsurance", "");
		SharedPrefsHelper.putPref(getApplicationContext(), "isDelivere", "");
		RongIM.getInstance().disconnect();
		mapView.onDestroy();
		
	};
}

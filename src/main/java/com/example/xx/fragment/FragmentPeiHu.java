/*
 * Home tab for the escort service. It inflates the escort layout, hides the back arrow, shows the
 * feedback entry, and sends every button to one click handler. The phone and usertype are read
 * from preferences when the view is created. The handler checks them to route a tap: an empty
 * phone asks the user to register, usertype "2" gets the admin screens, and "0", "1" or "3" get
 * the user screens. Any other type does nothing.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.MyYuyueActivity;
import com.example.xx.activity.PexaminationListActivity;
import com.example.xx.activity.CompanyActivity;
import com.example.xx.activity.FeedbackActivity;
import com.example.xx.activity.SuggestActivity;
import com.example.xx.activity.TanShi2Activity;
import com.example.xx.activity.TanshiActivity;
import com.example.xx.activity.TrainListActivity;
import com.example.xx.activity.YuYueListActivity;
import com.example.xx.activity.YuyueActivity;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapUtilsHolder;

/**
 * 陪护首页（usertype 为 "2" 时的首页标签），PeihuActivity 的首页标签形式
 */
public class FragmentPeiHu extends Fragment implements View.OnClickListener {

	/**
	 * "2" selects the admin branches, and isUser accepts "0", "1" and "3". Any other value,
	 * including empty, makes the guarded buttons do nothing.
	 */
	private String userType;
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_peihu, container, false);
		BitmapUtilsHolder.init(getActivity(), R.drawable.peihuzhanw);
		rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
		// 管理员的日常护理记录（发给家属）
		rootView.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
		// 布局里的 android:onClick 只能找到 Activity 的方法，这里用代码设置点击
		int[] buttons = {R.id.bt_shuoming, R.id.imageView1, R.id.imageView11, R.id.imageView2,
				R.id.imageView22, R.id.yuyue, R.id.tijian, R.id.peixun, R.id.tousu, R.id.feedback};
		// The fragment itself listens, so every id in the array must have a case below or it falls
		// to default and is ignored.
		for (int b : buttons) {
			rootView.findViewById(b).setOnClickListener(this);
		}
		// Read once per view, so a login that happens later is not seen until the view is created
		// again.
		phone = PrefsHelper.getGarsString(getActivity(), "phone");
		userType = PrefsHelper.getGarsString(getActivity(), "usertype");
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_shuoming:
			intent.setClass(getActivity(), CompanyActivity.class);
			break;
		case R.id.imageView1:
		case R.id.imageView11:// 预约医护
			// Booking care: a non-empty phone is required, admins get a toast, and unknown types
			// return with no message.
			if (phone.equals("")) {
				Toast.makeText(getActivity(), "请先注册！", Toast.LENGTH_SHORT).show();
				return;
			} else if (userType.equals("2")) {
				Toast.makeText(getActivity(), "管理员无此功能", Toast.LENGTH_SHORT).show();
				return;
			} else if (!isUser()) {
				return;
			}
			intent.setClass(getActivity(), YuyueActivity.class);
			break;
		case R.id.imageView2:
		// Visits: admins see the managed persons list, while users see their own records keyed by
		// the "uid" from preferences.
		case R.id.imageView22:// 预约探视
			if (phone.equals("")) {
				Toast.makeText(getActivity(), "请先注册！", Toast.LENGTH_SHORT).show();
				return;
			} else if (userType.equals("2")) {
				intent.setClass(getActivity(), TanshiActivity.class);
			} else if (isUser()) {
				intent.setClass(getActivity(), TanShi2Activity.class);
				intent.putExtra("uid", PrefsHelper.getGarsString(getActivity(), "uid"));
			} else {
				return;
			}
			break;
		// My appointments: admins get the full appointment list, and users get their own.
		case R.id.yuyue:// 我的预约
			if (phone.equals("")) {
				Toast.makeText(getActivity(), "请先进入 我的 界面进行登录！", Toast.LENGTH_SHORT).show();
				return;
			} else if (userType.equals("2")) {
				intent.setClass(getActivity(), YuYueListActivity.class);
			} else if (isUser()) {
				intent.setClass(getActivity(), MyYuyueActivity.class);
			} else {
				return;
			}
			break;
		// Exam and training lists need no login.
		case R.id.tijian:
			intent.setClass(getActivity(), PexaminationListActivity.class);
			break;
		case R.id.peixun:
			intent.setClass(getActivity(), TrainListActivity.class);
			break;
		// Complaints only need a non-empty phone; any user type may open them.
		case R.id.tousu:
			if (phone.equals("")) {
				Toast.makeText(getActivity(), "请先进入 我的 界面进行登录！", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(getActivity(), SuggestActivity.class);
			break;
		case R.id.feedback:
			intent.setClass(getActivity(), FeedbackActivity.class);
			break;
		default:
			return;
		}
		// Reached only by cases that set a class; every other path returns above.
		startActivity(intent);
	}

	/** 普通用户、店主和其他用户 */
	private boolean isUser() {
		// Example: "1" gives true, "2" gives false, and "" gives false.
		return userType.equals("0") || userType.equals("1") || userType.equals("3");
	}
}

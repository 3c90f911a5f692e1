/*
 * Body-part picker that opens a disease page for the tapped part. loadData fetches the
 * "app-jibing" list once through HttpUtils into diseaseItems; each entry is a map with "jsonid"
 * and "data". Each part button's hint holds the part's name, and doClick maps that name to a
 * numeric id. openPhysical then looks up the matching data and passes it, with the name, to
 * PhysicalActivity. The gender and front/back buttons rewrite the hints and the background. They
 * also keep the front-side hints in currentGender and currentPart so that turning back to the
 * front can restore them.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalin.R;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.LoadingDialog;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutognosisActivity extends Activity {
	/**
	 * Hint text of the most recently tapped part button, passed to PhysicalActivity as "part".
	 */
	private String selectedPart;// 当前选择的身体部位
	private Button breastButton;
	private Button genitalButton;
	private Button neckButton;
	private Button shoulderButton;
	private Button throatButton;
	private Button footButton;
	private Button handButton;
	private Button legsButton;
	private Button upperLimbButton;
	private Button bellyButton;
	private Button boneButton;
	private Button skinButton;
	private Button brainButton;
	private Button noseButton;
	private Button oralButton;
	private Button eyesButton;
	private Button earButton;
	private Button facialButton;
	private Button headButton;
	private Button mentalityButton;
	private ImageView backView;
	private RelativeLayout rootLayout;
	/**
	 * These two hold the front-side hints ("男性生殖器"/"女性生殖器" and "胸部"/"乳房") while the back labels
	 * are shown. Both start empty.
	 */
	private String currentGender = "";// 当前选择的性别
	private String currentPart = "";// 当前选择的身体部位
	private HttpUtils httpUtils;

	/**
	 * Only looks views up; the hints read later in doClick come from the layout.
	 */
	private void initViews() {
		breastButton = (Button) findViewById(R.id.breast);
		genitalButton = (Button) findViewById(R.id.genital);
		eyesButton = (Button) findViewById(R.id.eyes);
		mentalityButton = (Button) findViewById(R.id.mentality);
		bellyButton = (Button) findViewById(R.id.belly);
		earButton = (Button) findViewById(R.id.ear);
		throatButton = (Button) findViewById(R.id.throat);
		legsButton = (Button) findViewById(R.id.legs);
		handButton = (Button) findViewById(R.id.hand);
		upperLimbButton = (Button) findViewById(R.id.upper_limb);
		shoulderButton = (Button) findViewById(R.id.shoulder);
		footButton = (Button) findViewById(R.id.foot);
		boneButton = (Button) findViewById(R.id.bone);
		skinButton = (Button) findViewById(R.id.skin);
		neckButton = (Button) findViewById(R.id.neck);
		facialButton = (Button) findViewById(R.id.facial);
		brainButton = (Button) findViewById(R.id.brain);
		noseButton = (Button) findViewById(R.id.nose);
		headButton = (Button) findViewById(R.id.head);
		oralButton = (Button) findViewById(R.id.oral);
		backView = (ImageView) findViewById(R.id.iv_back);
		rootLayout = (RelativeLayout) findViewById(R.id.rlayout);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This dialog closes in onSuccess, which also runs when parsing throws, and in onFailure.
		LoadingDialog.show(this, "Loading...");
		httpUtils = new HttpUtils();
		setContentView(R.layout.activity_autognosis);
		initViews();
		// The request is asynchronous, so a part tapped before it completes finds no match and
		// sends empty data.
		loadData();
	}

	/**
	 * Dispatches on the clicked view's id. Hint strings decide both the side being shown and the
	 * id sent for a part.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		// 性别切换
		case R.id.gender:
			// A genital hint of "臀部" means the back side is showing. In that case the hints stay
			// on the back labels, and only the background and the saved front values switch.
			// Example: on the back with currentGender "男性生殖器", a tap sets the girl background and
			// stores "女性生殖器"/"乳房" for the return to the front.
			String gender = genitalButton.getHint().toString();
			if (gender.equals("臀部")) {// 当前为臀部
				if (currentGender.equals("男性生殖器")) {
					rootLayout.setBackgroundResource(R.drawable.girl);
					currentGender = "女性生殖器";
					currentPart = "乳房";
				} else {
					rootLayout.setBackgroundResource(R.drawable.boy);
					currentGender = "男性生殖器";
					currentPart = "胸部";
				}
			} else if (gender.equals("男性生殖器")) {// 当前为男性
				genitalButton.setHint("女性生殖器");
				rootLayout.setBackgroundResource(R.drawable.girl);
				breastButton.setHint("乳房");
				currentGender = "女性生殖器";
				currentPart = "乳房";
			} else {
				genitalButton.setHint("男性生殖器");
				breastButton.setHint("胸部");
				rootLayout.setBackgroundResource(R.drawable.boy);
				currentGender = "男性生殖器";
				currentPart = "胸部";
			}
			break;
		// 乳房,背部
		case R.id.breast:
			// "乳房" maps to 15 and "背部" to 83; any other hint, such as "胸部", maps to 12.
			selectedPart = breastButton.getHint().toString();
			if (selectedPart.equals("乳房")) {
				openPhysical(15, selectedPart);
			} else if (selectedPart.equals("背部")) {
				openPhysical(83, selectedPart);
			} else {
				openPhysical(12, selectedPart);
			}
			break;
		// 腹部
		case R.id.belly:
			// Only "腰部" (the back label) maps to 29; the front label and anything else map to 19.
			selectedPart = bellyButton.getHint().toString();
			if (selectedPart.equals("腹部")) {
				openPhysical(19, selectedPart);
			} else if (selectedPart.equals("腰部")) {
				openPhysical(29, selectedPart);
			} else {
				openPhysical(19, selectedPart);
			}
			break;
		// 男性生殖器，女性生殖器，臀部
		case R.id.genital:
			selectedPart = genitalButton.getHint().toString();
			// 33 is the default and covers the "臀部" hint on the back side.
			int id = 33;
			if (selectedPart.equals("女性生殖器")) {
				id = 63;
			} else if (selectedPart.equals("男性生殖器")) {
				id = 57;
			}
			openPhysical(id, selectedPart);
			break;
		// 颈部
		case R.id.neck:
			selectedPart = neckButton.getHint().toString();
			openPhysical(9, selectedPart);
			break;
		// 肩部
		case R.id.shoulder:
			selectedPart = shoulderButton.getHint().toString();
			openPhysical(36, selectedPart);
			break;
		// 上肢
		case R.id.upper_limb:
			selectedPart = upperLimbButton.getHint().toString();
			openPhysical(35, selectedPart);
			break;
		// 喉部
		case R.id.throat:
			selectedPart = throatButton.getHint().toString();
			openPhysical(7, selectedPart);
			break;
		// 脚部
		case R.id.foot:
			selectedPart = footButton.getHint().toString();
			openPhysical(45, selectedPart);
			break;
		// 皮肤
		case R.id.skin:
			selectedPart = skinButton.getHint().toString();
			openPhysical(77, selectedPart);
			break;
		// 骨骼
		case R.id.bone:
			selectedPart = boneButton.getHint().toString();
			openPhysical(46, selectedPart);
			break;
		// 大脑
		case R.id.brain:
			selectedPart = brainButton.getHint().toString();
			openPhysical(5, selectedPart);
			break;
		// 鼻腔
		case R.id.nose:
			selectedPart = noseButton.getHint().toString();
			openPhysical(2, selectedPart);
			break;
		// 头部
		case R.id.head:
			selectedPart = headButton.getHint().toString();
			openPhysical(1, selectedPart);
			break;
		// 口腔
		case R.id.oral:
			selectedPart = oralButton.getHint().toString();
			openPhysical(4, selectedPart);
			break;
		// 眼部
		case R.id.eyes:
			selectedPart = eyesButton.getHint().toString();
			openPhysical(8, selectedPart);
			break;
		// 耳鼻
		case R.id.ear:
			selectedPart = earButton.getHint().toString();
			openPhysical(3, selectedPart);
			break;
		// 面部
		case R.id.facial:
			selectedPart = facialButton.getHint().toString();
			openPhysical(6, selectedPart);
			break;
		// 心理
		case R.id.mentality:
			selectedPart = mentalityButton.getHint().toString();
			openPhysical(81, selectedPart);
			break;
		// 手部
		case R.id.hand:
			selectedPart = handButton.getHint().toString();
			openPhysical(39, selectedPart);
			break;
		// 腿部
		case R.id.legs:
			selectedPart = legsButton.getHint().toString();
			openPhysical(41, selectedPart);

			break;
		// 前后
		case R.id.front:
			String frontback = genitalButton.getHint().toString();
			if (frontback.equals("男性生殖器")) {
				currentGender = genitalButton.getHint().toString();
				currentPart = breastButton.getHint().toString();
				rootLayout.setBackgroundResource(R.drawable.boy);
				genitalButton.setHint("臀部");
				breastButton.setHint("背部");
				bellyButton.setHint("腰部");
			} else if (frontback.equals("女性生殖器")) {
				currentGender = genitalButton.getHint().toString();
				currentPart = breastButton.getHint().toString();
				rootLayout.setBackgroundResource(R.drawable.girl);
				genitalButton.setHint("臀部");
				breastButton.setHint("背部");
				bellyButton.setHint("腰部");
			} else if (frontback.equals("臀部")) {
				breastButton.setHint(currentPart);
				genitalButton.setHint(currentGender);
				bellyButton.setHint("腹部");
			}
			break;
		}
	}

	/**
	 * On success the body is parsed into diseaseItems. If parsing throws, the list keeps its
	 * earlier contents. The loading dialog is closed on both success and failure.
	 */
	private void loadData() {
		httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.wifiGetUrl("app-jibing"),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> result) {
						try {
							diseaseItems = ResponseParser
									.parseRowsJsonIdData(result.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						LoadingDialog.close();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 加载失败
						LoadingDialog.close();
					}
				});
	}

	/**
	 * Starts empty, so lookups made before loading finishes return "".
	 */
	private List<Map<String, String>> diseaseItems = new ArrayList<Map<String, String>>();

	/**
	 * The numeric id is turned into a string because the "jsonid" values in the parsed maps are
	 * compared as text.
	 */
	private void openPhysical(int id, String part) {
		Intent intent = new Intent(this, PhysicalActivity.class);
		String data = findDataById("" + id);
		intent.putExtra("part", part);
		intent.putExtra("data", data);
		startActivity(intent);
	}

	/**
	 * Linear scan that returns the first entry whose "jsonid" matches, or "" if none does.
	 */
	private String findDataById(String jsonId) {
		for (Map<String, String> map : diseaseItems) {
			if (map.get("jsonid").equals(jsonId)) {
				return map.get("data");
			}
		}
		return "";
	}
}

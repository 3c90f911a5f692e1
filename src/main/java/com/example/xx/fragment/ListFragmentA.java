/*
 * Shows eleven fixed department names on the left and loads a ListFragmentB into R.id.list2 with
 * the disease names of the selected department. The selection map, keyed by the position as a
 * string, drives the adapter's highlighting. onCreate marks position 0 and shows its list; each
 * click marks only the clicked position and replaces the right-hand fragment. Position i in
 * loadkeshi must match case i in onListItemClick, so reordering one means reordering the other.
 */
package com.example.xx.fragment;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quasalin.R;
import com.example.pharmacy.adapter.SelectableTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 左侧科室
public class ListFragmentA extends ListFragment {
	private List<String> departments;
	private SelectableTextAdapter adapter;
	private Map<String, Boolean> selection;

	private FragmentManager fragmentManager;
	//疾病
	private String[] neike = { "急性上呼吸道感染", "糖尿病", "高血脂", "高血压", "冠心病",
			"脑供血不足", "肺炎", "便秘", "眩晕", "脑梗塞", "腹泻", "慢性胃炎", "哮喘", "偏头痛",
			"心肌梗死", "甲亢", "胃病", "胃肠炎", "帕金森病", "脂肪肝", "缺铁性贫血", "贫血",
			"低血压", "心肌炎", "胃积水", "心律失常", "脑血栓", "空调病", "支气管扩张",
			"蛛网膜下腔出血", "三叉神经痛", "心脏神经官能症", "肝囊肿", "肾孟肾炎", "内分泌失调",
			"肾病综合征", "动脉粥样硬化", "胃溃疡", "老年人肺炎", "消化道出血", "头痛", "神经衰弱",
			"肥胖症", "黄疸", "脑萎缩", "晕动病", "肝硬化", "失眠", "肺栓塞", "食物中毒", "中暑",
			"癫痫", "胃痛", "胆囊炎" };
	/**
	 * Like neike above, each array is passed whole to ListFragmentB under the "id" key, so its
	 * element order is the order of the right-hand list on screen.
	 */
	private String[] waike = { "腰椎间盘突出症", "尿路感染", "乳腺炎", "乳腺增生", "骨质疏松", "肩周炎",
			"脑震荡", "肾小球肾炎", "直肠息肉", "烧伤", "皮肤擦伤", "骨关节炎", "尿路结石", "腰痛",
			"阑尾炎", "乳腺纤维瘤", "颈椎病", "痔疮", "胆结石", "淋巴结炎" };
	private String[] fuke = { "肾虚", "跌打损伤", "气血虚弱", "中风" };
	private String[] namke = { "前列腺炎", "早泄", "阳痿", "龟头炎", "性功能障碍", "前列腺增生" };
	private String[] wuguanke = { "口臭", "结膜炎", "牙痛", "眼疲劳", "鼻塞", "近视眼",
			"弱视", "沙眼", "耳聋", "红眼病", "牙周炎", "鼻出血", "鼻窦炎", "白内障", "麦粒肿",
			"夜盲症", "青光眼", "角膜挫伤", "口腔溃疡", "鼻炎", "咽炎", "中耳炎", "干眼症", "牙龈炎" };
	private String[] fengshi = { "红斑狼疮", "痛风", "风湿性关节炎" };
	private String[] fuch = { "子宫肌瘤", "月经失调", "卵巢早衰", "早孕反应", "阴道瘙痒", "痛经",
			"宫颈糜烂", "羊水栓塞", "妊娠高血压", "宫外孕", "妇科炎症", "性交疼痛", "避孕", "白带异常",
			"阴道炎", "更年期综合症", "功能性子宫出血", "卵巢囊肿" };
	private String[] yangke = { "结核病", "肝炎", "流脑", "乙肝", "流行性腮腺炎", "麻疹",
			"狂犬病", "天花" };
	private String[] pifu = { "毛囊炎", "湿疹", "汗疱疹", "疥疮", "斑秃", "痤疮", "灰指甲",
			"痱子", "牛皮癣", "疣", "日光性皮炎", "手足癣", "皮肤过敏", "狐臭", "白癜风", "老年斑",
			"脱发", "皮炎", "尖锐湿疣", "皮肤瘙痒", "瘢痕疙瘩" };
	private String[] ek = { "小儿厌食症", "小儿营养不良", "小儿消化不良", "小儿肺炎",
			"小儿腹泻", "蛔虫病", "小儿咳嗽", "磨牙", "手足口病", "水痘", "儿童遗尿症", "新生儿黄疸",
			"鹅口疮", "抽动症", "小儿脑瘫", "小儿多动症", "风疹", "性早熟", "百日咳", "荨麻疹" };
	private String[] xlk = { "抑郁症", "强迫症", "焦虑症", "儿童孤独症" };

	/**
	 * Writes into the same map object the adapter was built with, not a copy, so
	 * notifyDataSetChanged sees the change. Afterwards only the key for index, its string form,
	 * maps to true. Keys run from "0" to "10" for the eleven departments.
	 */
	private Map<String, Boolean> selectOnly(int index) {
		Map<String, Boolean> selected = selection;
		for (int i = 0; i < departments.size(); i++) {
			if (i == index) {
				selected.put("" + i, true);
			} else {
				selected.put("" + i, false);
			}
		}
		return selected;
	}
	/**
	 * The order here fixes each department's position, which onListItemClick maps to an array:
	 * position 0 to neike, 1 to waike, and so on up to 10 to xlk.
	 */
	private List<String> loadkeshi() {
		List<String> departments = new ArrayList<String>();
		departments.add("内科");
		departments.add("外科");
		departments.add("中医科");
		departments.add("男科");
		departments.add("五官科");
		departments.add("风湿免疫科");
		departments.add("妇科");
		departments.add("传染病科 ");
		departments.add("皮肤科");
		departments.add("儿科");
		departments.add("心理科");
		return departments;
	}
	/**
	 * Builds the starting map with only "0" true, which matches the neike list that onCreate shows
	 * by default.
	 */
	private Map<String, Boolean> initialSelection() {
		Map<String, Boolean> selection = new HashMap<String, Boolean>();
		for (int i = 0; i < departments.size(); i++) {
			if (i == 0) {

				selection.put("" + i, true);
			} else {
				selection.put("" + i, false);
			}
		}
		return selection;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getFragmentManager();

		// departments has to be set before initialSelection, which sizes the map from departments.size().
		departments = loadkeshi();
		// departments must already be set here because this loop takes its bound from
		// departments.size().
		selection = initialSelection();
		// 此处用自定义的adapter添加数据
		adapter = new SelectableTextAdapter(getActivity(), R.layout.itemab, departments, selection);
		setListAdapter(adapter);
		// Shows the first department's diseases before any click, so the right-hand pane has
		// content from the start.
		Bundle b = new Bundle();
		ListFragmentB lb = new ListFragmentB(); // 初始显示
		b.putStringArray("id", neike);
		lb.setArguments(b);
		getFragmentManager().beginTransaction().replace(R.id.list2, lb)
				.commit(); // 默认显示内科

	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		// 根据点击的项设置状态
		selection = selectOnly(position); // Map<String,Boolean>
		adapter.notifyDataSetChanged();
		Bundle b = new Bundle();
		// 根据点击的项为ab选区加载相应的列表
		switch (position) {
			case 0:
				b.putStringArray("id", neike);
				break;
			case 1:
				b.putStringArray("id", waike);
				break;
			case 2:
				b.putStringArray("id", fuke);
				break;
			case 3:
				b.putStringArray("id", namke);
				break;
			case 4:
				b.putStringArray("id", wuguanke);
				break;
			case 5:
				b.putStringArray("id", fengshi);
				break;
			case 6:
				b.putStringArray("id", fuch);
				break;
			case 7:
				b.putStringArray("id", yangke);
				break;
			case 8:
				b.putStringArray("id", pifu);
				break;
			case 9:
				b.putStringArray("id", ek);
				break;
			case 10:
				b.putStringArray("id", xlk);
				break;
		}
		// A new ListFragmentB is made for each click, and replace() removes the fragment shown
		// before in R.id.list2.
		ListFragmentB lb = new ListFragmentB();
		lb.setArguments(b);
		getFragmentManager().beginTransaction().replace(R.id.list2, lb)
				.commit();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only hides the vertical scrollbar. getListView needs the created view, which is why this
		// runs here and not in onCreate.
		ListView lv = getListView();
		lv.setVerticalScrollBarEnabled(false);
	}
}

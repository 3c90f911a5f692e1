/*
 * Shows a fixed multi-paragraph company description in a single TextView.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.quasalin.R;

public class CompanyActivity extends Activity {
	private String text;
	private TextView textView;
	
	private void initViews(){
		textView = (TextView)findViewById(R.id.textView3);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_company);
		initViews();
		
		// Each paragraph starts with four spaces as an indent, and paragraphs are separated by a
		// blank line.
		text="    示例护理机构成立于1999年，公司注册资金1000万，是具有独立法人资格的股份公司。起步之初作为京内首家专业社会化陪患护理机构，主要服务于各医疗机构。目前公司已取得针对医院陪护的ISO9001质量管理体系认证。结合行业特点，顺应护理行业社会化的市场需求，遵从北京市卫生局关于《医院护工必须持证上岗》的指示精神逐步壮大发展。\n\n    多年来，全体员工以精良的服务品质，先后赢得了众多优异的成绩，并以此吸引了业界的瞩目，客户的青睐。目前公司业务拓展到天津、辽宁、内蒙、上海、湖南、陕西等地。随着管理经验日益完善，管理制度更加科学严谨，管理理念也愈加体现了人文精神。随着接管项目的不断增加，公司总结出一整套资源共享体系：人力资源共享、管理资源共享、信息资源共享等。从而降低了管理成本，提高了管理水准。真正实现了规模经营、成本经营。\n\n    公司借鉴先进的管理经验，实施正规、科学、严格的管理理念，对员工进行严格全面的选拔，聘请有多年专业经验的管理人士进行专门培训指导。现今本公司已拥有中层管理人员98人，专业的员工队伍1450人，并获得了卫生部、劳动部等要求护理人员从业的各种职业资格证书。";
		
		textView.setText(text);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.company, menu);
		return true;
	}
}

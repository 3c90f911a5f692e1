/*
 * Shows a help page of five questions whose answers expand as an accordion. Tapping a question row
 * shows its answer and hides the other four; tapping it again hides it, so at most one answer is
 * visible at a time. onCreate sets the layout and the back button, then init binds the five
 * row-and-answer pairs and installs their click listeners.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.R;

public class HelpAndTicklingActivity extends Activity {
	private RelativeLayout questionLayout1;
	private RelativeLayout questionLayout2;
	private RelativeLayout questionLayout3;
	private RelativeLayout questionLayout4;
	private RelativeLayout questionLayout5;
	
	private TextView answerText1;
	private TextView answerText2;
	private TextView answerText3;
	private TextView answerText4;
	private TextView answerText5;
	private ImageView backButton;
	
	private void init(){
		answerText1 = (TextView)findViewById(R.id.text1);
		answerText2 = (TextView)findViewById(R.id.text2);
		answerText3 = (TextView)findViewById(R.id.text3);
		answerText4 = (TextView)findViewById(R.id.text4);
		answerText5 = (TextView)findViewById(R.id.text5);
		// Row ids run from layout2 to layout6 while answer ids run from text1 to text5, so
		// questionLayoutN pairs with answerTextN even though the id numbers are offset by one.
		questionLayout1 = (RelativeLayout)findViewById(R.id.layout2);
		questionLayout2 = (RelativeLayout)findViewById(R.id.layout3);
		questionLayout3 = (RelativeLayout)findViewById(R.id.layout4);
		questionLayout4 = (RelativeLayout)findViewById(R.id.layout5);
		questionLayout5 = (RelativeLayout)findViewById(R.id.layout6);
		questionLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// For example, with answer 1 open, tapping row 3 shows answer 3 and hides answer
				// 1; tapping row 3 again hides answer 3 and leaves none shown.
				if (answerText1.getVisibility()==View.GONE) {
					answerText1.setVisibility(View.VISIBLE);
					answerText2.setVisibility(View.GONE);
					answerText3.setVisibility(View.GONE);
					answerText4.setVisibility(View.GONE);
					answerText5.setVisibility(View.GONE);
				}else {
					// Collapsing touches only this answer, because the opening branch has already
					// hidden all the others.
					answerText1.setVisibility(View.GONE);
				}
			}
		});
		// Same toggle for the second pair: it opens answerText2 and closes the rest.
		questionLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (answerText2.getVisibility()==View.GONE) {
					answerText2.setVisibility(View.VISIBLE);
					answerText1.setVisibility(View.GONE);
					answerText3.setVisibility(View.GONE);
					answerText4.setVisibility(View.GONE);
					answerText5.setVisibility(View.GONE);
				}else {
					answerText2.setVisibility(View.GONE);
				}
				
			}
		});
		// Same toggle for the third pair, driven by answerText3's visibility.
		questionLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (answerText3.getVisibility()==View.GONE) {
					answerText3.setVisibility(View.VISIBLE);
					answerText1.setVisibility(View.GONE);
					answerText2.setVisibility(View.GONE);
					answerText4.setVisibility(View.GONE);
					answerText5.setVisibility(View.GONE);
				}else {
					answerText3.setVisibility(View.GONE);
				}
				
			}
		});
		// Same toggle for the fourth pair, driven by answerText4's visibility.
		questionLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (answerText4.getVisibility()==View.GONE) {
					answerText4.setVisibility(View.VISIBLE);
					answerText1.setVisibility(View.GONE);
					answerText2.setVisibility(View.GONE);
					answerText3.setVisibility(View.GONE);
					answerText5.setVisibility(View.GONE);
				}else {
					answerText4.setVisibility(View.GONE);
				}
			}
		});
		// Same toggle for the fifth pair, driven by answerText5's visibility.
		questionLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (answerText5.getVisibility()==View.GONE) {
					answerText5.setVisibility(View.VISIBLE);
					answerText1.setVisibility(View.GONE);
					answerText2.setVisibility(View.GONE);
					answerText3.setVisibility(View.GONE);
					answerText4.setVisibility(View.GONE);
				}else {
					answerText5.setVisibility(View.GONE);
				}
				
			}
		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature is called before setContentView, the order it requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //没有标题栏
		setContentView(R.layout.activity_helpandtickling);
		backButton = (ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// init runs after setContentView so that findViewById can resolve the rows and answers.
		init();
	}
	

}

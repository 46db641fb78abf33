/*
 * Shows the common-questions screen by loading BaseApplication.PROBLEM_URL in a WebView with
 * JavaScript allowed, plus a back button. It also holds a native question list path: a handler
 * message 0 carries a List of QuestionElement, which showQuestions turns into question and answer
 * rows in questionLayout. Message 1 carries an error string shown as a toast. Both messages close
 * the progress dialog.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.entity.QuestionElement;

import java.util.List;

/**
 * @Description 常见问题 
 */

public class InstructionActivity extends Activity {

	/**
	 * Holds the app's BaseApplication, cast from getApplication() in onCreate.
	 */
	private BaseApplication application = null;

	/**
	 * Created in onCreate; only the handler dismisses it, and each dismissal is guarded against
	 * null.
	 */
	ProgressDialog progressDialog;

	// 常见问题列表
	LinearLayout questionLayout;

	// 返回 按钮
	private Button backButton;

	// 加载网页
	private WebView browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_layout);

		application = (BaseApplication) this.getApplication();
		questionLayout = (LinearLayout) this.findViewById(R.id.commonBottomContentLayout);

		// 返回 按钮
		this.backButton = (Button) this.findViewById(R.id.bankBackButton);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 初始化弹出框
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");

		browser = (WebView) findViewById(R.id.browser);

		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		browser.loadUrl(BaseApplication.PROBLEM_URL);
	}

	// 显示常见问题列表
	final void showQuestions(LinearLayout layout, List questions) {
		// A null or empty list adds nothing.
		if (questions == null || questions.size() == 0)
			return;

		// Each question adds two rows, a black question at text size 20 with a 20 top margin, then
		// a grey answer at size 18 with a 12 top margin. Both are indented 35, and rows are
		// appended after any already in the layout.
		for (int i = 0; i < questions.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 20;
			params.leftMargin = 35;
			TextView questionText = new TextView(InstructionActivity.this);
			questionText.setGravity(Gravity.LEFT); // 设置TextView显示的方向为居左
			questionText.setTextSize(20);
			layout.addView(questionText, params);// 添加问题
			String question = ((QuestionElement) questions.get(i)).getQuestion();
			// Turns a literal backslash-n pair in the text into a real line break.
			question = question.replace("\\n", "\n");
			// Example: number 3 with question "X" gives "问题 3 :X".
			questionText.setText("问题 "+((QuestionElement) questions.get(i)).getNumber() +" :"+ question);
			questionText.setTextColor(Color.BLACK);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.topMargin = 12;
			params1.leftMargin = 35;
			TextView answerText = new TextView(InstructionActivity.this);
			answerText.setGravity(Gravity.LEFT); // 设置TextView显示的方向为居左
			answerText.setTextSize(18);
			answerText.setTextColor(Color.GRAY);
			layout.addView(answerText, params1);// 添加答案
			String answer = ((QuestionElement) questions.get(i)).getAnswer();
			answer = answer.replace("\\n", "\n");
			answerText.setText("解决 :" + answer);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Handler负责界面的相关操作
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 brings the question List in obj and message 1 brings an error String;
			// other codes are ignored.
			switch (msg.what) {
			case 0: // 加载成功，显示问题列表
				List questions = (List) msg.obj;
				showQuestions(questionLayout, questions);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 1: // 加载失败，提示错误信息
				Toast.makeText(InstructionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

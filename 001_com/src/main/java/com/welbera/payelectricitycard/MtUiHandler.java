/*
 * Updates the MT activity's views, keyed by msg.what, with a String in obj. Codes 0 and 1 append
 * log text, and 2 shows an amount on the read-card layout. Codes 3 to 5 show a final message and a
 * back button, and 6 and 7 advance the read and submit progress bars. Like the other handlers
 * here, it writes the activity's views directly, so it needs the UI thread's looper.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welbera.payelectricitycard.base.BaseApplication;

class MtUiHandler extends Handler {
	final UnifyPayElecForMTActivity activity;

	MtUiHandler(UnifyPayElecForMTActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			activity.tvMoney.append((String) msg.obj + "\n");
			break;
		case 1:

			activity.tvPayTip.append((String) msg.obj);
			// Update text is also printed to standard output when the application's log flag is
			// on.
			if (((BaseApplication) activity.getApplication()).ismLogFlag())
				System.out.println("===============update result:=========="
						+ (String) msg.obj);
			break;
		case 2:
			activity.tvAmountHint.setText((String) msg.obj);
			activity.tvAmountHint.setTextSize(25);
			activity.layoutReadCard.setVisibility(View.VISIBLE);
			activity.layoutPayForm.setVisibility(View.INVISIBLE);
			// Numeric text is in hundredths. For example, "1250" becomes 12.5 before percentFormat
			// formats it.
			if (UnifyPayElecForMTActivity.isNumber((String) msg.obj)) {
				double amount = 1.0 * Integer.parseInt((String) msg.obj) / 100;
				activity.tvAmountHint.setText(activity.percentFormat
						.format(amount));
			}
			break;
		// Case 3 adds the crying face, while cases 4 and 5 share the same layout without changing
		// the face.
		case 3:
			activity.tvAmountHint.setText((String) msg.obj);
			activity.tvAmountHint.setTextSize(14);
			activity.btnReadDevice.setVisibility(View.INVISIBLE);
			activity.layoutProgress.setVisibility(View.INVISIBLE);
			activity.btnBack.setVisibility(View.VISIBLE);
			activity.layoutReadCard.setVisibility(View.VISIBLE);
			activity.layoutPayForm.setVisibility(View.INVISIBLE);
			activity.setFaceIcon("cry");
			break;
		case 4:
		case 5:
			activity.tvAmountHint.setText((String) msg.obj);
			activity.tvAmountHint.setTextSize(14);
			activity.btnReadDevice.setVisibility(View.INVISIBLE);
			activity.layoutProgress.setVisibility(View.INVISIBLE);
			activity.btnBack.setVisibility(View.VISIBLE);
			activity.layoutReadCard.setVisibility(View.VISIBLE);
			activity.layoutPayForm.setVisibility(View.INVISIBLE);
			break;
		case 6:
			if (UnifyPayElecForMTActivity.isNumber((String) msg.obj)) {
				int i = Integer.parseInt((String) msg.obj);
				activity.progressBarCard.setProgress(i);
				activity.ivStep1.setImageResource(R.drawable.ic_step_progress);
				activity.tvTitle.setText("正在读卡");
				// At 5 the face switches to running. At 42 the read step is marked done and the
				// title moves on to the purchase query. Non-numeric text is ignored.
				if (i == 5) {
					activity.setFaceIcon("run");
				}
				if (i == 42) {
					activity.ivStep1.setImageResource(R.drawable.ic_step_ok);
					activity.tvTitle.setText("购电查询");
				}
			}
			break;
		case 7:
			if (UnifyPayElecForMTActivity.isNumber((String) msg.obj)) {
				int i = Integer.parseInt((String) msg.obj);
				activity.progressBarSubmit.setProgress(i);
				activity.ivStep3.setImageResource(R.drawable.ic_step_writing);
				activity.tvTitle.setText("正在写卡");
				// At 58 the face switches to running. At 100 the title reports a successful write,
				// step four shows ok and the face becomes ok.
				if (i == 58) {
					activity.setFaceIcon("run");
				}
				if (i == 100) {
					activity.ivStep3.setImageResource(R.drawable.ic_step_writing);
					activity.tvTitle.setText("写卡成功");
					activity.ivStep4.setImageResource(R.drawable.ic_step_ok);
					activity.setFaceIcon("ok");
				}
			}
			break;
		}
		super.handleMessage(msg);
	}
}

/*
 * Turns progress and result messages, each carrying a String in message.obj, into updates of the
 * activity's card-purchase screen. Codes 0 and 1 append text, 2 shows the amount, and 3 and 4 show
 * the failure layout. Codes 6 and 7 advance the read and write progress bars with their step icons
 * and titles. Code 5 and any unlisted code only reach the base Handler.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welbera.payelectricitycard.base.BaseApplication;

import java.io.PrintStream;

class UnifyOrderForMTActivityClosure5 extends Handler {
    // UnifyOrderForMTActivity
    final UnifyOrderForMTActivity activity;

    UnifyOrderForMTActivityClosure5(UnifyOrderForMTActivity activity) {
        // UnifyOrderForMTActivity
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        PrintStream out;
        StringBuilder builder;
        switch(message.what) {
            case 0:
                // Each prompt line is appended with a trailing newline, whereas code 1 appends to
                // detailText without one.
                this.activity.promptTextA.append((String)message.obj + "\n");
                break;
            case 1:
                this.activity.detailText.append((String)message.obj);
                // The result text is echoed to standard output only when the application's log
                // flag is on.
                if(((BaseApplication)this.activity.getApplication()).ismLogFlag()) {
                    out = System.out;
                    builder = new StringBuilder();
                    builder.append("===============update result:==========");
                    builder.append((String)message.obj);
                    out.println(builder.toString());
                }

                break;
            case 2:
                this.activity.hintText.setText((String)message.obj);
                this.activity.hintText.setTextSize(25.0F);
                this.activity.stepOneLayout.setVisibility(View.VISIBLE);
                this.activity.stepTwoLayout.setVisibility(View.INVISIBLE);
                // A numeric obj replaces the raw text with a formatted value divided by 100. For
                // example, "1250" is parsed to 1250 and shown as percentFormat's rendering of
                // 12.5. Non-numeric text stays as it was set above, at the larger 25 text size.
                if(UnifyOrderForMTActivity.isNumeric((String)message.obj)) {
                    double amount = (double)Integer.parseInt((String)message.obj);
                    this.activity.hintText.setText(this.activity.percentFormat.format(amount * 1.0D / 100.0D));
                }
                break;
            // Codes 3 and 4 set the same failure layout, with the cancel button shown and the open
            // and pay controls hidden; only code 3 also sets the "cry" face icon.
            case 3:
                this.activity.hintText.setText((String)message.obj);
                this.activity.hintText.setTextSize(14.0F);
                this.activity.openDeviceButton.setVisibility(View.INVISIBLE);
                this.activity.payLayout.setVisibility(View.INVISIBLE);
                this.activity.cancelButton.setVisibility(View.VISIBLE);
                this.activity.stepOneLayout.setVisibility(View.VISIBLE);
                this.activity.stepTwoLayout.setVisibility(View.INVISIBLE);
                this.activity.setFaceIcon("cry");
                break;
            case 4:
                this.activity.hintText.setText((String)message.obj);
                this.activity.hintText.setTextSize(14.0F);
                this.activity.openDeviceButton.setVisibility(View.INVISIBLE);
                this.activity.payLayout.setVisibility(View.INVISIBLE);
                this.activity.cancelButton.setVisibility(View.VISIBLE);
                this.activity.stepOneLayout.setVisibility(View.VISIBLE);
                this.activity.stepTwoLayout.setVisibility(View.INVISIBLE);
                break;
            case 6:
                // Read progress is applied only when obj is numeric; any other text leaves the
                // screen unchanged.
                if(UnifyOrderForMTActivity.isNumeric((String)message.obj)) {
                    int readProgress = Integer.parseInt((String)message.obj);
                    this.activity.cardProgress.setProgress(readProgress);
                    this.activity.cardIcon1.setImageResource(R.drawable.ic_step_progress);
                    this.activity.titleText.setText("正在读卡");
                    // At 5 the face icon switches to "run". At 42 the read step is marked ok, the
                    // title moves to the purchase-query step (购电查询), and the second step icon is
                    // set.
                    if(readProgress == 5) {
                        this.activity.setFaceIcon("run");
                    }

                    if(readProgress == 42) {
                        this.activity.cardIcon1.setImageResource(R.drawable.ic_step_ok);
                        this.activity.titleText.setText("购电查询");
                        this.activity.cardIcon2.setImageResource(R.drawable.ic_step_new);
                    }
                }
                break;
            case 7:
                if(UnifyOrderForMTActivity.isNumeric((String)message.obj)) {
                    // Write progress is set on queryProgress. At 58 the face switches to "run". At
                    // 100 the title reads "写卡成功" and the fourth step icon is marked ok.
                    int writeProgress = Integer.parseInt((String)message.obj);
                    this.activity.queryProgress.setProgress(writeProgress);
                    this.activity.cardIcon3.setImageResource(R.drawable.ic_step_writing);
                    this.activity.titleText.setText("正在写卡");
                    if(writeProgress == 58) {
                        this.activity.setFaceIcon("run");
                    }

                    if(writeProgress == 100) {
                        this.activity.cardIcon3.setImageResource(R.drawable.ic_step_writing);
                        this.activity.titleText.setText("写卡成功");
                        this.activity.cardIcon4.setImageResource(R.drawable.ic_step_ok);
                    }
                }
        }

        super.handleMessage(message);
    }
}

/*
 * Handler that applies UI updates for the write-card activity, keyed by msg.what, with a String
 * payload in msg.obj. Codes 0 and 1 append log text, 2 to 4 set the status text and buttons for
 * progress, failure and success, and 5 and 6 move the read and write step displays. Unknown codes
 * are ignored.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.base.BaseApplication;

class UnifyPayWriteCardActivity$3
  extends Handler
{
  UnifyPayWriteCardActivity$3(UnifyPayWriteCardActivity activity) {
	this.activity = activity;
}

  final UnifyPayWriteCardActivity activity;

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0:
      this.activity.numberText.append((String)msg.obj + "\n");
      break;
    case 1:
      this.activity.nameText.append((String)msg.obj);
      if (((BaseApplication)this.activity.getApplication()).ismLogFlag()) {
        System.out.println("===============update result:==========" + (String)msg.obj);
      }
      break;
    case 2:
      this.activity.infoText.setText((String)msg.obj);
      this.activity.infoText.setTextSize(25.0F);
      this.activity.startButton.setEnabled(false);
      if (UnifyPayWriteCardActivity.isNumeric((String)msg.obj))
      {
        // Widened to double so the division is not integer division; for example "11" gives 11 /
        // 22 = 0.5, which percentFormat then formats.
        double value = Integer.parseInt((String)msg.obj);
        this.activity.infoText.setText(this.activity.percentFormat.format(value * 1.0D / 22.0D));
      }
      break;
    case 3:
      this.activity.infoText.setText((String)msg.obj);
      this.activity.infoText.setTextSize(14.0F);
      // Failure state: the start button is enabled and made visible again (0 is View.VISIBLE), so
      // it can be pressed once more.
      this.activity.startButton.setEnabled(true);
      this.activity.startButton.setVisibility(0);
      this.activity.setFaceIcon("cry");
      break;
    case 4:
      this.activity.infoText.setText((String)msg.obj);
      this.activity.infoText.setTextSize(14.0F);
      // 4 is View.INVISIBLE, so the start button keeps its space while the close button takes its
      // place.
      this.activity.startButton.setVisibility(4);
      this.activity.closeButton.setVisibility(0);
      this.activity.setFaceIcon("ok");
      break;
    case 5:
      if (UnifyPayWriteCardActivity.isNumeric((String)msg.obj))
      {
        int step = Integer.parseInt((String)msg.obj);
        this.activity.stepProgress.setProgress(step);
        this.activity.cardImage.setImageResource(R.drawable.ic_step_progress);
        this.activity.messageText.setText("正在读卡");
        // Step 1 switches the face icon to run; step 10 marks the read stage done and highlights
        // the second stage.
        if (step == 1) {
          this.activity.setFaceIcon("run");
        }
        if (step == 10)
        {
          this.activity.cardImage.setImageResource(R.drawable.ic_step_ok);
          this.activity.messageText.setText("请求写卡");
          this.activity.secondImage.setImageResource(R.drawable.ic_step_new);
        }
      }
      break;
    case 6:
      if (UnifyPayWriteCardActivity.isNumeric((String)msg.obj))
      {
        int step = Integer.parseInt((String)msg.obj);
        this.activity.writeProgress.setProgress(step);
        this.activity.secondImage.setImageResource(R.drawable.ic_step_new);
        this.activity.messageText.setText("正在写卡");
        // Step 12 marks the write stage done and moves the highlight to the third stage icon.
        if (step == 12)
        {
          this.activity.secondImage.setImageResource(R.drawable.ic_step_ok);
          this.activity.messageText.setText("写卡成功");
          this.activity.thirdImage.setImageResource(R.drawable.ic_step_writing);
        }
      }
      break;
    default:
      break;
    }
    super.handleMessage(msg);
  }
}

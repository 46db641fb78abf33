/*
 * Applies UI updates posted to the oil card balance activity, choosing the change by the message's
 * what code and reading obj as a String. Codes 0 and 1 add log text to two text views. Code 2
 * shows a balance in large type and disables the open-device button. Code 3 shows a failure with
 * the button enabled and a "cry" face, and code 4 shows success with the close button and an "ok"
 * face. Codes 5 and 6 move the step and total progress bars and their step icons, and other codes
 * change nothing.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.base.BaseApplication;

class UnifyQueryOilCardMoneyActivityClosure3
  extends Handler
{
  final UnifyQueryOilCardMoneyActivity activity;
  
  UnifyQueryOilCardMoneyActivityClosure3(UnifyQueryOilCardMoneyActivity paramUnifyQueryOilCardMoneyActivity)
  {
    this.activity = paramUnifyQueryOilCardMoneyActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    int i;
    switch (paramMessage.what)
    {
    case 0: 
      // Each code 0 line ends with a newline, while code 1 text is appended exactly as sent.
      this.activity.valueText1.append((String)paramMessage.obj + "\n");
      break;
    case 1: 
      this.activity.valueText2.append((String)paramMessage.obj);
      if (((BaseApplication)this.activity.getApplication()).ismLogFlag()) {
        System.out.println("===============update result:==========" + (String)paramMessage.obj);
      }
      break;
    case 2: 
      this.activity.titleText.setText((String)paramMessage.obj);
      this.activity.titleText.setTextSize(25.0F);
      this.activity.openDeviceButton.setEnabled(false);
      // Only numeric text is reformatted; otherwise the raw text set above stays shown.
      if (UnifyQueryOilCardMoneyActivity.isNumeric((String)paramMessage.obj))
      {
        // amount arrives in hundredths
        double d1 = Integer.parseInt((String)paramMessage.obj);
        // For example "1234" becomes 12.34 before percentFormat formats it.
        this.activity.titleText.setText(this.activity.percentFormat.format(d1 * 1.0D / 100.0D));
      }
      break;
    case 3: 
      this.activity.titleText.setText((String)paramMessage.obj);
      this.activity.titleText.setTextSize(14.0F);
      this.activity.openDeviceButton.setEnabled(true);
      // 0 is View.VISIBLE; at code 4, 4 is View.INVISIBLE, which hides the button but keeps its
      // space.
      this.activity.openDeviceButton.setVisibility(0);
      this.activity.setFaceImage("cry");
      if (this.activity.app.ismLogFlag()) {
        System.out.println("===============update result:==========" + (String)paramMessage.obj);
      }
      break;
    case 4: 
      this.activity.titleText.setText((String)paramMessage.obj);
      this.activity.titleText.setTextSize(14.0F);
      this.activity.openDeviceButton.setVisibility(4);
      this.activity.closeButton.setVisibility(0);
      this.activity.setFaceImage("ok");
      break;
    case 5: 
      if (UnifyQueryOilCardMoneyActivity.isNumeric((String)paramMessage.obj))
      {
        i = Integer.parseInt((String)paramMessage.obj);
        this.activity.stepProgress.setProgress(i);
        this.activity.signalImage1.setImageResource(R.drawable.ic_step_progress);
        this.activity.infoText.setText("正在读卡");
        // A value of 1 starts the "run" face, and 10 marks reading done and the write step as
        // requested.
        if (i == 1) {
          this.activity.setFaceImage("run");
        }
        if (i == 10)
        {
          this.activity.signalImage1.setImageResource(R.drawable.ic_step_ok);
          this.activity.infoText.setText("请求写卡");
          this.activity.signalImage2.setImageResource(R.drawable.ic_step_new);
        }
      }
      break;
    case 6: 
      if (UnifyQueryOilCardMoneyActivity.isNumeric((String)paramMessage.obj))
      {
        i = Integer.parseInt((String)paramMessage.obj);
        this.activity.totalProgress.setProgress(i);
        this.activity.signalImage2.setImageResource(R.drawable.ic_step_new);
        this.activity.infoText.setText("正在写卡");
        // A value of 11 marks the write as finished and moves the third step icon to writing.
        if (i == 11)
        {
          this.activity.signalImage2.setImageResource(R.drawable.ic_step_ok);
          this.activity.infoText.setText("写卡成功");
          this.activity.signalImage3.setImageResource(R.drawable.ic_step_writing);
        }
      }
      break;
    default: 
      break;
    }
    super.handleMessage(paramMessage);
  }
}

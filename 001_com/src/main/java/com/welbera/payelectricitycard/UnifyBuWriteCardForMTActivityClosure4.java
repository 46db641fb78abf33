/*
 * Handler that updates the MT card-writing screen's text, progress bars, step icons and status
 * from messages posted during a write. Codes 0 and 1 append log text, codes 5 and 6 report read
 * and write progress as numeric strings, codes 4 and 3 show the final success or failure message,
 * and code 2 shows an amount. Progress moves the step icons forward: read progress reaching 10
 * marks step one done, and write progress reaching 11 marks step two done and step three as
 * writing. Other codes are ignored.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;

import com.welbera.payelectricitycard.base.BaseApplication;

 class UnifyBuWriteCardForMTActivityClosure4 extends Handler {
   final UnifyBuWriteCardForMTActivity activity;

   UnifyBuWriteCardForMTActivityClosure4(UnifyBuWriteCardForMTActivity paramUnifyBuWriteCardForMTActivity) {
     this.activity = paramUnifyBuWriteCardForMTActivity;
  }
  
   @Override
   public void handleMessage(Message paramMessage) {
    switch (paramMessage.what) {
      case 1:
        // Unlike code 0, no newline is added here, so one payload runs into the next unless it
        // ends in a line break itself.
        this.activity.secondInfoText.append((String)paramMessage.obj);
        if (((BaseApplication)this.activity.getApplication()).ismLogFlag())
          System.out.println("===============update result:==========" + (String)paramMessage.obj); 
        break;
      case 0:
        this.activity.firstInfoText.append((String)paramMessage.obj + "\n");
        break;
      case 6:
        // Non-numeric payloads are skipped. Every numeric value resets the icon and label to the
        // writing state, and only the value 11 then replaces them with success.
        if (UnifyBuWriteCardForMTActivity.isNumeric((String)paramMessage.obj)) {
          int j = Integer.parseInt((String)paramMessage.obj);
          this.activity.progress2.setProgress(j);
          this.activity.statusImage2.setImageResource(R.drawable.ic_step_new);
          this.activity.progressLabel.setText("正在写卡");
          if (j == 11) {
            this.activity.statusImage2.setImageResource(R.drawable.ic_step_ok);
            this.activity.progressLabel.setText("写卡成功");
            this.activity.statusImage3.setImageResource(R.drawable.ic_step_writing);
          } 
        } 
        break;
      case 5:
        if (UnifyBuWriteCardForMTActivity.isNumeric((String)paramMessage.obj)) {
          int j = Integer.parseInt((String)paramMessage.obj);
          this.activity.progress1.setProgress(j);
          this.activity.statusImage1.setImageResource(R.drawable.ic_step_progress);
          this.activity.progressLabel.setText("正在读卡");
          // The first read step sets the activity status to run.
          if (j == 1)
            this.activity.setStatus("run"); 
          if (j == 10) {
            this.activity.statusImage1.setImageResource(R.drawable.ic_step_ok);
            this.activity.progressLabel.setText("请求写卡");
            this.activity.statusImage2.setImageResource(R.drawable.ic_step_new);
          } 
        } 
        break;
      case 4:
        this.activity.infoText.setText((String)paramMessage.obj);
        this.activity.infoText.setTextSize(14.0F);
        // Success hides the open-device button (4 is View.INVISIBLE) and shows the finish button
        // (0 is View.VISIBLE).
        this.activity.openDeviceButton.setVisibility(4);
        this.activity.finishButton.setVisibility(0);
        this.activity.setStatus("ok");
        break;
      case 3:
        this.activity.infoText.setText((String)paramMessage.obj);
        this.activity.infoText.setTextSize(14.0F);
        // Failure re-enables and shows the open-device button and sets the status to cry.
        this.activity.openDeviceButton.setEnabled(true);
        this.activity.openDeviceButton.setVisibility(0);
        this.activity.setStatus("cry");
        if (this.activity.app.ismLogFlag())
          System.out.println("===============update result:==========" + (String)paramMessage.obj); 
        break;
      case 2:
        this.activity.infoText.setText((String)paramMessage.obj);
        // The amount is shown in large text and the open-device button is disabled; a non-numeric
        // payload stays on screen as raw text.
        this.activity.infoText.setTextSize(25.0F);
        this.activity.openDeviceButton.setEnabled(false);
        // a numeric value is an amount in cents, shown in yuan
        if (UnifyBuWriteCardForMTActivity.isNumeric((String)paramMessage.obj)) {
          // For example, the payload 1250 becomes 12.5 before percentFormat formats it.
          double d = Integer.parseInt((String)paramMessage.obj);
          Double.isNaN(d);
          d *= 1.0D;
          double d1 = 100.0D;
          Double.isNaN(d1);
          this.activity.infoText.setText(this.activity.percentFormat.format(d / d1));
        } 
        break;
    } 
    super.handleMessage(paramMessage);
  }
}

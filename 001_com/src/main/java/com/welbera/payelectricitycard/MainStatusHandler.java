/*
 * Applies status updates to the main activity's views, keyed by msg.what, with a String in obj.
 * Codes 0 and 1 append log text, and 2 shows an amount. Codes 3 to 5 switch to the final message
 * layout, and 6 and 7 drive the read and write progress. The handler writes the activity's view
 * fields directly, so it has to be bound to the UI thread's looper, which the no-argument Handler
 * constructor takes from the thread that creates it.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MainStatusHandler extends Handler {
   final UnifyPayElecMainActivity activity;

   MainStatusHandler(UnifyPayElecMainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
      int i;
      switch(msg.what) {
         case 0:
            // Case 0 puts each text on its own line, while case 1 appends text as given, with no
            // separator.
            this.activity.resultLabel.append((String)msg.obj + "\n");
            break;
         case 1:
            this.activity.detailLabel.append((String)msg.obj);
            break;
         case 2:
            this.activity.messageView.setText((String)msg.obj);
            this.activity.messageView.setTextSize(25.0F);
            this.activity.openButton.setEnabled(false);
            this.activity.firstPanel.setVisibility(View.VISIBLE);
            this.activity.secondPanel.setVisibility(View.INVISIBLE);
            // Numeric text is divided by 23 and shown through percentFormat. For example, "46"
            // becomes 2.0 before formatting. Non-numeric text stays as the plain message set
            // above.
            if(UnifyPayElecMainActivity.isNumeric((String)msg.obj)) {
                double amount = 1.0 * Integer.parseInt((String)msg.obj) / 23.0;
                this.activity.messageView.setText(this.activity.percentFormat.format(amount));
            }
            break;
         // Case 3 is the end layout with the crying face and case 4 the same layout with the ok
         // face. Case 5 changes no face icon and, unlike 3 and 4, leaves openButton's enabled
         // state as it was.
         case 3:
            this.activity.messageView.setText((String)msg.obj);
            this.activity.messageView.setTextSize(14.0F);
            this.activity.openButton.setVisibility(View.INVISIBLE);
            this.activity.openButton.setEnabled(false);
            this.activity.resultPanel.setVisibility(View.INVISIBLE);
            this.activity.exitButton.setVisibility(View.VISIBLE);
            this.activity.firstPanel.setVisibility(View.VISIBLE);
            this.activity.secondPanel.setVisibility(View.INVISIBLE);
            this.activity.setFaceIcon("cry");
            break;
         case 4:
            this.activity.messageView.setText((String)msg.obj);
            this.activity.messageView.setTextSize(14.0F);
            this.activity.openButton.setVisibility(View.INVISIBLE);
            this.activity.openButton.setEnabled(false);
            this.activity.resultPanel.setVisibility(View.INVISIBLE);
            this.activity.exitButton.setVisibility(View.VISIBLE);
            this.activity.firstPanel.setVisibility(View.VISIBLE);
            this.activity.secondPanel.setVisibility(View.INVISIBLE);
            this.activity.setFaceIcon("ok");
            break;
         case 5:
            this.activity.messageView.setText((String)msg.obj);
            this.activity.messageView.setTextSize(14.0F);
            this.activity.openButton.setVisibility(View.INVISIBLE);
            this.activity.resultPanel.setVisibility(View.INVISIBLE);
            this.activity.exitButton.setVisibility(View.VISIBLE);
            this.activity.firstPanel.setVisibility(View.VISIBLE);
            this.activity.secondPanel.setVisibility(View.INVISIBLE);
            break;
         case 6:
            // Text that is not numeric is ignored. Step 1 switches the face to running, and step
            // 10 marks the read step done and highlights the next step icon.
            if(UnifyPayElecMainActivity.isNumeric((String)msg.obj)) {
                i = Integer.parseInt((String)msg.obj);
                this.activity.readProgress.setProgress(i);
                this.activity.stepIconOne.setImageResource(R.drawable.ic_step_progress);
                this.activity.statusView.setText("正在读卡");
                if(i == 1) {
                    this.activity.setFaceIcon("run");
                }

                if(i == 10) {
                    this.activity.stepIconOne.setImageResource(R.drawable.ic_step_ok);
                    this.activity.statusView.setText("购电查询");
                    this.activity.stepIconTwo.setImageResource(R.drawable.ic_step_new);
                }
            }
            break;
         case 7:
            // Write progress works the same way: step 1 sets the running face and step 11 marks
            // the write step as succeeded.
            if(UnifyPayElecMainActivity.isNumeric((String)msg.obj)) {
                i = Integer.parseInt((String)msg.obj);
                this.activity.writeProgress.setProgress(i);
                this.activity.stepIconThree.setImageResource(R.drawable.ic_step_writing);
                this.activity.statusView.setText("正在写卡");
                if(i == 1) {
                    this.activity.setFaceIcon("run");
                }

                if(i == 11) {
                    this.activity.stepIconThree.setImageResource(R.drawable.ic_step_ok);
                    this.activity.statusView.setText("写卡成功");
                    this.activity.stepIconFour.setImageResource(R.drawable.ic_step_good);
                }
            }
      }

      // Passes the message on to the base Handler after the views are updated, for every code,
      // including codes not listed.
      super.handleMessage(msg);
   }
}

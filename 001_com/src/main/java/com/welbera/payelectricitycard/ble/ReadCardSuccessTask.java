/*
 * Runs on the UI thread once the reader returns a card read. It copies the result map's entries
 * onto the activity and starts the purchase query only when the key fields are present. It also
 * stores the connected device's colon-free address in shared preferences, which onScanFinished in
 * UnifyOrderForBluetoothActivityClosure4 reads to reconnect without showing a chooser.
 */
package com.welbera.payelectricitycard.ble;

import android.content.SharedPreferences;

import com.welbera.payelectricitycard.util.RegexUtil;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import com.welbera.payelectricitycard.R;

class ReadCardSuccessTask implements Runnable {
    final CardReadListener listener;
    final LinkedHashMap resultMap;

    @Override
    public void run() {
        UnifyOrderForBluetoothActivity activity = listener.handler.activity;
        if(activity.connectDialog != null)
            activity.connectDialog.dismiss();
        StringBuilder builder = new StringBuilder();
        // Builds a "KEY:value" line for each of the eight entries, in order from CARDSERIALNO to
        // FILE5.
        builder.append(RegexUtil.appendAndStart(RegexUtil.appendAndStart(RegexUtil.appendAndStart(RegexUtil.appendAndStart(RegexUtil.appendAndStart(RegexUtil.appendAndStart(RegexUtil.appendAndStart(RegexUtil.newBuilder("CARDSERIALNO:"), (String) resultMap.get("CARDSERIALNO"), "\n", builder, "READCARDINFO:"), (String) resultMap.get("READCARDINFO"), "\n", builder, "CARDRANDOMNO:"), (String) resultMap.get("CARDRANDOMNO"), "\n", builder, "FILE1:"), (String) resultMap.get("FILE1"), "\n", builder, "FILE2:"), (String) resultMap.get("FILE2"), "\n", builder, "FILE3:"), (String) resultMap.get("FILE3"), "\n", builder, "FILE4:"), (String) resultMap.get("FILE4"), "\n", builder, "FILE5:").append((String) resultMap.get("FILE5")).append("\n").toString());
        activity.cardSerialNo = (String) resultMap.get("CARDSERIALNO");
        // Keep only the last 16 characters of the serial number
        if(!activity.cardSerialNo.equals("") && activity.cardSerialNo.length() > 16)
            try {
                // For a 20-character serial the substring starts at 20 - 16 = 4, which keeps
                // indices 4 to 19. A serial of 16 or fewer characters is kept whole.
                activity.cardSerialNo = activity.cardSerialNo.substring(activity.cardSerialNo.length() - 16, activity.cardSerialNo.length());
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        activity.readCardInfo = (String) resultMap.get("READCARDINFO");
        activity.cardRandomNo = (String) resultMap.get("CARDRANDOMNO");
        activity.file1 = (String) resultMap.get("FILE1");
        activity.file2 = (String) resultMap.get("FILE2");
        activity.file3 = (String) resultMap.get("FILE3");
        activity.file4 = (String) resultMap.get("FILE4");
        activity.file5 = (String) resultMap.get("FILE5");
        // An empty FILE4 or READCARDINFO makes the user read the card again, and in that case
        // requestQuery is not called.
        if(activity.file4.equals("") || activity.readCardInfo.equals(""))
            UnifyOrderForBluetoothActivity.showMessageFor(activity, "获取电卡数据失败，请重新读卡");
        else {
            activity.requestQuery();
            UnifyOrderForBluetoothActivity.showMessageFor(activity, "购电查询");
        }
        // The read progress and the step-2 image are updated on both branches.
        activity.readProgress.setProgress(100);
        activity.step2Image.setImageResource(R.drawable.ic_step_new);
        if(activity.selectedDevice != null) {
            // These are the same preferences file and "bledevice" key that onScanFinished reads
            // when choosing a device.
            SharedPreferences sharedpreferences = activity.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 4);
            activity.pendingText = sharedpreferences.getString("bledevice", "");
            PrintStream out = System.out;
            RegexUtil.appendAndPrint(RegexUtil.newBuilder("-------shareDevice:"), activity.pendingText, out);
            // Remember the connected device for the next scan
            if(activity.pendingText.equals("") || !activity.selectedDevice.getAddress().replace(":", "").equals(activity.pendingText)) {
                // The write happens only when nothing is stored or the stored address differs, so
                // reconnecting to the same reader leaves the preference untouched. commit saves
                // synchronously.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("bledevice", activity.selectedDevice.getAddress().replace(":", ""));
                editor.commit();
            }
        }
    }

    ReadCardSuccessTask(CardReadListener listener, LinkedHashMap map) {
        this.listener = listener;
        resultMap = map;
    }
}

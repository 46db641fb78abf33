/*
 * Runs on the UI thread after a successful card read and copies the reader's result map into the
 * activity. It closes the read dialog, keeps the last 16 characters of the card serial, and stores
 * the info, random number and five files. With FILE4 and READCARDINFO both present it starts the
 * purchase query through requestQuery; otherwise it asks the user to read again. It then marks the
 * step done and saves the reader's colon-free address when it differs from the stored one.
 */
package com.welbera.payelectricitycard.ble;

import android.content.SharedPreferences;

import com.welbera.payelectricitycard.util.RegexUtil;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import com.welbera.payelectricitycard.R;

class UnifyPayElecForBluetoothActivity$6$3$1 implements Runnable {
    final UnifyPayElecForBluetoothActivity$6$3 listener;
    final LinkedHashMap result;

    UnifyPayElecForBluetoothActivity$6$3$1(UnifyPayElecForBluetoothActivity$6$3 unifyPayElecForBluetoothActivity$6$3, LinkedHashMap linkedHashMap) {
        this.listener = unifyPayElecForBluetoothActivity$6$3;
        this.result = linkedHashMap;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.handler.activity.readCardDialog != null) {
            this.listener.handler.activity.readCardDialog.dismiss();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(RegexUtil.appendAndNext(RegexUtil.appendAndNext(RegexUtil.appendAndNext(RegexUtil.appendAndNext(RegexUtil.appendAndNext(RegexUtil.appendAndNext(RegexUtil.appendAndNext(RegexUtil.builder("CARDSERIALNO:"), (String) this.result.get("CARDSERIALNO"),
                "\n", sb, "READCARDINFO:"), (String) this.result.get("READCARDINFO"), "\n", sb, "CARDRANDOMNO:"),
                (String) this.result.get("CARDRANDOMNO"), "\n", sb, "FILE1:"), (String) this.result.get("FILE1"), "\n", sb,
                "FILE2:"), (String) this.result.get("FILE2"), "\n", sb, "FILE3:"), (String) this.result.get("FILE3"), "\n", sb,
                "FILE4:"), (String) this.result.get("FILE4"), "\n", sb, "FILE5:").append((String) this.result.get("FILE5"))
                .append("\n").toString());
        this.listener.handler.activity.cardSerialNo = (String) this.result.get("CARDSERIALNO");
        // Serials longer than 16 characters keep only their last 16, so a 20-character serial
        // drops its first 4.
        if (!this.listener.handler.activity.cardSerialNo.equals("") && this.listener.handler.activity.cardSerialNo.length() > 16) {
            try {
                this.listener.handler.activity.cardSerialNo = this.listener.handler.activity.cardSerialNo.substring(this.listener.handler.activity.cardSerialNo.length() - 16, this.listener.handler.activity.cardSerialNo.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.listener.handler.activity.readCardInfo = (String) this.result.get("READCARDINFO");
        this.listener.handler.activity.cardRandomNo = (String) this.result.get("CARDRANDOMNO");
        this.listener.handler.activity.cardFile1 = (String) this.result.get("FILE1");
        this.listener.handler.activity.cardFile2 = (String) this.result.get("FILE2");
        this.listener.handler.activity.cardFile3 = (String) this.result.get("FILE3");
        this.listener.handler.activity.cardFile4 = (String) this.result.get("FILE4");
        this.listener.handler.activity.cardFile5 = (String) this.result.get("FILE5");
        // Both FILE4 and READCARDINFO must be non-empty before a query is sent; either one empty
        // means the read is unusable.
        if (this.listener.handler.activity.cardFile4.equals("") || this.listener.handler.activity.readCardInfo.equals("")) {
            this.listener.handler.activity.showMessage("获取电卡数据失败，请重新读卡");
        } else {
            this.listener.handler.activity.showMessage("购电查询");
            this.listener.handler.activity.requestQuery();
        }
        // Progress and the step icon are updated whether or not the query was started.
        this.listener.handler.activity.progressBarOne.setProgress(100);
        this.listener.handler.activity.cardStepImageTwo.setImageResource(R.drawable.ic_step_new);
        // Skipped when no device is held, which leaves the saved address untouched.
        if (this.listener.handler.activity.bluetoothDevice != null) {
            // Mode 4 is MODE_MULTI_PROCESS.
            SharedPreferences sharedPreferences = this.listener.handler.activity.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 4);
            this.listener.handler.activity.savedDeviceAddress = sharedPreferences.getString("bledevice", "");
            PrintStream out = System.out;
            RegexUtil.appendAndPrint(RegexUtil.builder("-------shareDevice:"), this.listener.handler.activity.savedDeviceAddress, out);
            // remember the device address without colons for the next connection
            if (this.listener.handler.activity.savedDeviceAddress.equals("") || !this.listener.handler.activity.bluetoothDevice.getAddress().replace(":", "").equals(this.listener.handler.activity.savedDeviceAddress)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("bledevice", this.listener.handler.activity.bluetoothDevice.getAddress().replace(":", ""));
                // commit writes synchronously, on the UI thread.
                edit.commit();
            }
        }
    }
}

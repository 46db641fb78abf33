/*
 * Receives read and write outcomes from the card reader and applies them to the activity held by
 * the handler. A successful read stores the card fields, trims the serial number and may start the
 * unfinished-order query. It also saves the device address in preferences. A failed read closes
 * the read dialog and shows the reader's message. A write status closes the write dialog, updates
 * the button, step image and status, and sends message 3 whether the write succeeded or failed.
 * Most view updates are posted with runOnUiThread.
 */
package com.welbera.payelectricitycard.ble;

import com.aldano.parentcytransport.WriteProgressListener;
import com.welbera.payelectricitycard.R;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;

class UnifyBuWriteCardForBluetoothActivityClosure2x3 implements WriteProgressListener {
	final BleMessageHandler handler;

	UnifyBuWriteCardForBluetoothActivityClosure2x3(BleMessageHandler messageHandler) {
		handler = messageHandler;
	}

	@Override
	public void onProgress(int writPercentage) {
		// The percentage is shown as given, for example 40 becomes 完成40%.
		handler.activity.showStatus("完成" + writPercentage + "%"); // 以百分数显示写卡进度

	}

	@Override
	public void onResult(final LinkedHashMap data, boolean readCardFlag, String message) {
		// A true flag means the read succeeded. A false flag closes the read dialog and shows the
		// reader's message.
		if (readCardFlag) {

			handler.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 读卡完成，关闭进度对话框
					if (handler.activity.readProgressDialog != null) {
						handler.activity.readProgressDialog.dismiss();
					}

					StringBuilder builder = new StringBuilder();
					builder.append("CARDSERIALNO:" + data.get("CARDSERIALNO") + "\n");
					builder.append("READCARDINFO:" + data.get("READCARDINFO") + "\n");
					builder.append("CARDRANDOMNO:" + data.get("CARDRANDOMNO") + "\n");
					builder.append("FILE1:" + data.get("FILE1") + "\n");
					builder.append("FILE2:" + data.get("FILE2") + "\n");
					builder.append("FILE3:" + data.get("FILE3") + "\n");
					builder.append("FILE4:" + data.get("FILE4") + "\n");
					builder.append("FILE5:" + data.get("FILE5") + "\n");

					handler.activity.cardSerialNo = (String) data.get("CARDSERIALNO");
					// Serial numbers longer than 16 characters keep only their last 16, so a
					// 20-character value loses its first 4. Shorter values are kept whole.
					if (handler.activity.cardSerialNo != null && !handler.activity.cardSerialNo.equals("")
							&& handler.activity.cardSerialNo.length() > 16) {
						try {
							handler.activity.cardSerialNo = handler.activity.cardSerialNo
									.substring(handler.activity.cardSerialNo.length() - 16, handler.activity.cardSerialNo.length()); // 读出的物理卡号取后16位
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					handler.activity.readCardInfo = (String) data.get("READCARDINFO");
					handler.activity.cardRandomNo = (String) data.get("CARDRANDOMNO");
					handler.activity.file1Data = (String) data.get("FILE1");
					handler.activity.file2Data = (String) data.get("FILE2");
					handler.activity.file3Data = (String) data.get("FILE3");
					handler.activity.file4Data = (String) data.get("FILE4");
					handler.activity.file5Data = (String) data.get("FILE5");

					// The order query runs only when file 4 and the read info are non-empty and
					// file 1 has more than 20 characters. These calls expect every key to be
					// present in the map.
					if (!handler.activity.file4Data.equals("") && !handler.activity.readCardInfo.equals("")) {
						if (handler.activity.file1Data.length() > 20) {
							int len = handler.activity.file1Data.length();
							// For a 32-character file 1, len is 32 and the user number is
							// characters 16 to 25, the ten that end six before the end.
							String userId = handler.activity.file1Data.substring(len - 16, len - 6);// 用户号取文件1倒数第16位起的10位

							handler.activity.queryUmsOrder(userId);
						}
					}

					// The read bar reaches 100 whether or not a query was sent.
					handler.activity.readProgressBar.setProgress(100);

					if (handler.activity.selectedDevice != null) {
						SharedPreferences addressPreferences = handler.activity.getSharedPreferences(
								"com.welbera.payelectricitycard.sharedpreferences", 4);
						handler.activity.savedDeviceAddress = addressPreferences.getString("bledevice", "");

						System.out
								.println("-------shareprefDevice:" + handler.activity.savedDeviceAddress);

						// The address is stored without colons, and it is written only when none
						// is saved yet or it differs from the saved one.
						if (!handler.activity.savedDeviceAddress.equals("")) {
							if (!handler.activity.selectedDevice.getAddress().replace(":", "")
									.equals(handler.activity.savedDeviceAddress)) {
								SharedPreferences.Editor bledeviceEditor = addressPreferences.edit();
								bledeviceEditor.putString("bledevice", handler.activity.selectedDevice
										.getAddress().replace(":", ""));
								bledeviceEditor.commit();
							}

						} else {
							SharedPreferences.Editor bledeviceEditor = addressPreferences.edit();
							bledeviceEditor.putString("bledevice", handler.activity.selectedDevice.getAddress()
									.replace(":", ""));
							bledeviceEditor.commit();

						}

					}

				}
			});

		} else {
			// 关闭进度对话框

			if (handler.activity.readProgressDialog != null) {
				handler.activity.readProgressDialog.dismiss();
			}
			handler.activity.showStatus(message + "");

		}

	}

	@Override
	public void onStatus(boolean writeCardFlag, final String message) {
		// Both outcomes close the write dialog on the UI thread and send message 3. Only success
		// marks step 3 and fills the write bar.
		if (writeCardFlag) {
			// 写卡完成，提示用户并关闭进度提示框

			handler.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 写卡完成，关闭进度对话框
					if (handler.activity.writeProgressDialog != null) {
						handler.activity.writeProgressDialog.dismiss();
					}
					handler.activity.step3Image.setImageResource(R.drawable.point_step3_complete);
					handler.activity.writeProgressBar.setProgress(100);
					handler.activity.writeButton.setBackgroundResource(R.drawable.write_card_btn_press);
					handler.activity.showStatus("补写卡成功，请插表");

					 handler.activity.messageHandler.sendEmptyMessage(3);

				}

			});

		} else {
			// 关闭进度对话框
			handler.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 写卡失败，关闭进度对话框
					if (handler.activity.writeProgressDialog != null) {
						handler.activity.writeProgressDialog.dismiss();
					}

					handler.activity.writeButton.setBackgroundResource(R.drawable.write_card_btn_error);
					handler.activity.showStatus("" + message);

					 handler.activity.messageHandler.sendEmptyMessage(3);

				}
			});

		}
	}
}

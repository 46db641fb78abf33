/*
 * Turns a limits reply, given as a JSON string in msg.obj, into the MT activity's purchase limits
 * and then shows the payment form. The reply's data object supplies the base minimum, the base
 * maximum and their description texts. A null reply, a code other than "0000", a JSON error or an
 * unparsable number falls back to 5000 and 150000 with default texts. The final limits are then
 * clamped against two integers held as strings in the activity.
 */
package com.welbera.payelectricitycard;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class MtLimitHandler extends Handler {
	private final UnifyPayElecForMTActivity activity;

	MtLimitHandler(UnifyPayElecForMTActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			String strResult = (String) msg.obj;
			if (strResult != null) {
				try {
					JSONObject o = new JSONObject(strResult);
					String code = o.getString("code");
					String msgstr = o.getString("msg");
					String data = o.getString("data");

					// Only code "0000" counts as success. The data field is itself a JSON string
					// and is parsed a second time.
					if (code.equals("0000")) {

						try {
							JSONObject o1 = new JSONObject(data);
							String paytopnumStr = o1.optString("paytopnum");
							// A missing or non-numeric paytopnum throws NumberFormatException,
							// which falls back to the default limits below.
							activity.maxAmountBase = Double
									.parseDouble(paytopnumStr);
							activity.extraCode2 = o1.optString("paytop");
							String paybottomnumStr = o1
									.optString("paybottomnum");
							activity.minAmountBase = Double
									.parseDouble(paybottomnumStr);
							activity.extraCode1 = o1.optString("paybottom");
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							activity.minAmountBase = 5000;
							activity.maxAmountBase = 150000;
							activity.extraCode2 = "您最多可以购买的金额";
							activity.extraCode1 = "根据阶梯电价扣除的超阶梯金额";
						}
					} else {
						activity.minAmountBase = 5000;
						activity.maxAmountBase = 150000;
						activity.extraCode2 = "您最多可以购买的金额";
						activity.extraCode1 = "根据阶梯电价扣除的超阶梯金额";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activity.minAmountBase = 5000;
					activity.maxAmountBase = 150000;
					activity.extraCode2 = "您最多可以购买的金额";
					activity.extraCode1 = "根据阶梯电价扣除的超阶梯金额";
				}

			} else {
				activity.minAmountBase = 5000;
				activity.maxAmountBase = 150000;
				activity.extraCode2 = "您最多可以购买的金额";
				activity.extraCode1 = "根据阶梯电价扣除的超阶梯金额";
			}
			// Both strings must hold integers, or parseInt throws here. The lower limit is the
			// larger of the two minimums and the upper limit the smaller of the two maximums. For
			// example, a min of 2000 against a base of 5000 gives 5000.
			int max = Integer.parseInt(activity.minAmountText);
			int min = Integer.parseInt(activity.extraInfo);
			System.out.println("max:" + (double) min + ":" + activity.minAmountBase);
			activity.minAmountLimit = Math.max(min,
					activity.minAmountBase);
			System.out.println("min:" + (double) max + ":" + activity.maxAmountBase);
			activity.maxAmountLimit = Math.min(max,
					activity.maxAmountBase);

			// The limits are doubles divided by 100 for display, so 5000 shows as "50.0元".
			activity.tvDate.setText(activity.minAmountLimit / 100 + "元");
			activity.tvBalance.setText(activity.maxAmountLimit / 100 + "元");
			// The description texts are kept in tipMessage for later display, upper limit first
			// and lower limit second.
			activity.tipMessage = new StringBuffer().append("购电上限：")
					.append(activity.extraCode2).append("  \n购电下限：")
					.append(activity.extraCode1).toString();
			activity.showTitle(true);
			activity.layoutPayForm.setVisibility(View.VISIBLE);
			activity.ivStep2.setImageResource(R.drawable.ic_step_new);
			activity.layoutProgress.setVisibility(View.VISIBLE);
			activity.btnReadDevice.setVisibility(View.INVISIBLE);
			activity.btnBack.setVisibility(View.INVISIBLE);
		}
		super.handleMessage(msg);
	}
}

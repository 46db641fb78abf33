/*
 * Passes card-reader callbacks to the main activity. On a successful power-on it reads the card
 * serial number, reports progress and starts the APDU exchange. Each later reply is dispatched
 * under the command type stored before it was sent. Failed links and missing cards show an error
 * message instead.
 */
package com.welbera.payelectricitycard;

import com.welbera.garretia.Garretia;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;
import com.welbera.util.Util;

class MainCardCallback implements Garretia.GarretiaCallBack {
	private final UnifyPayElecMainActivity activity;
	public MainCardCallback(UnifyPayElecMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReturnAdpu(int status, byte[] data) {
		// Replies are handled under the command type set before sending; a null reply means the
		// card link failed, and the flow stops there.
		if (data != null) {
			activity.handleCardResponse(ApduUnifyCommandType.getCommandType(), data);
		} else {
			activity.appendLog("卡片连接失败\n");
			activity.showErrorMessage("卡片连接失败，请重试。");
		}
	}

	@Override
	public void onReturnPowerOffIcc(int status) {
		activity.appendLog("onPowerOffIcc Success ");
	}

	@Override
	public void onReturnPowerOnIcc(int i, byte[] data) {
		String num = "";
		if (i == 0 && data.length > 0) {
			num = Util.BytesToString(data);
			// The serial number is the converted power-on text from index 10 onward, so the reply
			// must be longer than ten characters.
			activity.cardSerialNo = num.substring(10);
			activity.appendLog("电卡序列号:" + activity.cardSerialNo + "\n");
			activity.sendGetCardMessage("2");
			activity.sendStatusMessage("2");
			// The command type has to be set before sending, because onReturnAdpu reads it to
			// decide how the reply to this select-app read is handled.
			ApduUnifyCommandType.setCommandType(ApduUnifyCommandType.UNIFY_COMMAND_SELECTAPP);
			activity.sendApduCommand("00B09F0580");
		} else {
			activity.appendLog("未插入电卡\n");
			activity.showErrorMessage("请插入你的智能购电卡");
		}
	}

	@Override
	public void onReturnReadCard(int i, byte[] data) {
		String num = Util.BytesToString(data);
		activity.appendLog("onReturnReadCard" + "\n" + "status: " + i
				+ "\ndata:" + num);
	}
}

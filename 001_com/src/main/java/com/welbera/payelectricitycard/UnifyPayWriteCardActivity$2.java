/*
 * Card-reader callback for the write-card activity. A successful power-on records the card serial,
 * advances the step display and sends a read command. Each APDU reply goes to handleCardResult
 * under the command type set before sending.
 */
package com.welbera.payelectricitycard;

import com.welbera.garretia.Garretia;
import com.welbera.payelectricitycard.hxbjums.ApduUnifyCommandType;
import com.welbera.util.Util;

class UnifyPayWriteCardActivity$2
  implements Garretia.GarretiaCallBack
{
  UnifyPayWriteCardActivity activity;

  UnifyPayWriteCardActivity$2(UnifyPayWriteCardActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReturnAdpu(int status, byte[] data)
  {
    if (data != null) {
      // Replies with null data are dropped; the current type has to be set before each command so
      // the reply is matched to it.
      this.activity.handleCardResult(ApduUnifyCommandType.getCurrentType(), data);
    }
  }
  
  @Override
  public void onReturnPowerOffIcc(int status)
  {
    this.activity.appendLog("onPowerOffIcc Success \n");
  }
  
  @Override
  public void onReturnPowerOnIcc(int status, byte[] data)
  {
    if ((status == 0) && (data.length > 0))
    {
      String response = Util.BytesToString(data);
      // The serial is the response text from index 10 onward, so that text must be at least 10
      // characters long.
      this.activity.cardSerialNo = response.substring(10);
      this.activity.appendLog("电卡序列号:" + this.activity.cardSerialNo + "\n");
      this.activity.updateStep("2");
      this.activity.updateProgress("2");
      ApduUnifyCommandType.setCurrentType(ApduUnifyCommandType.READ_BINARY);
      this.activity.sendApduCommand("00B09F0580");
      return;
    }
    this.activity.appendLog("未插入电卡\n");
    this.activity.showError("请插入你的智能购电卡");
  }
  
  @Override
  public void onReturnReadCard(int status, byte[] data)
  {
    this.activity.appendLog("onReturnReadCard\nstatus: " + status + "\ndata:" + Util.BytesToString(data) + "\n");
  }
}

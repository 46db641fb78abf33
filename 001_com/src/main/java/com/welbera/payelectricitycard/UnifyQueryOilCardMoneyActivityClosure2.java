/*
 * Handles card-reader messages for the oil card balance activity, choosing the step by the
 * message's what code. Code 0 carries a hex string, which is passed to the activity and then
 * turned into bytes to power on the card. Code 1 reports a failed verification. Code 2 powers off
 * the card if a device exists, shows the message text and opens the device registration screen.
 * Other codes do nothing here.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garretia.Common;

class UnifyQueryOilCardMoneyActivityClosure2
  extends Handler
{
  final UnifyQueryOilCardMoneyActivity activity;
  
  UnifyQueryOilCardMoneyActivityClosure2(UnifyQueryOilCardMoneyActivity paramUnifyQueryOilCardMoneyActivity)
  {
    this.activity = paramUnifyQueryOilCardMoneyActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    int i = paramMessage.what;
    if (i != 0)
    {
      if (i != 1)
      {
        if (i == 2)
        {
          if (this.activity.device != null) {
            this.activity.device.powerOffIcc();
          }
          // Concatenating with "" turns a null obj into the text "null" instead of failing.
          Toast.makeText(this.activity, "" + (String)paramMessage.obj, Toast.LENGTH_SHORT).show();
          Intent localIntent = new Intent(this.activity, DeviceRegisiterActivity.class);
          this.activity.startActivity(localIntent);
        }
      }
      else
      {
        // After the first attempt the result is reported; otherwise verification is retried
        if (this.activity.retryCount >= 1)
        {
          UnifyQueryOilCardMoneyActivity.postLog(this.activity, (String)paramMessage.obj);
          UnifyQueryOilCardMoneyActivity.postError(this.activity, (String)paramMessage.obj);
          this.activity.device.powerOffIcc();
        }
        else
        {
          UnifyQueryOilCardMoneyActivity localUnifyQueryOilCardMoneyActivity = this.activity;
          localUnifyQueryOilCardMoneyActivity.gouDianVerify(localUnifyQueryOilCardMoneyActivity.deviceId);
        }
        // The count rises on both branches, so a count of 0 gives one retry and from 1 on each
        // failure is reported.
        this.activity.retryCount += 1;
      }
    }
    else
    {
      String localObject = (String)paramMessage.obj;
      UnifyQueryOilCardMoneyActivity.access$3200(this.activity, localObject);
      // The string must be hex, since the same text is converted to the byte array sent to
      // powerOnIcc.
      byte[] arrayOfByte = Common.HexToBytes(localObject);
      this.activity.device.powerOnIcc(arrayOfByte);
    }
    super.handleMessage(paramMessage);
  }
}

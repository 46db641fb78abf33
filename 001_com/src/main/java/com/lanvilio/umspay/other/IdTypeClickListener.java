/*
 * Handles a choice in the ID-type dialog. The first item sets type "01" with the ID icon, and the
 * second sets "02" with the card icon. The button label and input hint are then taken from the
 * arrays at the chosen index, the number field is emptied and the dialog is closed.
 */
package com.lanvilio.umspay.other;

import android.content.DialogInterface;

import com.lanvilio.umspay.activity.UmsForGetPs;
import com.lanvilio.umspay.util.Utils;

public class IdTypeClickListener implements DialogInterface.OnClickListener
{
	final UmsForGetPs activity;
	
	public IdTypeClickListener(UmsForGetPs activity) 
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
		{
		case 0:
			UmsForGetPs.setIdType(activity, "01");
			UmsForGetPs.getBankIcon(activity).setImageResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_icon_id"));
			break;
		case 1:
			UmsForGetPs.setIdType(activity, "02");
			UmsForGetPs.getBankIcon(activity).setImageResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_icon_card"));
			break;
		}
		UmsForGetPs.getSmsButton(activity).setText(UmsForGetPs.getIdTypeNames()[which]);
		UmsForGetPs.getIdNumberInput(activity).setHint(UmsForGetPs.getHintTexts()[which]);
		UmsForGetPs.getIdNumberInput(activity).setText("");
		dialog.dismiss();
	}
}

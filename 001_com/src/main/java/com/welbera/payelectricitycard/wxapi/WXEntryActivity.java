package com.welbera.payelectricitycard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welbera.payelectricitycard.UnifyPayElecForAmtActivity;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.ble.UnifyPayElecForBluetoothActivity;

/**
 * The WeChat OpenSDK hands the app's responses here. The mini program's payment result
 * (its extMsg, "true" when paid) goes back as "payresult" to the screen that launched the mini
 * program (smallwxpaytypeFlag: the Bluetooth card screen, else the bill screen).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			Intent intent = new Intent(this, BaseCardActivity.smallwxpaytypeFlag ? UnifyPayElecForBluetoothActivity.class
					: UnifyPayElecForAmtActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent.putExtra("payresult", ((WXLaunchMiniProgram.Resp) resp).extMsg));
		}
		finish();
	}
}

/*
 * Lets a logged-in user bind a customer number to an area. onCreate loads the stored phone number
 * as the login name and shows a notice dialog. A tap on the area button rebuilds the area list and
 * opens a picker, and submit validates the inputs and posts them with request flag 0. The reply
 * comes back through OnResultStr: on code "0000" it clears the form, broadcasts
 * CHANGE_BINDCONS_LIST, sets result 1 and closes, while OnResultErr only reports a timeout. The
 * area button's tag is the shared state: "0" means no area is chosen, and submit refuses to post
 * while it stays "0".
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.widget.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BindConsAddActivity extends BaseCardActivity implements View.OnClickListener{
	private Button backButton;
	private Button phoneButton;
	private Button areaButton;
	private Button submitButton;
	private EditText consNoInput;
	private SharedPreferences sharedPrefs;
	/**
	 * Raw list of area maps handed to the picker; it is cleared and refilled on every area tap, so
	 * repeated taps never stack duplicates.
	 */
	private List   areaList        = new ArrayList();
	/**
	 * An empty string means nobody is logged in; submit checks this before any other input.
	 */
	String loginName= "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_cons_add);
		sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences",  MODE_PRIVATE);
		backButton       = (Button) findViewById(R.id.bindconsadd_back);
		backButton.setOnClickListener(this);
		phoneButton      = (Button) findViewById(R.id.bindconsadd_phone);
		phoneButton.setText(sharedPrefs.getString("phonenum", ""));
		areaButton       = (Button) findViewById(R.id.bindconsadd_area);
		areaButton.setOnClickListener(this);
		// Tag "0" marks that no area is chosen; submit sends this tag as the area code, so it must
		// differ from "0" before a bind is posted.
		areaButton.setTag("0");
		areaButton.setText("请选择地区");
		submitButton     = (Button) findViewById(R.id.bindconsadd_submit);
		submitButton.setOnClickListener(this);
		consNoInput      = (EditText) findViewById(R.id.bindconsadd_consno);
		consNoInput.setText("");
		this.loginName  = sharedPrefs.getString("phonenum", "");
		phoneButton.setText(loginName);

		// 消息提示
		AlertDialog alertDialog = new AlertDialog.Builder(BindConsAddActivity.this)
				.setTitle("温馨提示")
				.setMessage("智能卡表客户不用绑定，非智能卡客户可通过户号绑定后方可查询缴费。")
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}
	@Override
	public void onClick(View v) {
		String message = "";
		if(backButton==v){
			this.finish();
		}else if(areaButton==v){
			// Each map carries name, p_code and value, and the eleven areas enter the list in the
			// order written below.
			areaList.clear();
			HashMap areaMap  = new HashMap();
			areaMap.put("name", "西安市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610100");
			// each call adds the finished map to the list and starts the next one with its name
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "铜川市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610200");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "宝鸡市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610300");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "咸阳市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610400");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "渭南市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610500");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "延安市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610600");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "汉中市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610700");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "榆林市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610800");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "安康市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "610900");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "商洛市");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "611000");
			areaMap =RegexUtil.addAndCreateMap(areaList, areaMap, "name", "西咸新区");
			areaMap.put("p_code", "999999");
			areaMap.put("value", "611100");
			// The last map is never passed to addAndCreateMap, so only this add puts 西咸新区 into the
			// list.
			areaList.add(areaMap);
			Alert.showAlert(this, areaList, areaButton, "", "请选择所属地区");
		}else if(submitButton==v){
			// Checks run in the order login, customer number, area, so only the first failing one
			// is reported; every failure falls through to the toast at the end.
			if(this.loginName.equals("")){
				message = "请先登录";
			}else{
				String consNo = consNoInput.getText().toString();
				if("".equals(consNo)){
					 message = "客户编号必须填写";
				}else{
					if(!"0".equals(areaButton.getTag().toString())){
						LinkedHashMap params = new LinkedHashMap();
						params.put("consNo", consNo);
						params.put("loginName", this.loginName);
						params.put("areaCode", areaButton.getTag().toString());
						// Flag 0 is what the flag == 0 branches of OnResultStr and OnResultErr
						// test for; returning here skips the toast, whose message would still be
						// empty.
						this.requestPost(app.loginWebservicesUrl+"addBindConsInfo.do", params, 0);
						return;
					}else{
						message = "所属区域必须选择";
					}
				}
			}
			this.showToast(message);
		}
	}
	private void showToast(String str) {
		Toast toast = Toast.makeText(this,str,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER,
				0, 0);toast.show();
	}

	@Override
	public void OnResultErr(int flag) {
		if (flag == 0) {
			Toast.makeText(this, "网络超时,绑定用户失败", Toast.LENGTH_LONG)
					.show();
		}
	}
	@Override
	public void OnResultStr(String message,int flag) {
		// The base handling runs before this screen parses the reply.
		super.OnResultStr(message,flag);
		if(flag==0){
			try {
				JSONObject jsonObject = new JSONObject(message);
				// A reply without a code or msg field throws JSONException, which is only logged,
				// so the user sees no message.
				if(jsonObject.getString("code").equals("0000")){
					this.showToast(jsonObject.getString("msg"));
					// Puts the area and customer number back to the state onCreate sets up before
					// the activity closes.
					areaButton.setTag("0");
					areaButton.setText("请选择地区");
					consNoInput.setText("");
					Intent intent = new Intent();
					intent.setAction("CHANGE_BINDCONS_LIST");
					sendBroadcast(intent);
					// Result 1 tells the caller the bind succeeded.
					setResult(1, new Intent());
					finish();
				}else{
					this.showToast(jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Back finishes the activity without setting a result and returns false, so the key is
			// not reported as handled.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

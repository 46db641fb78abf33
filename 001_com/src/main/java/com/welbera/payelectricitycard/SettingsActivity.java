/*
 * Runs the settings screen. onCreate fills the area and card-reader choice lists, then initViews
 * reads the login phone number, the default account and the saved codes from shared preferences to
 * label the buttons, and prepares share content. onResume refreshes the login labels. When no
 * default account number is stored, it also posts a request whose reply OnResultStr parses to save
 * the default account and broadcast change notices. Clicks open other screens; the bind-account,
 * card-type and area screens use request code 1, so a RESULT_OK return reruns initViews to pick up
 * new preferences.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.ble.BleDeviceRegisterActivity;
import com.welbera.payelectricitycard.entity.ConsData;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.util.BindConsJsonParse;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Project Name:PayElectricityCard File Name:SettingsActivity.java Package Name:
 * com.welbera.payelectricitycard ClassName: SettingsActivity <br/>
 * Description: 设置页面
 */
@SuppressLint("HandlerLeak")
public class SettingsActivity extends BaseCardActivity implements View.OnClickListener {
	// 声明控件
	private Context mContext;
	/**
	 * Opened in initViews, so any method that reads it, including onResume, must run after
	 * onCreate.
	 */
	private SharedPreferences sharedPrefs;
	/**
	 * First taken in initViews; OnResultStr takes a fresh editor before it writes.
	 */
	private SharedPreferences.Editor editor;
	private Button btnBack,btnPhone, btnCardType, btnArea, btnInstruction, btnHelp,btnSelftest,
			btnVersion, btnDeviceRegister, btnBindCons, btnShare,btnBle ;
	private LinearLayout layoutBle;
	private TextView tvConsNo, tvConsName, tvShare;
	private UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Filled from the server reply in OnResultStr; only its first entry flagged as default is
	 * stored.
	 */
	private ArrayList consList = new ArrayList(); // 绑定的户号的集合列表
	/**
	 * Holds the SelectData entries added in onCreate. The whole list is passed to the area picker,
	 * and initViews uses it to turn the saved area code into a name.
	 */
	private ArrayList areaList = new ArrayList(); // 所有地区列表
	/**
	 * Holds the card-reader SelectData entries added in onCreate, used the same way as areaList
	 * for the card-type picker and button label.
	 */
	private ArrayList cardList = new ArrayList(); // 所有读卡器列表

	/**
	 * The same text goes into the system share chooser and into every channel content object set
	 * up in initViews.
	 */
	private String shareContent = "陕西买电宝，随时随地，缴电费。下载地址 ：http://www.app-download.example/PayElectricityCard.jsp";
	private String shareUrl = "http://www.app-download.example/PayElectricityCard.jsp";
	private String shareTitle = "陕西买电宝分享";

	@SuppressLint("WorldWriteableFiles")
	private void initViews() {
		// Keys read in this class are phonenum, defconsno, defconsname, carddriverstype and
		// areacodetype as strings, and login as a boolean.
		sharedPrefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", MODE_PRIVATE);
		editor = sharedPrefs.edit();
		btnBack = (Button) findViewById(R.id.btn_setting_back);
		btnBack.setOnClickListener(this); // 返回按钮
		btnDeviceRegister = (Button) findViewById(R.id.btn_setting_deviceregister);
		btnDeviceRegister.setOnClickListener(this); // 设备注册按钮
		btnInstruction = (Button) findViewById(R.id.btn_setting_instruction);
		btnInstruction.setOnClickListener(this); //说明书按钮
		btnHelp = (Button)findViewById(R.id.btn_setting_help);
		btnHelp.setOnClickListener(this); //帮助按钮
		btnPhone = (Button) findViewById(R.id.btn_setting_phone);
		btnPhone.setOnClickListener(this); // 手机号注册按钮
		layoutBle = (LinearLayout)findViewById(R.id.layout_select_ble);
		layoutBle.setOnClickListener(this); //蓝牙跳转按钮
		btnBle = (Button)findViewById(R.id.btn_setting_ble);
		btnBle.setOnClickListener(this); //蓝牙跳转按钮
		tvShare = (TextView)findViewById(R.id.tv_setting_share);
		tvShare.setOnClickListener(this); //分享按钮
		btnShare = (Button)findViewById(R.id.btn_setting_share);
		btnShare.setOnClickListener(this); //分享按钮
		btnSelftest = (Button)findViewById(R.id.btn_setting_selftest);
		btnSelftest.setOnClickListener(this); //设备自检按钮
		btnBindCons = (Button) findViewById(R.id.btn_setting_default_cons);
		btnBindCons.setOnClickListener(this); // 绑定户号按钮
		tvConsNo = (TextView) findViewById(R.id.tv_setting_default_cons_no);
		tvConsName = (TextView) findViewById(R.id.tv_setting_default_cons_name);
		// The saved default account is shown only when both a phone number and a default account
		// number are stored; otherwise the views keep their layout text until onResume sets them.
		if (!sharedPrefs.getString("phonenum", "").equals("")
				&& !"".equals(sharedPrefs.getString("defconsno", ""))) {
			tvConsNo.setText(sharedPrefs.getString("defconsno", ""));
			tvConsName.setText(sharedPrefs.getString("defconsname", ""));
		}
		btnCardType = (Button) findViewById(R.id.btn_setting_card_type);
		btnCardType.setOnClickListener(this); // 读卡器型号按钮
		String sel = "";
		// Finds the name for the saved card-reader code. With no saved code or no match the button
		// label is empty, and because the loop has no break, duplicate codes would leave the last
		// match. Example: a saved code of "03" gives "蓝牙读卡器".
		for (int i = 0; i < cardList.size(); i++) {
			if (((SelectData) cardList.get(i)).getCode().equals(sharedPrefs.getString("carddriverstype", ""))) {
				sel = ((SelectData) cardList.get(i)).getName();
			}
		}
		btnCardType.setText(sel);
		btnArea = (Button) findViewById(R.id.btn_setting_area);
		btnArea.setOnClickListener(this); // 所在城市按钮
		sel = "";
		for (int i = 0; i < areaList.size(); i++) {
			if (((SelectData) areaList.get(i)).getCode().equals(sharedPrefs.getString("areacodetype", ""))) {
				sel = ((SelectData) areaList.get(i)).getName();
			}
		}
		// Every area name added in onCreate starts with the same three-character province prefix,
		// so cutting it leaves the city: "陕西省西安市" becomes "西安市". Names of three characters or
		// fewer stay unchanged.
		if (sel.length() > 3) {
			sel = sel.substring(3);
		}
		btnArea.setText(sel);
		btnVersion = (Button) findViewById(R.id.btn_setting_version);
		btnVersion.setOnClickListener(this); // 版本按钮
		PackageManager packageManager = getPackageManager();
		String version = "";
		try {
			// If the package lookup fails, the stack trace is printed and the version label stays
			// empty.
			version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		btnVersion.setText(version);
		// 设置微信分享的内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// Each channel content object gets the same text. The first two also carry the title and
		// link, the two QQ objects carry the link without a title, mail carries the title without
		// a link, and SMS carries the text only.
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		weixinContent.setTargetUrl(shareUrl);
		shareService.setShareMedia(weixinContent);
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		circleMedia.setTargetUrl(shareUrl);
		shareService.setShareMedia(circleMedia);
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(shareUrl);
		shareService.setShareMedia(qzone);
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTargetUrl(shareUrl);
		shareService.setShareMedia(qqShareContent);
		// 设置邮件分享内容
		MailShareContent mail = new MailShareContent();
		mail.setTitle(shareTitle);
		mail.setShareContent(shareContent);
		shareService.setShareMedia(mail);
		// 设置短信分享内容
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(shareContent);
		shareService.setShareMedia(sms);
	}

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires requestWindowFeature before setContentView, or it throws; here it
		// also comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_settings);
		// 各地区的编码，加入数组便于按地区切换
		RegexUtil.addSelectData("610100", "陕西省西安市", areaList);
		RegexUtil.addSelectData("610200", "陕西省铜川市", areaList);
		RegexUtil.addSelectData("610300", "陕西省宝鸡市", areaList);
		RegexUtil.addSelectData("610400", "陕西省咸阳市", areaList);
		RegexUtil.addSelectData("610500", "陕西省渭南市", areaList);
		RegexUtil.addSelectData("610600", "陕西省延安市", areaList);
		RegexUtil.addSelectData("610700", "陕西省汉中市", areaList);
		RegexUtil.addSelectData("610800", "陕西省榆林市", areaList);
		RegexUtil.addSelectData("610900", "陕西省安康市", areaList);
		RegexUtil.addSelectData("611000", "陕西省商洛市", areaList);
		RegexUtil.addSelectData("611100", "陕西省西咸新区", areaList);
		// 读卡器型号的编码
		RegexUtil.addSelectData("02", "音频读卡器", cardList);
		RegexUtil.addSelectData("03", "蓝牙读卡器", cardList);
		// Both lists must be filled before initViews, because it maps the saved codes to names
		// through them; calling it earlier would leave the card and area buttons blank.
		initViews();
	}

	@Override
	protected void onResume() {
		// The stored phone number chooses between the logged-out labels (account number cleared,
		// grey hint text) and the stored phone number and default account shown in black.
		if (sharedPrefs.getString("phonenum", "").equals("")) {
			btnPhone.setText("未登录");
			tvConsNo.setText("");
			tvConsName.setTextColor(Color.parseColor("#979797"));
			tvConsName.setText("未设置默认户号");
		} else {
			btnPhone.setText(sharedPrefs.getString("phonenum", ""));
			tvConsNo.setText(sharedPrefs.getString("defconsno", ""));
			tvConsName.setTextColor(Color.parseColor("#000000"));
			tvConsName.setText(sharedPrefs.getString("defconsname", ""));
		}
		// With no default account number stored, the server is asked for the accounts bound to the
		// stored phone number. Index 0 routes the reply to the index 0 branch of OnResultStr, and
		// this repeats on every resume until a default is saved.
		if (sharedPrefs.getString("defconsno", "").equals("")) {
			System.out.println("------mContext------:" + mContext);
			Map<String, String> getBindConsInfoMap = new LinkedHashMap<String, String>();
			getBindConsInfoMap.put("loginName", sharedPrefs.getString("phonenum", ""));
			requestPost(app.loginWebservicesUrl + "getBindConsInfo.do", getBindConsInfoMap, 0);
		}
		super.onResume();
	}

	/**
	 * 
	 * @function 分享应用
	 * @return void
	 */
	private void shareApp() {
		// Goes through the system chooser rather than shareService; the chooser is titled with the
		// activity title.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle())); // 自定义弹出选择分享的框体的标题
	}

	@Override
	public void OnResultStr(String mString, int index) {
		super.OnResultStr(mString, index);
		// Only replies to the request tagged 0 in onResume are handled here.
		if (index == 0) {
			try {
				JSONObject jReturn = new JSONObject(mString);
				String returncode = jReturn.getString("code");
				// Any code other than "0000" counts as an error. The server message is toasted
				// unless it is the literal text "null", and nothing is saved or broadcast.
				if(!returncode.equals("0000")){
					String msg = jReturn.getString("msg");
					if(msg != null && !"null".equals(msg)){
						Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			consList = BindConsJsonParse.parseConsDataList(mString);
			for (int i = 0; i < consList.size(); i++) {
				// The first account whose flag is "1" becomes the default; its fields are saved
				// and shown, and the loop stops, so later flagged entries are ignored.
				if (((ConsData) consList.get(i)).getDefaultFlag().equals("1")) {
					ConsData temp = (ConsData) consList.get(i);
					// 保存默认户号信息
					editor = sharedPrefs.edit();
					editor.putString("defconsno", temp.getConsNo().toString().trim());
					editor.putString("defconsname", temp.getConsName().toString().trim());
					editor.putString("defareacode", temp.getAreaCode().toString().trim());
					editor.putString("deforgno", temp.getOrgNo().toString().trim());
					editor.putString("defprovinceno", temp.getProvinceNo().toString().trim());
					editor.putString("consType", temp.getConsType().toString().trim());
					// An empty organization name leaves any previously stored orgName in place.
					if(!temp.getOrgName().equals("")){
						editor.putString("orgName", temp.getOrgName().toString().trim());
					}
					// commit writes synchronously, so the values are stored before the broadcasts
					// below go out.
					editor.commit();
					tvConsNo.setText(temp.getConsNo().toString().trim());
					tvConsName.setText(temp.getConsName().toString().trim());
					break;
				}
			}
			// The three change broadcasts are sent after every reply that gets past the code
			// check, whether or not a default account was found.
			Intent changeintent = new Intent();
			changeintent.setAction("CHANGE_BINDCONS_DEFU");
			sendBroadcast(changeintent);
			Intent bindconsintent = new Intent();
			bindconsintent.setAction("CHANGE_BINDCONS_LIST");
			sendBroadcast(bindconsintent);
			Intent cardintent = new Intent();
			cardintent.setAction("CHANGE_CARD_DRIVERS");
			sendBroadcast(cardintent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 reloads; other results leave the screen as it was.
		// initViews rereads preferences and registers the listeners and share content again.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				initViews();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	// 监听点击事件
	@Override
	public void onClick(View v) {
		Intent intentToCall;
		// Views are matched by identity; the share entry and the Bluetooth entry each have two
		// views that lead to the same action.
		if (btnPhone == v) { // 手机登录
			// The boolean login flag picks the profile screen over the login screen, while the
			// binding branch below checks the stored phone number instead.
			if (sharedPrefs.getBoolean("login", false)) {
				intentToCall = new Intent(SettingsActivity.this, UserMessageActivity.class);
			} else {
				intentToCall = new Intent(SettingsActivity.this, LoginActivity.class);
			}
			startActivity(intentToCall);
		}else if(btnBindCons == v){
			if(sharedPrefs.getString("phonenum", "").equals("")){
				Toast.makeText(SettingsActivity.this, "未登录，请先登录", Toast.LENGTH_SHORT).show();
			}else{
				intentToCall = new Intent(SettingsActivity.this, BindConsActivity.class);
				// Request code 1 makes a RESULT_OK return rerun initViews, which relabels the
				// default account from preferences.
				startActivityForResult(intentToCall, 1);
			}
		} else if (btnCardType == v) {
			intentToCall = new Intent(SettingsActivity.this, SelectCardActivity.class);
			Bundle bundle = new Bundle();
			// The whole list goes to the picker as a Serializable; after a RESULT_OK return,
			// initViews rereads the saved code to relabel this button.
			bundle.putSerializable("reselectCardData", cardList);
			intentToCall.putExtras(bundle);
			startActivityForResult(intentToCall, 1);
		} else if (btnArea == v) {
			intentToCall = new Intent(SettingsActivity.this, SelectAreaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("reselectAreaData", areaList);
			intentToCall.putExtras(bundle);
			startActivityForResult(intentToCall, 1);
		}else if(btnBack == v){
			// Leaves through the normal back handling, so this screen is finished the same way as
			// with the system back key.
			onBackPressed();
		}else if (btnDeviceRegister == v) {
			intentToCall = new Intent(SettingsActivity.this, DeviceRegisiterActivity.class);
			startActivity(intentToCall);
		}else if(btnInstruction == v){
			intentToCall = new Intent(SettingsActivity.this, InstructionActivity.class);
			startActivity(intentToCall);
		}else if(btnHelp == v){
			intentToCall = new Intent(SettingsActivity.this, HelpActivity.class);
			startActivity(intentToCall);
		}else if(btnSelftest == v){
			intentToCall = new Intent(SettingsActivity.this, DeviceSelftestActivity.class);
			startActivity(intentToCall);
		}else if(tvShare == v || btnShare == v){
			shareApp();
		}else if(layoutBle == v || btnBle == v){
			intentToCall = new Intent(SettingsActivity.this, BleDeviceRegisterActivity.class);
			startActivity(intentToCall);
		}
	}
}

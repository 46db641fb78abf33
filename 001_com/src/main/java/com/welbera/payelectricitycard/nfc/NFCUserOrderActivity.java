/*
 * Reads an electricity card over NFC, asks the server about it, and settles a paid order by
 * writing the returned keys and files back onto the same card. A scanned tag arrives in
 * onNewIntent, and its card data is posted as action 0. OnResultStr then chains by action type: a
 * card of the saved default customer leads to that customer's order list (6), and an order-state
 * reply (25) with state 8 leads to settlement (2), whose reply writes the card. Values shared
 * across these steps are kept in fields: the tag, the card data from the read, batchNo, consNo and
 * meterId from the card query, liqDate from the state reply, and selectedOrder. OnResultErr
 * reports a failed request according to its action type.
 */
package com.welbera.payelectricitycard.nfc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.rqst.nfc.card.CardManager;
import com.welbera.payelectricitycard.AreaListUtil;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.adapter.UnfinishAdapter;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.SelectData;
import com.welbera.payelectricitycard.entity.UnfinishOrder;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;
import com.welbera.payelectricitycard.util.UnionPayJsonParse;
import com.welbera.payelectricitycard.util.UnionPayUtils;
import com.welbera.payelectricitycard.widget.RefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class NFCUserOrderActivity extends BaseCardActivity implements View.OnClickListener {
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	/**
	 * Last tag delivered by onNewIntent; the settlement reply writes to this same tag, so the card
	 * must still be in range when the action-2 reply arrives.
	 */
	private Parcelable tag;
	private TextView nfcStateText;
	private TextView messageText;
	private TextView consNoText, consNameText;
	private TextView emptyText;// 没有订单时的显示
	private Button faceButton, backButton, areaButton, bindButton;
	private Resources resources;
	private RefreshListView orderListView;
	RelativeLayout listLayout, resultLayout;
	private RelativeLayout statusLayout;
	ProgressDialog progressDialog;
	List unfinishOrders;
	Dialog unfinishedDialog;

	private Dialog errorDialog;
	private String areaCode = "";
	private String areaName = "";
	private ArrayList areaList = new ArrayList();
	
	/**
	 * Copied from the last successful read in onNewIntent; cardFile5 decides in the action-0 reply
	 * whether the card can go on, and the other three values are sent again with the settlement
	 * request.
	 */
	private String cardFile5 ="";
	private String cardSerialNo="";//电卡序列号
	private String readCardInfo="";//电卡信息
	private String cardRandomNo="";//电卡随机数


	/**
	 * batchNo, consNo and meterId come from the action-0 reply and are sent with the settlement
	 * request; consNo must also equal the saved default customer before the order list is loaded.
	 */
	private String batchNo ="";//充值订单的批次号
	private String consNo ="";//客户编号

	private String meterId ="";//电表号
	/**
	 * Settlement date from the latest order-state reply, sent as bankAcctDate in the settlement
	 * request.
	 */
	private String liqDate ="";

	/**
	 * The state-8 branch, the state-6 branch and the retry dialog all dereference this, so it must
	 * be set before any action-25 reply arrives.
	 */
	UnfinishOrder selectedOrder = null;// 选中的件单对象

	// 默认用户相关
	private String defaultConsNo = "";
	private String phoneNum = "";// 手机号
	// 选择地区的广播接收

	BroadcastReceiver areaCodeReceiver = new NFCUserOrderActivity$1(this);

	/**
	 * Shows the String messages posted by CardManager's read and write calls.
	 */
	Handler handler = new NFCUserOrderActivity$2(this);

	Context mContext;
	/**
	 * With queryCount starting at 1 and maxQueryCount at 2, the first state-6 reply sends one more
	 * query and raises the count to 2; the next state-6 reply stops and tells the user to finish
	 * the order from the order list.
	 */
	private int queryCount = 1; // 订单支付中时的查询次数
	private int maxQueryCount = 2;
	private UnfinishAdapter unfinishAdapter;
	private SharedPreferences prefs;


	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 程序永久亮屏
		setContentView(R.layout.activity_unify_nfc);
		mContext = this;
		resources = getResources();
		resultLayout = (RelativeLayout) findViewById(R.id.test_read_resultlayout);
		resultLayout.setVisibility(View.INVISIBLE);
		backButton = (Button) findViewById(R.id.titlebar_buttonback);
		backButton.setOnClickListener(this);
		statusLayout = (RelativeLayout) findViewById(R.id.unify_statuslayout);
		statusLayout.setVisibility(View.INVISIBLE);
		faceButton = (Button) findViewById(R.id.button_face);
		setFaceState("smile");
		nfcStateText = (TextView) findViewById(R.id.unify_text_nfcdevice);

		areaButton = (Button) findViewById(R.id.titlebar_buttontip);
		areaButton.setOnClickListener(this);
		messageText = (TextView) findViewById(R.id.unify_text_message);
		consNameText = (TextView) findViewById(R.id.tv_cons_name);

		emptyText = (TextView) findViewById(R.id.tv_empty);
		consNoText = (TextView) findViewById(R.id.tv_cons_no);
		bindButton = (Button) findViewById(R.id.button_bind);

		bindButton.setOnClickListener(new NFCUserOrderActivityClosure3(this));

		// 显示某列用户的订单
		orderListView = (RefreshListView) findViewById(R.id.lv_unify_test);
		orderListView.setOnItemClickListener(new NFCUserOrderActivityClosure4(this));

		orderListView.setonRefreshListener(new NFCUserOrderActivityClosure5(this));

		listLayout = (RelativeLayout) findViewById(R.id.unify_listlayout);
		// loadAreaInfo needs areaButton, which is found above, and sets areaCode before the first
		// card query uses it; it also sets prefs, which queryDefaultUserOrder reads.
		loadAreaInfo();
		IntentFilter filter = new IntentFilter("CHANGE_UNIFY_AREACODE");
		registerReceiver(areaCodeReceiver, filter);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Without NFC the activity stays open; the later uses of nfcAdapter check it for null.
		if (nfcAdapter == null) {// 本设备不支持NFC
			Toast.makeText(this, "NFC不支持", Toast.LENGTH_LONG).show();
		}

		// SINGLE_TOP sends each tag scan to onNewIntent of this instance instead of starting a new
		// one; the intent is mutable because NFC dispatch adds the tag extra to it.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, NFCUserOrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		// The launching intent is handled the same way as later scans, so a tag that started the
		// activity is read at once; an intent with no tag extra leaves tag null.
		onNewIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// Foreground dispatch, limited to CardManager's filters and tech lists, gives this
			// activity the scans only while it is resumed; onPause turns it off again.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		}
		// Picks one of three labels (no adapter, NFC on, NFC off) on every resume, so a change
		// made in the system settings shows after the user returns.
		String nfc = resources.getString(nfcAdapter == null ? R.string.nfc_no : nfcAdapter.isEnabled() ? R.string.nfc_enable : R.string.nfc_unable);
		this.setTitle(new StringBuilder(resources.getString(R.string.title)).append("  --  ").append(nfc));
		nfcStateText.setText(nfc);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (areaCodeReceiver != null) {
			unregisterReceiver(areaCodeReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		showMessage("");
		// 读卡
		LinkedHashMap tagMap = CardManager.readCard(tag, handler);
		// A null map means no card data was read, and every field keeps its earlier value.
		if (tagMap == null) {
			return;
		}

		// Only a read that has all three of these keys starts a query; any other read leaves the
		// earlier card data in place.
		if(tagMap.containsKey("readCardInfo")&&tagMap.containsKey("cardSerialNo")&&tagMap.containsKey("cardRandomNo")){
			cardFile5 = (String) tagMap.get("file5");
			cardRandomNo = (String) tagMap.get("cardRandomNo");
			cardSerialNo = (String) tagMap.get("cardSerialNo");
			readCardInfo = (String) tagMap.get("readCardInfo");
			resultLayout.setVisibility(View.INVISIBLE);
			// phoneNum is cached here, and queryDefaultUserOrder later sends it as loginName.
			prefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
			phoneNum = prefs.getString("phonenum", "");
			// unfinishOrders is created only here, so the order-list reply in case 6 depends on a
			// card read having come first; each read starts with an empty list.
			unfinishOrders = new ArrayList<>();
			setFaceState("run");
			// The loading dialog stays up through the chain of requests and is dismissed by
			// whichever reply or error ends the chain.
			progressDialog = ProgressDialog.show(mContext, "加载中...", "请稍后...", true, true);
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			// The nested helper calls pair areaCode and file1 to file5 from the read with their
			// keys in map; loginName is then put directly, and the whole map is posted as action
			// 0.
			RegexUtil.appendAndPut(RegexUtil.appendPutAndNewBuilder(RegexUtil.appendPutAndNewBuilder(
					RegexUtil.appendPutAndNewBuilder(RegexUtil.appendPutAndNewBuilder(
							RegexUtil.putAndStartBuilder(map, "areaCode", areaCode, ""),
							(String) tagMap.get("file1"), map, "file1", ""),
							(String) tagMap.get("file2"), map, "file2", ""),
					(String) tagMap.get("file3"), map, "file3", ""),
					(String) tagMap.get("file4"), map, "file4", ""),
					(String) tagMap.get("file5"), map, "file5");
			map.put("loginName", prefs.getString("phonenum", ""));
			this.requestPost(RegexUtil.appendToString(new StringBuilder(), app.newPayUnifyWebservicesUrl, "getQuery.do"), map, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button and the area button both close the activity.
		if (backButton == v || areaButton == v) {
			finish();
		}
	}

	/**
	 * 查询默认用户订单
	 */
	final void queryDefaultUserOrder() {
		// This local value, read fresh from preferences, only decides whether a request is made;
		// the loginName passed with the request is the field cached in onNewIntent.
		String phoneNum = prefs.getString("phonenum", "");
		defaultConsNo = prefs.getString("defconsno", "");

		// Both a phone number and a default customer must be saved; otherwise the labels ask the
		// user to bind a customer and no request is sent.
		if (phoneNum.equals("") || "".equals(defaultConsNo)) {
			consNoText.setText("");
			consNameText.setText("请先绑定用户");
		} else {
			consNoText.setText(defaultConsNo);
			consNameText.setText(prefs.getString("defconsname", ""));
			LinkedHashMap lhmMap = RegexUtil.newMap("consNo", defaultConsNo);
			String fullUrl = RegexUtil.appendToString(RegexUtil.putAndNewBuilder(lhmMap, "loginName", this.phoneNum),
					app.umsPayWebservicesUrl, "getUmsOrder.do");

			// The reply comes back to OnResultStr as action 6.
			requestPost(fullUrl, lhmMap, 6);

		}
	}

	/**
	 * Dispatches server replies by the action type given to requestPost: 0 card query, 2 settle
	 * and write card, 25 order state, 6 order list.
	 */
	@Override
	public void OnResultStr(String soapResult, int actionType) {
		super.OnResultStr(soapResult, actionType);
		String code;
		String msg;
		String data;
		switch (actionType) {
		case 0:
			// 读卡查询
			UnifyBuyElecQueryResponse queryResp = UnionPayJsonParse.parseBuyElecQueryResponse(soapResult);
			// Here the value read through getBalance serves as the query's result code; any value
			// other than 0000 shows the server message on the result page.
			if ("0000".equals(queryResp.getBalance())) { // 查询成功
				String topUpFlag = "[0]*";
				// The pattern accepts a file5 made only of zeros, and such a card is stopped in
				// the next check.
				boolean alldzTopUp = RegexUtil.matches(topUpFlag, cardFile5); // file5 全为 0
				// Handling stops with the server message unless getPayDate is 1 and file5 is not
				// all zeros.
				if (!("1".equals(queryResp.getPayDate())) || alldzTopUp) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					listLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					showMessage(queryResp.getMessage() );
					return;
				}
				queryResp.getQueryInfo();
				// These three values are kept in fields for the later settlement request.
				batchNo = queryResp.getAddress();// 上送 batchNo
				consNo = queryResp.getMeterNo();// 上送 consNo
				meterId = queryResp.getPayTime();// 上送 meterID
				queryResp.getStatus();
				queryResp.getCode();
				String queryReMsg = "客户编号："
						+ UnionPayUtils.replaceText(queryResp.getMeterNo(), "F", "") + "\n"
						+ "客户名称："
						+ UnionPayUtils.replaceText(queryResp.getTradeNo(), " ", "")
						+ "\n";
				String selConsNo = prefs.getString("defconsno", "");
				// The card must belong to the saved default customer, and only then is that
				// customer's order list fetched; any other card ends here with a mismatch message.
				if (consNo.equals(selConsNo)) {
					queryDefaultUserOrder();
				} else {
					showMessage("您所使用的电卡与未办结订单电卡不一致，请插入对应的电卡进行处理。");
				}
				// Returning skips the statusLayout change after the switch, which only the cases
				// that break reach.
				return;
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				listLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				showMessage(queryResp.getMessage() + "");
			}
			break;
		case 2:
			// 销账写卡

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			data = "";
			code = "";
			msg = "";
			try {
				JSONObject jsonData = new JSONObject(soapResult);
				code = jsonData.optString("code");
				data = jsonData.optString("data");
				msg = jsonData.optString("msg");
			} catch (JSONException e) {
				showMessage("销账失败");
				e.printStackTrace();
			}
			// A JSON parse failure leaves code empty, so it takes this branch as well.
			if (!code.equals("0000")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showMessage(msg + "");
			} else {
				UnifyBuyElecConfirmResponse confirmResp = UnionPayJsonParse
						.parseBuyElecConfirmResponse(data);
				// The value read through getOrderNo acts as the inner result code of this reply;
				// only 0000 leads to a card write.
				if ("0000".equals(confirmResp.getOrderNo())) {
					String SKEY1 = confirmResp.getCardNo();
					String SKEY2 = confirmResp.getWriteStatus();
					String SKEY3 = confirmResp.getPayTime();
					String FILE1 = confirmResp.getPayAmount();
					String FILE2 = confirmResp.getPayStatus();
					String FILE31 = confirmResp.getQueryTime();
					String FILE32 = confirmResp.getCustName();
					String FILE41 = confirmResp.getCustNo();
					String FILE42 = confirmResp.getElecAddr();
					String FILE5 = confirmResp.getOrgNo();
					String msg1 = RegexUtil.builderOf("加密数1：", SKEY1, "\n加密数2：", SKEY2,
							"\n加密数3：").append(SKEY3).append("\n").toString();
					// SKEY1 to SKEY3 and FILE1 to FILE5 go to CardManager.writeCard together with
					// the tag from the last read, and its boolean result picks the ok or cry face
					// and the message.
					LinkedHashMap<String, String> lhmMap = new LinkedHashMap<String, String>();
					lhmMap.put("SKEY1", SKEY1);
					lhmMap.put("SKEY2", SKEY2);
					lhmMap.put("SKEY3", SKEY3);
					lhmMap.put("FILE1", FILE1);
					lhmMap.put("FILE2", FILE2);
					lhmMap.put("FILE31", FILE31);
					lhmMap.put("FILE32", FILE32);
					lhmMap.put("FILE41", FILE41);
					lhmMap.put("FILE42", FILE42);
                    lhmMap.put("FILE5", FILE5);
					boolean d = CardManager.writeCard(tag, lhmMap, handler);
					if (d) {
						setFaceState("ok");
						showMessage(getResources().getString(R.string.test_write_success));
					} else {
						setFaceState("cry");
						showMessage(getResources()
								.getString(R.string.test_write_failed));
					}
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					showMessage("销账失败：" + confirmResp.getErrorMsg());
				}
			}
			break;
		case 25:
			// 订单状态
			String errorMsg = "";
			String state = "";

			JSONObject json = null;
			// getString throws when code or msg is missing, and handling ends here.
			try {
				json = new JSONObject(soapResult);
				code = json.getString("code");
				msg = json.getString("msg");
			} catch (JSONException e) {
				showMessage("" + errorMsg);
				e.printStackTrace();
				return;
			}
			if (code.equals("0000")) {
				JSONObject json2 = null;
				try {
					// With a 0000 code, data must hold both state and liqDate; liqDate is kept for
					// the settlement request.
					json2 = json.getJSONObject("data");
					state = json2.getString("state");
					liqDate = json2.getString("liqDate");
				} catch (JSONException e) {
					showMessage("" + msg);
					e.printStackTrace();
					return;
				}
				switch (state) {
				case "8":
					setFaceState("smile");
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("areaCode", areaCode);
					// The pay order number must contain a dash, and the part after the first dash
					// becomes traceNo; for example, X-123-Y gives 123.
					String[] traceStr = selectedOrder.getPayOrderNo().split("-");//获取充值订单的traceNo
					// The helpers put traceNo, batchNo and consNo into map, and rcvAmt receives
					// the chained builder text ending with the order's pay amount.
					map.put("rcvAmt", RegexUtil.appendPutAndNewBuilder(RegexUtil.appendPutAndNewBuilder(
							RegexUtil.appendPutAndNewBuilder(RegexUtil.newBuilder(""), traceStr[1], map, "traceNo", ""),
							this.batchNo, map, "batchNo", ""),
							this.consNo, map, "consNo", "").append(selectedOrder.getOrderPayMoney()).toString());
					// Next come the card info, serial number and random number from the read, then
					// meterID; the map gets bankAcctDate from liqDate and is posted to getBuy2.do
					// as action 2.
					RegexUtil.appendAndPut(RegexUtil.appendPutAndNewBuilder(RegexUtil.appendPutAndNewBuilder(
							RegexUtil.appendPutAndNewBuilder(new StringBuilder().append(""), this.readCardInfo, map,
									"readCardInfo", ""),
							this.cardSerialNo, map, "cardSerialNo", ""),
							this.cardRandomNo, map, "cardRandomNo", ""),
							this.meterId, map, "meterID");
					this.requestPost(RegexUtil.appendToString(RegexUtil.putAndNewBuilder(map, "bankAcctDate", this.liqDate),
							app.newPayUnifyWebservicesUrl, "getBuy2.do"), map, 2);
					return;
				case "6":
					// 订单支付中，未到查询次数上限时再次查询
					if (queryCount >= maxQueryCount) {
						showMessage("该订单正在支付中，请在我的订单中处理该订单");
						return;
					}
					queryUmsPayData(selectedOrder.getPayOrderNo(),
							selectedOrder.getPayChannel());
					queryCount++;
					return;
				// Any other state closes the loading dialog and shows the server message.
				default:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					showMessage(RegexUtil.concat("", msg));
					return;
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showMessage(msg);
				// This break leads to the statusLayout change after the switch.
				break;
			}

		// The order-list reply clears the earlier entries before parsing, so each reply replaces
		// the whole list.
		case 6:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			orderListView.onRefreshComplete();
			unfinishOrders.clear();
			String errMsg = parseUnfinishOrders(soapResult);
			// A non-empty result is the server's msg for a code other than 0000.
			if (!errMsg.equals("")) {
				Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
			}
			if (unfinishOrders.size() != 0) {
				listLayout.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				// Each reply gets a new adapter around the same list object.
				unfinishAdapter = new UnfinishAdapter(mContext, unfinishOrders);
				orderListView.setAdapter(unfinishAdapter);
				unfinishAdapter.notifyDataSetChanged();
			} else {
				// With no orders, the list is hidden, and the empty text, the status area and the
				// back button are shown.
				orderListView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("查到0条数据,该用户目前没有订单");
				statusLayout.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
			}
			return;

		default:
			return;
		}

		// Reached only by the cases that break: a failed card query in case 0, case 2, and case 25
		// with a code other than 0000.
		statusLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void OnResultErr(int actionType) {

		// Every failure closes the loading dialog and shows the status area; action 25 offers a
		// retry in a dialog, and the other types show a fixed message.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		statusLayout.setVisibility(View.VISIBLE);
		switch (actionType) {
		case 0:
			showMessage("查询用户信息失败");
			break;
		case 2:
			showMessage("销账失败");
			break;
		case 25:
			errorDialog = RegexUtil.dialogBuilder(this, "提示",
					"当前网络状态不稳定，请选择重试还是放弃本次操作")
					.setPositiveButton("重试", new NFCUserOrderActivity$10(this, 25))
					.setNegativeButton("放弃", new NFCUserOrderActivityClosure9(this, 25)).create();
			errorDialog.setCanceledOnTouchOutside(true);
			errorDialog.show();
			break;
		case 6:
			showMessage("查询订单失败");
			break;
		}
	}

	final void showMessage(String message) {
		// The concatenation turns a null message into the text null.
		messageText.setText("" + message);
	}

	final Dialog createUnfinishedDialog() {
		return new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否现在处理该未完成订单?")
				.setPositiveButton("现在处理", new NFCUserOrderActivityClosure8(this))
				.setNegativeButton("暂不处理", new NFCUserOrderActivityClosure7(this)).create();
	}

	private void setFaceState(String state) {
		Resources resources = getResources();
		Drawable d = null;
		// run shows the same smiling icon as smile, and an unknown state leaves the button with no
		// background.
		if ("smile".equals(state)) {
			d = resources.getDrawable(R.drawable.icon_smiling);
		} else if ("cry".equals(state)) {
			d = resources.getDrawable(R.drawable.icon_crying);
		} else if ("ok".equals(state)) {
			d = resources.getDrawable(R.drawable.icon_ok);
		} else if ("run".equals(state)) {
			d = resources.getDrawable(R.drawable.icon_smiling);
		}
		faceButton.setBackgroundDrawable(d);
	}

	final void showAlert(String message) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new NFCUserOrderActivityClosure6(this)).create().show();
	}

	/**
	 * 载入地区信息
	 */
	final void loadAreaInfo() {
		// prefs is set here, so queryDefaultUserOrder and the action-0 reply can use it even
		// before any card is read.
		prefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
		areaCode = prefs.getString("areacodetype", "");// 获取当前选择操作的地区码
		// The old list is cleared and then replaced by the list from AreaListUtil.
		areaList.clear();
		areaList = AreaListUtil.getConsAreaList();
		for (int i = 0; i < areaList.size(); i++) {
			// The first item whose number equals the saved area code gives areaName; if nothing
			// matches, areaName keeps its earlier value, which is empty at first.
			if (((SelectData) areaList.get(i)).getItemNo().equals(areaCode)) {
				areaName = ((SelectData) areaList.get(i)).getItemName();
				((SelectData) areaList.get(i)).getItemMerId();
				((SelectData) areaList.get(i)).getItemMerTermId();

				Log.d("debug", "cardAreaName:" + areaList.get(i).toString());
				break;
			}
		}
		areaButton.setText(areaName + " - 智能卡购电");
	}

	/**
	 * 解析查询出的未结账订单
	 */
	public String parseUnfinishOrders(String jsonStr) {
		// Parsed orders are appended to unfinishOrders without clearing it; the action-6 case
		// clears the list before calling this.
		String resultStr = "";
		UnfinishOrder unfinishOrder;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code = jsonObject.getString("code");
			// With a 0000 code each element of data becomes one order; any other code returns msg
			// for display.
			if (code.equals("0000")) {
				JSONArray array = (JSONArray) jsonObject.get("data");
				for (int i = 0; i < array.length(); i++) {
					unfinishOrder = new UnfinishOrder();
					JSONObject obj = (JSONObject) array.get(i);
					// Fields read with getString must be present; a missing one throws, which ends
					// the loop, keeps the orders already added and returns an empty string.
					unfinishOrder.setAreaCode(obj.getString("areaCode"));
					unfinishOrder.setBankAcctDate(obj.getString("bankAcctDate"));
					unfinishOrder.setCardSerialNo(obj.getString("cardSerialNo"));
					unfinishOrder.setOrderCons(obj.getString("consNo"));
					unfinishOrder.setEffectiveTime(obj.getString("effectiveTime"));
					unfinishOrder.setIsCharge(obj.getString("isCharge"));
					unfinishOrder.setIsEnd(obj.getString("isEnd"));
					unfinishOrder.setIsPay(obj.getString("isPay"));
					unfinishOrder.setIsTimeOut(obj.getString("isTimeOut"));
					unfinishOrder.setOrderLiqDate(obj.getString("liqDate"));
					unfinishOrder.setLoginName(obj.getString("loginName"));
					unfinishOrder.setMerId(obj.getString("merId"));
					unfinishOrder.setMerOrderId(obj.getString("merOrderId"));
					// optString fields become an empty string when they are absent.
					unfinishOrder.setMerSign(obj.optString("merSign"));
					unfinishOrder.setMerTermId(obj.optString("merTermId"));
					unfinishOrder.setMerTermType("" + obj.optString("merTermType"));
					unfinishOrder.setMeterId("" + obj.optString("meterID"));
					unfinishOrder.setOrderDate(obj.optString("orderDate"));
					unfinishOrder.setOrderDesc(obj.optString("orderDesc"));
					unfinishOrder.setOrderTime(obj.optString("ordertime"));
					unfinishOrder.setOrgNo("" + obj.optString("orgNo"));
					unfinishOrder.setOrderPayMoney(obj.optString("payAmt"));
					// The same pay order number is stored both as the pay order number and as the
					// order id.
					String orderNo = obj.optString("payOrderNo");
					unfinishOrder.setPayOrderNo(orderNo);
					unfinishOrder.setOrderId(orderNo);
					unfinishOrder.setTransId(obj.optString("transId"));
					unfinishOrder.setTransType(obj.optString("transType"));
					unfinishOrder.setUserName(obj.optString("userName"));
					unfinishOrder.setUserType(obj.optString("userType"));
					unfinishOrders.add(unfinishOrder);
				}
			} else {
				resultStr = jsonObject.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultStr;

	}
}

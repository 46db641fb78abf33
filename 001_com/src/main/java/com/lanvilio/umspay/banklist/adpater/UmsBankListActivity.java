/*
 * Shows the user's bound bank cards and an add-card form on one screen, switching between them by
 * toggling the visibility of two layouts. The card rows are built from the static
 * ResponseXmlHandler.cardDetails list, in onCreate and again in populateCardList. Each row gets a
 * random cardNo, which selectCard later uses to find the row and the matching list index. The add
 * button and the success dialog both depend on the card count staying below 10. Adding a card
 * validates the form and then runs a PanSubmitTask with this activity as its handler; onDone shows
 * the success dialog.
 */
package com.lanvilio.umspay.banklist.adpater;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.other.AddCardClickListener;
import com.lanvilio.umspay.other.AppConfig;
import com.lanvilio.umspay.other.CardEventListener;
import com.lanvilio.umspay.other.CardInfo;
import com.lanvilio.umspay.other.CardListCallback;
import com.lanvilio.umspay.other.CardListItemView;
import com.lanvilio.umspay.other.CardNumberWatcher;
import com.lanvilio.umspay.other.Callback;
import com.lanvilio.umspay.other.DialogCloseListener;
import com.lanvilio.umspay.other.PanSubmitTask;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.other.ReturnListClickListener;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.util.Utils;

/**
 * 银行卡列表页(包含银行卡列表和添加银行卡两个界面)
 * 获取所有已绑银行卡数据,加载到"我的银行卡"列表
 */
public class UmsBankListActivity extends Activity implements
		View.OnClickListener, CardListCallback, CardEventListener, Callback {

	private Button addCardButton, backButton;
	private EditText idNumberInput, nameInput;
	private RelativeLayout idNumberLayout, nameLayout;
	private TextView titleText;
	private EditText cardNumberInput;
	private LinearLayout cardListLayout;

	private LinearLayout addCardLayout;
	private Button addButton;
	private ImageView logoImage;

	/**
	 * Created in onDone for each successful bind and kept in this public field instead of a local
	 * variable.
	 */
	public Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage,
				"layout", "umspay_banklist"));

		// 把当前activity实例置为当前页
		AppContext.currentActivity = this;
		// Both shared static references point at this screen, so other code using AppContext
		// reaches this activity while it is in front.
		AppContext.appContext = this;

		RelativeLayout mainLayout = (RelativeLayout) findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "re_main_log"));
		backButton = (Button) mainLayout.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "btn_back"));
		titleText = (TextView) mainLayout.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "top_title"));
		logoImage = (ImageView) mainLayout.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "ig_main_log1"));
		addButton = (Button) mainLayout.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "btn_home"));
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("银行卡管理");
		logoImage.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		addButton.setBackgroundResource(Utils.getConstantInt(
				Utils.rPackage, "drawable", "umspay_btn_add_card"));
		cardListLayout = (LinearLayout) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "list_Layout"));

		addCardLayout = (LinearLayout) findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "re_addcardtwo"));
		addCardButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "ig_btn_icon12"));
		addCardButton.setOnClickListener(this);
		idNumberLayout = (RelativeLayout) findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "re_et_add_shenf"));
		nameLayout = (RelativeLayout) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "re_et_add_xingm"));
		idNumberInput = (EditText) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "et_add_shenf"));
		nameInput = (EditText) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "et_add_xingm"));
		cardNumberInput = (EditText) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "et_add_card"));
		// The watcher receives this activity, so it can reach the views exposed by the static
		// accessors at the bottom of the class.
		cardNumberInput.addTextChangedListener(new CardNumberWatcher(this));

		// Adding is offered only while fewer than 10 cards are bound; for example, 9 cards shows
		// the add button and 10 hides it.
		int numberOfCards = ResponseXmlHandler.cardDetails.size();
		if (numberOfCards < 10) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}

		for (int i = 0; i < numberOfCards; i++) {
			CardListItemView cardItem = new CardListItemView(this);
			// The random cardNo is the row's only identity; selectCard matches on it to find the
			// row's position.
			cardItem.cardNo = Utils.randomDigits();
			cardListLayout.addView(cardItem);
			cardItem.listener = this;// 设置监听事件
			String cardNum = ((CardInfo) ResponseXmlHandler.cardDetails.get(i)).getPan();
			String bindcardType = ((CardInfo) ResponseXmlHandler.cardDetails.get(i)).getCardType();
			String bindcardBank = ((CardInfo) ResponseXmlHandler.cardDetails.get(i)).getBankName();
			// Masks the PAN to its first six and last two characters, so "1234567890123456" is
			// shown as "123456********56"; every PAN must have at least 6 characters or substring
			// throws.
			cardItem.setData(cardNum.substring(0, 6) + "********"
					+ cardNum.substring(cardNum.length() - 2, cardNum.length()),
					bindcardType, bindcardBank);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == Utils.getConstantInt(Utils.rPackage,
				"id", "btn_home")) {
			cardNumberInput.setText("");
			titleText.setText("银行卡添加");
			// A missing or empty ID number in the session means the user must type name and ID;
			// otherwise both are filled from the session, locked and hidden.
			if (Session.loginData.getIdNo() == null
					|| "".equals(Session.loginData.getIdNo())) {
				idNumberInput.setText("");
				nameInput.setText("");
				idNumberInput.setEnabled(true);
				nameInput.setEnabled(true);
				idNumberLayout.setVisibility(View.VISIBLE);
				nameLayout.setVisibility(View.VISIBLE);
			} else {
				idNumberInput.setText(Session.loginData.getIdNo());
				nameInput.setText(Session.loginData.getUserName());
				idNumberInput.setEnabled(false);
				nameInput.setEnabled(false);
				idNumberLayout.setVisibility(View.GONE);
				nameLayout.setVisibility(View.GONE);
			}
			// Switches to the add form: the list and the add button are hidden while the form is
			// shown.
			addButton.setVisibility(View.GONE);
			cardListLayout.setVisibility(View.GONE);
			addCardLayout.setVisibility(View.VISIBLE);
		} else if (view.getId() == Utils.getConstantInt(
				Utils.rPackage, "id", "ig_btn_icon12")) {
			// 添加银行卡
			String idNo = idNumberInput.getText().toString();
			String name = nameInput.getText().toString();
			// Spaces are removed before checking, so a formatted entry such as "1234 5678 ..." is
			// counted by its digits only.
			String cardNumber = cardNumberInput.getText().toString()
					.replace(" ", "");
			if ("".equals(cardNumber)) {
				Toast.makeText(this, "请输入您的银行卡号", Toast.LENGTH_SHORT).show();
				return;
			} else if (cardNumber.length() < 15) {
				Toast.makeText(this, "银行卡号格式有误", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The name field is shown only when the session had no ID number, so name and ID
				// are validated only in that case; otherwise the hidden session values are
				// submitted.
				if (nameInput.isShown()) {
					if ("".equals(name)) {
						Toast.makeText(this, "请输入您的真实姓名",
								Toast.LENGTH_SHORT).show();
						return;
					}

					boolean isName = MainActivity.isChineseName(name);

					if (!isName) {
						Toast.makeText(this, "您输入的真实姓名格式有误",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if ("".equals(idNo)) {
						Toast.makeText(this, "请输入您的身份证号码",
								Toast.LENGTH_SHORT).show();
						return;
					}

					boolean isID = MainActivity.isIdCard(idNo);

					if (!isID) {
						Toast.makeText(this, "您所输入的身份证号码格式有误",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				PanSubmitTask submitTask = new PanSubmitTask(cardNumber, "",
						true, name, idNo);
				// The task gets this activity as its handler, which implements Callback through
				// onDone.
				submitTask.payHandler = this;
				submitTask.execute(new Integer[0]);
			}

		} else if (view.getId() == Utils.getConstantInt(
				Utils.rPackage, "id", "btn_back")) {
			onBackPressed();
		}
	}

	/**
	 * 获取所有已绑银行卡数据,并加载到列表界面
	 */
	private void populateCardList() {
		// Returns to list mode and clears every existing row first, so rebuilding never duplicates
		// rows.
		cardListLayout.setVisibility(View.VISIBLE);
		addCardLayout.setVisibility(View.GONE);
		cardListLayout.removeAllViews();
		int numberOfCards = ResponseXmlHandler.cardDetails.size();
		if (numberOfCards < 10) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}

		for (int i = 0; i < numberOfCards; i++) {
			CardListItemView cardItem = new CardListItemView(this);
			cardItem.cardNo = Utils.randomDigits();
			cardListLayout.addView(cardItem);
			cardItem.listener = this;
			String cardNum = ((CardInfo) ResponseXmlHandler.cardDetails.get(i)).getPan();
			String bindcardType = ((CardInfo) ResponseXmlHandler.cardDetails.get(i)).getCardType();
			String bindcardBank = ((CardInfo) ResponseXmlHandler.cardDetails.get(i)).getBankName();
			cardItem.setData(cardNum.substring(0, 6) + "********"
					+ cardNum.substring(cardNum.length() - 2, cardNum.length()),
					bindcardType, bindcardBank);
		}
	}

	/**
	 * 银行卡管理->添加银行卡->绑定成功，显示绑定成功的提示用户是否继续添加
	 */
	@Override
	public void onDone() {
		dialog = new Dialog(this, Utils.getConstantInt(
				Utils.rPackage, "style", "umspay_mydialog"));
		View view = LayoutInflater.from(this).inflate(
				Utils.getConstantInt(Utils.rPackage, "layout",
						"umspay_dialog_yn"), null);
		dialog.setContentView(view);
		Button buttonyes = (Button) view.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "bt_yes"));
		Button buttonno = (Button) view.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "bt_no1"));
		Button buttonno2 = (Button) view.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "bt_no2"));
		TextView tv_tishi = (TextView) view.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "tv_tishi"));
		LinearLayout shuang = (LinearLayout) view.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "shuang"));
		RelativeLayout dan = (RelativeLayout) view.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "dan"));
		tv_tishi.setText("银行卡绑定成功");
		// With fewer than 10 cards, a two-button layout offers to add another card or return to
		// the list; at 10 or more, only a single close button is shown.
		if (ResponseXmlHandler.cardDetails.size() < 10) {
			dan.setVisibility(View.GONE);
			shuang.setVisibility(View.VISIBLE);
			buttonyes.setText("继续添加");
			buttonno.setText("返回列表");
			buttonyes.setOnClickListener(new AddCardClickListener(this));
			buttonno.setOnClickListener(new ReturnListClickListener(this));
		} else {
			shuang.setVisibility(View.GONE);
			dan.setVisibility(View.VISIBLE);
			buttonno2.setOnClickListener(new DialogCloseListener(this));
		}
		dialog.show();
	}

	@Override
	public void removeCardView(View v) {
		// Only the view is removed here, and the add button is set from the current size of
		// cardDetails, not from the number of rows left.
		cardListLayout.removeView(v);
		if (ResponseXmlHandler.cardDetails.size() < 10) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void selectCard(String no) {
		// No rows means nothing to select.
		if (cardListLayout == null || cardListLayout.getChildCount() <= 0) {
			return;
		}

		int numOfCards = cardListLayout.getChildCount();

		for (int i = 0; i < numOfCards; i++) {
			CardListItemView cardView = (CardListItemView) cardListLayout
					.getChildAt(i);
			// The row's position i is also used as the index into cardDetails, which holds only
			// while the rows were built in list order; the index is also saved in
			// AppConfig.selectedIndex.
			if (cardView.cardNo.equals(no)) {
				AppConfig.selectedIndex = i;
				cardView.showUnbindDialog(((CardInfo) ResponseXmlHandler.cardDetails
						.get(i)).getPan());
				break;
			}
		}
	}

	/**
	 * 后退键
	 */
	@Override
	public void onBackPressed() {
		// Back from the add form returns to the list instead of leaving the screen.
		if (addCardLayout.isShown()) {
			addButton.setVisibility(View.VISIBLE);
			cardListLayout.setVisibility(View.VISIBLE);
			addCardLayout.setVisibility(View.GONE);
			titleText.setText("银行卡管理");
			// The soft keyboard is hidden for each of the three input fields, since any of them
			// may have had focus.
			InputMethodManager manager = ((InputMethodManager) getSystemService(AppContext.currentActivity.INPUT_METHOD_SERVICE));
			// 隐藏软键盘
			manager.hideSoftInputFromWindow(cardNumberInput.getWindowToken(), 0);
			manager.hideSoftInputFromWindow(idNumberInput.getWindowToken(), 0);
			manager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
		} else {
			if (AppContext.activityStack.size() > 0) {
				super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
		// The list is rebuilt from cardDetails after both branches, so it reflects any card added
		// while the form was open.
		populateCardList();
	}

	/**
	 * These static accessors expose private views and the list refresh of a given instance to code
	 * outside this class.
	 */
	public static EditText getCardNumberInput(UmsBankListActivity instance) {
		return instance.cardNumberInput;
	}

	public static RelativeLayout getIdNumberLayout(UmsBankListActivity instance) {
		return instance.idNumberLayout;
	}

	public static RelativeLayout getNameLayout(UmsBankListActivity instance) {
		return instance.nameLayout;
	}

	public static void refreshCardList(UmsBankListActivity instance) {
		instance.populateCardList();
	}


	@Override
    protected void onResume() {
        super.onResume();
        // The shared references are reset on every resume, so they point back at this screen after
        // another activity has been in front.
        AppContext.currentActivity = this;
        AppContext.appContext=this;
}

}

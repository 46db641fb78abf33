/*
 * Shows one bound bank card as a list row. initView inflates a layout whose views are looked up by
 * name at run time. setData fills the card name, a type label and a bank logo, and the unbind
 * button forwards its click to listener with cardNo. showUnbindDialog stores the card number and
 * this row in static AppConfig fields and opens a two-button ConfirmDialog with the CustomRelayout
 * action; the dialog's confirm button reads those fields to start BindCardTask.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.util.Utils;

/**
 * 银行卡内容视图类
 */
public class CardListItemView extends RelativeLayout implements View.OnClickListener {
	
	/** 数据内容列表 */
	private TextView nameText, typeText;
	
	/** 图片及按钮图标 */
	private ImageView logoView;
	private ImageButton unbindButton;
	
	/**
	 * Has no default and must be set after construction; onClick passes it on as it is.
	 */
	public String cardNo;
	
	/** 动作事件监听接口 */
	public CardListCallback listener;
	
	/**
	 * 构造函数
	 * @param context 上下文环境
	 */
	public CardListItemView(Context context) {
		super(context);
		initView(context);
	}
	
	/********************************************************* 界面构建 begin */
	
	/**
	 * 界面布局初始化函数
	 * @param context 上下文环境
	 */
	private void initView(Context context) {
		LayoutInflater flater = LayoutInflater.from(context);
		// 加载Xml布局文件为RelativeLayout视图
		View view = flater.inflate(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_food_dollar_list_view"), null);
		nameText = (TextView)view.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_list_one"));
		typeText = (TextView)view.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_list_two"));
		logoView = (ImageView)view.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "image"));
		unbindButton = (ImageButton)view.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "jiechu"));
		unbindButton.setOnClickListener(this);
		// Only re_list is added to this row, sized wrap-content both ways (-2 is
		// ViewGroup.LayoutParams.WRAP_CONTENT). addView throws if re_list already has a parent, so
		// it must be the layout's root.
		RelativeLayout re_list = (RelativeLayout)view.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_list"));
		addView(re_list, new RelativeLayout.LayoutParams(-2, -2));
	}
	
	/********************************************************* 界面构建 end */
	
	/**
	 * 启动解绑警告窗口
	 * @param cardNo 卡号
	 */
	public void showUnbindDialog(String cardNo) {
		// ConfirmDialog's confirm branch reads these two fields together with
		// AppConfig.selectedIndex, which this method does not set, so that index must already
		// point at this card.
		AppConfig.unbindCardNumber = cardNo;
		AppConfig.cardItemView = this;
		AppContext.showDialog(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_dialog"), "您确定解除绑定该银行卡吗？解绑后再次使用该卡支付时需重新绑定。", true, "CustomRelayout");
	}
	
	/**
	 * 设置卡的数据
	 * @param cardName 卡名称
	 * @param cardType 卡类型
	 * @param cardBank 卡开户行
	 */
	public void setData(String cardName, String cardType, String cardBank) {
		nameText.setText(cardName);
		// A null type falls back to 01 and so shows the debit label. 02 shows credit, and any
		// other code, for example 03, shows the stored-value label.
		if (cardType == null) {
			cardType = "01";
		}
		// This fallback contains none of the bank keywords below, so it always reaches the default
		// logo.
		if (cardBank == null) {
			cardBank = "我是其他";
		}
		if ("01".equals(cardType)) {
			typeText.setText("借记卡");
		} else if ("02".equals(cardType)) {
			typeText.setText("信用卡");
		} else {
			typeText.setText("储值卡");
		}
		// Keywords are tested top to bottom and the first substring match wins. For example,
		// 中国农业银行 contains 农业 and gets the ny logo, and 上海浦东发展银行 is caught by 浦东发展 before the 上海银行
		// test.
		if (cardBank.indexOf("东亚") != -1) {				// 东亚银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_dy"));
		} else if (cardBank.indexOf("光大") != -1) {		// 光大银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_gd"));
		} else if (cardBank.indexOf("工商") != -1) {		// 工商银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_gs"));
		} else if (cardBank.indexOf("恒丰") != -1) {		// 恒丰银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_hf"));
		} else if (cardBank.indexOf("花旗") != -1) {		// 花旗银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_hq"));
		} else if (cardBank.indexOf("华夏") != -1) {		// 华夏银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_hx"));
		} else if (cardBank.indexOf("建设") != -1) {		// 建设银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_js"));
		} else if (cardBank.indexOf("交通") != -1) {		// 交通银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_jt"));
		} else if (cardBank.indexOf("民生") != -1) {		// 民生银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_ms"));
		} else if (cardBank.indexOf("农业") != -1) {		// 农业银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_ny"));
		} else if (cardBank.indexOf("平安") != -1) {		// 平安银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_pa"));
		} else if (cardBank.indexOf("浦发") != -1 || cardBank.indexOf("浦东发展") != -1) {		// 浦发银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_pf"));
		} else if (cardBank.indexOf("深圳发展") != -1) {	// 深圳发展银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_sf"));
		} else if (cardBank.indexOf("上海银行") != -1) {	// 上海银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_sh"));
		} else if (cardBank.indexOf("兴业") != -1) {		// 兴业银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_xy"));
		} else if (cardBank.indexOf("邮政") != -1) {		// 邮政银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_yz"));
		} else if (cardBank.indexOf("渣打") != -1) {		// 渣打银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_zd"));
		} else if (cardBank.indexOf("中国银行") != -1) {	// 中国银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_zg"));
		} else if (cardBank.indexOf("招商") != -1) {		// 招商银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_zs"));
		} else if (cardBank.indexOf("中信") != -1) {		// 中信银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_zx"));
		} else if (cardBank.indexOf("广东发展") != -1 || cardBank.indexOf("广发") != -1) {			// 广东发展银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_gf"));
		} else {														// 默认银行
			logoView.setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_bj_card_list_logo_default"));
		}
	}
	
	/********************************************************* 事件处理 begin */

	@Override
	public void onClick(View view) {
		// A null listener throws here, so it must be set before the button can be clicked.
		listener.selectCard(cardNo);
	}
	
	/********************************************************* 事件处理 end */
}

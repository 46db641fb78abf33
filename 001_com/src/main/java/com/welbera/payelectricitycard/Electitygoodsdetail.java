/*
 * Shows an order screen with the total passed in by Intent, a delivery address and payment
 * choices. The address text view's tag, "yes" or "no", records whether an address exists. The tag
 * is set from SharedPreferences "addr" on create and set to "yes" when AddrActivity returns one.
 * The buy button checks the tag: with "yes" it opens the purchase-success screen and closes this
 * one, otherwise it asks the user to pick an address.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseActivity;

public class Electitygoodsdetail extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout pick;
	private LinearLayout dida;
	private RelativeLayout address;
	private TextView addrss;
	private TextView messddzen;
	private ImageView img_wxzf;
	private ImageView img_yhzf;
	private ImageView img_zfbzf;
	private Button buybutton;
	private Button back;
	private TextView totaldiankexiadan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electitygoodsdetail);
		pick = (LinearLayout) findViewById(R.id.pick);
		dida = (LinearLayout) findViewById(R.id.dida);
		address=(RelativeLayout) findViewById(R.id.address);
		addrss=(TextView) findViewById(R.id.addrss);
		img_wxzf = (ImageView) findViewById(R.id.img_first);
		img_yhzf = (ImageView) findViewById(R.id.img_weixin);
		img_zfbzf = (ImageView) findViewById(R.id.img_zfb);
		buybutton = (Button) findViewById(R.id.bot_bayButton);
		messddzen= (TextView) findViewById(R.id.messageddz);
		back=(Button) findViewById(R.id.back);
		totaldiankexiadan=(TextView) findViewById(R.id.totaldiankexiadan);
		Intent intent=getIntent();
		// The extra is shown as-is; if it is absent, the total view is left empty.
		String totalmoney=intent.getStringExtra("totalmoney");
		totaldiankexiadan.setText(totalmoney);
		//恢复以前保存的地址
				try {
					SharedPreferences preferences=getSharedPreferences("addr", MODE_PRIVATE);
					String addr=preferences.getString("addr", "");
					addrss.setText(addr);
					// An empty or missing saved address gives tag "no", so the buy button refuses
					// until an address is entered.
					addrss.setTag(TextUtils.isEmpty(addr) ? "no" : "yes");
				} catch (Exception e) {
					// If reading preferences throws, the tag is still set, so getTag in onClick
					// never returns null.
					addrss.setTag("no");
				}
				
		pick.setOnClickListener(this);
		dida.setOnClickListener(this);
		addrss.setOnClickListener(this);
		img_wxzf.setOnClickListener(this);
		img_yhzf.setOnClickListener(this);
		img_zfbzf.setOnClickListener(this);
		buybutton.setOnClickListener(this);
		address.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in onClick. Result 1 carries the
		// address fields, and result 0 means none was entered.
		if (requestCode==0) {
			if (resultCode==1) {
				SharedPreferences preferences=getSharedPreferences("addr", MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				// The result is four labelled lines joined by "\n". For name "Li" and phone "123",
				// the first two lines read "收件人：Li" and "联系电话：123".
				String addr="收件人："+data.getStringExtra("name")+"\n"
				+"联系电话："+data.getStringExtra("phone")+"\n"
				+"行政区域："+data.getStringExtra("area")+"\n"
				+"详细地址："+data.getStringExtra("addr")+"";
				editor.putString("addr",addr );
				// commit writes before returning, so the next onCreate restores this address.
				editor.commit();
				addrss.setText(addr);
				
				addrss.setTag("yes");
			}
			if (resultCode==0) {
				Toast.makeText(Electitygoodsdetail.this, "您未填写地址", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_first:
			// Only this payment option can be selected; the other two show an unsupported toast
			// and keep their images.
			img_wxzf.setBackgroundResource(R.drawable.electirty_check_on);
			img_yhzf.setBackgroundResource(R.drawable.electirty_check_off);
			img_zfbzf.setBackgroundResource(R.drawable.electirty_check_off);
			break;
		case R.id.pick:
			Toast.makeText(Electitygoodsdetail.this, "暂时不支持网点自取",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.dida:
			// Marks the delivery tab as selected and updates the label and hint; the pick-up tab
			// only shows an unsupported toast.
			pick.setBackgroundResource(R.drawable.electrity_two_button_right_off);
			dida.setBackgroundResource(R.drawable.electrity_two_button_left_on);
			messddzen.setText("收货信息");
			addrss.setHint("点击编辑收货信息，我们将在两个工作日之内发货，请注意查收");
			break;
		case R.id.address:
		case R.id.addrss:
			Intent intent=new Intent();
			intent.setClass(Electitygoodsdetail.this, AddrActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.img_weixin:
			Toast.makeText(Electitygoodsdetail.this, "暂时不支持银行支付",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.img_zfb:
			Toast.makeText(Electitygoodsdetail.this, "暂时不支持支付宝支付",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.bot_bayButton:
			if (addrss.getTag().toString().equals("yes")) {
				startActivity(new Intent(Electitygoodsdetail.this,
						BuysucceedbActivity.class));
				// finish removes this screen, so going back from the success screen does not
				// return to the order.
				finish();
			} else {
				Toast.makeText(Electitygoodsdetail.this, "请选择收货地址",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}

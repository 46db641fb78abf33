/*
 * Detail screen with back and buy buttons. Buy opens Electitygoodsdetail and passes the price
 * label's displayed text, unchanged, as the totalmoney extra; back uses the default back handling.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 电卡商品详情：ElectricalActivity 的任一条目进入，购买时把总价 totalmoney 交给下单页
 */
public class ElectitydetailActivity extends Activity implements View.OnClickListener {
    private Button backButton;
    private Button buyButton;
    private TextView priceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requestWindowFeature throws once content has been
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_electrical_detail);
        backButton = (Button) findViewById(R.id.btn_back);
        buyButton = (Button) findViewById(R.id.detail_buy);
        priceText = (TextView) findViewById(R.id.detail_price);
        backButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            onBackPressed();
        } else if (buyButton == v) {
            Intent intent = new Intent(ElectitydetailActivity.this, Electitygoodsdetail.class);
            // Sent as a String, so the receiving screen has to parse any number from it itself.
            intent.putExtra("totalmoney", priceText.getText().toString());
            startActivity(intent);
        }
    }
}

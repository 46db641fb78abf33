/*
 * Edits a delivery address of name, phone, area and detail. The form is prefilled from the "addr"
 * preference, checked on confirm, and returned to the caller as result extras. Cancel and back
 * both give RESULT_CANCELED with no data.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbera.payelectricitycard.base.BaseActivity;

public class AddrActivity extends BaseActivity implements View.OnClickListener {

    private Button confirmButton;
    private Button cancelButton;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText areaEdit;
    private EditText addressEdit;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pos_push_addr);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        phoneEdit = (EditText) findViewById(R.id.edt_mobile_phone);
        areaEdit = (EditText) findViewById(R.id.edt_area);
        addressEdit = (EditText) findViewById(R.id.edt_address);
        // The saved text has one "label：value" line per field, split on the full-width colon, in
        // the order name, phone, area, address. If a line or colon is missing, the exception stops
        // the fill there, so the earlier fields keep their text and the rest stay blank.
        try{
            final SharedPreferences pushaddr = getSharedPreferences("addr", MODE_PRIVATE);
            final String addrstring = pushaddr.getString("addr", "");
            nameEdit.setText(addrstring.split("\n")[0].split("：")[1]);
            phoneEdit.setText(addrstring.split("\n")[1].split("：")[1]);
            areaEdit.setText(addrstring.split("\n")[2].split("：")[1]);
            addressEdit.setText(addrstring.split("\n")[3].split("：")[1]);
        }catch(Exception e){
            //ignore all
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:

                // Only spaces are stripped before the emptiness test, so "   " counts as empty but
                // a tab does not. Only the first empty field, in form order, gets the focus and
                // the toast.
                String str = "";
                if (nameEdit.getText() == null
                        || nameEdit.getText().toString().replace(" ", "").length() == 0) {
                    str = "请输入姓名";
                    nameEdit.requestFocus();
                } else if (phoneEdit.getText() == null
                        || phoneEdit.getText().toString().replace(" ", "").length() == 0) {
                    str = "请输入电话";
                    phoneEdit.requestFocus();
                } else if (areaEdit.getText() == null
                        || areaEdit.getText().toString().replace(" ", "").length() == 0) {
                    str = "请输入行政区域";
                    areaEdit.requestFocus();
                } else if (addressEdit.getText() == null
                        || addressEdit.getText().toString().replace(" ", "").length() == 0) {
                    str = "请输入详细地址";
                    addressEdit.requestFocus();
                }
                // An empty str means every check passed. The extras carry the text as typed,
                // spaces included.
                if ("".equals(str)) {
                    final Intent intent = new Intent();
                    intent.putExtra("name", nameEdit.getText().toString());
                    intent.putExtra("phone", phoneEdit.getText().toString());
                    intent.putExtra("area", areaEdit.getText().toString());
                    intent.putExtra("addr", addressEdit.getText().toString());
                    // RESULT_FIRST_USER, not RESULT_OK, marks a confirmed address, so the caller
                    // must test for that code.
                    setResult(RESULT_FIRST_USER, intent);
                    finish();
                } else {
                    Toast.makeText(AddrActivity.this, str, Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.btn_cancel:
                onBackPressed();
                break;

            default:
                break;
        }
    }
}

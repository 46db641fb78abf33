/*
 * Shows the details of one service branch, received as a serialized BranchSiteInfo under the
 * "branchSiteInfo" extra, and offers three buttons. onCreate reads the entity into siteInfo, fills
 * the labelled text views, and stores the phone text as the call button's tag. onClick then routes
 * the buttons: back closes the screen, call goes through showCallDialog to confirm before
 * dialling, and map hands the branch fields to Serviceaddrmap as string extras.
 */
package com.welbera.payelectricitycard.nouse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welbera.payelectricitycard.Serviceaddrmap;
import com.welbera.payelectricitycard.base.BaseActivity;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.entity.BranchSiteInfo;
import com.welbera.payelectricitycard.R;

/**
 * 【类名】
 * BranchSiteInfoContentActivity
 * 【功能】
 * 网点信息详情界面
 */
public class BranchSiteInfoContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and read again by the map button, so onClick depends on onCreate having
     * filled it.
     */
    private BranchSiteInfo siteInfo;

    private Button backButton;
    private Button callButton;
    private Button mapButton;

    /**
     * 内容
     */
    private TextView nameView;
    private TextView telView;
    private TextView addressView;
    private TextView typeView;
    private TextView hoursView;
    private TextView servicesView;

    /**
     * 拨打电话
     *
     * @param phone
     */
    public void showCallDialog(final String phone) {
        // A phone held as the four-letter text "null" counts as no number, so no dialog opens. A
        // null reference is not equal to that text and passes this check.
        if (!"null".equals(phone)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("要拨打联系电话吗？");
            dialog.setMessage(new StringBuilder().append("电话号码 : ").append(phone).toString());
            dialog.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Dialling starts only from the positive button. ACTION_CALL places the call
                    // directly rather than opening the dialler, so it needs the call-phone
                    // permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse(new StringBuilder().append("tel:").append(phone).toString()));
                    startActivity(intent);
                }
            });
            // Cancel does nothing more than let the dialog close.
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();
        }
    }

    public void onClick(View v) {
        if (backButton == v) {
            finish();
        } else if (callButton == v) {
            // The number is read from the tag set in onCreate rather than from siteInfo, so the
            // tag has to be set before this button can work.
            showCallDialog(callButton.getTag().toString());
        } else if (mapButton == v) {
            Intent intent = new Intent(this, Serviceaddrmap.class);
            Bundle b = new Bundle();
            // Each field is passed as its own string under a fixed key rather than as the
            // serialized entity, so the receiving screen reads these exact key names.
            b.putString("branchName", siteInfo.getBranchName());
            b.putString("branchAddr", siteInfo.getBranchAddr());
            b.putString("branchTel", siteInfo.getBranchTel());
            b.putString("branchType", siteInfo.getBranchType());
            b.putString("cityName", siteInfo.getCityName());
            b.putString("posX", siteInfo.getPosX());
            b.putString("posY", siteInfo.getPosY());
            intent.putExtras(b);
            startActivity(intent);
            // Printed only when the application's log flag is on, and only after the map screen
            // has been started.
            if (((BaseApplication) getApplication()).ismLogFlag()) System.out.println(new StringBuilder().append("branchSiteInfo:").append(siteInfo.toString()).toString());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features can only be requested before content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_branch_site_info_content);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent has no extras, so this screen must be started
        // with the branchSiteInfo extra, as all three list screens do.
        siteInfo = (BranchSiteInfo) bundle.getSerializable("branchSiteInfo");

        backButton = (Button) findViewById(R.id.title_back_button);
        backButton.setOnClickListener(this);
        callButton = (Button) findViewById(R.id.branch_call_button);
        callButton.setOnClickListener(this);
        mapButton = (Button) findViewById(R.id.branch_map_button);
        mapButton.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.branch_name_text);
        nameView.setText(siteInfo.getBranchName());
        telView = (TextView) findViewById(R.id.branch_tel_text);

        // The same "null" text that suppresses the call dialog shows the placeholder 暂无 here
        // instead of a number.
        if (!"null".equals(siteInfo.getBranchTel())) telView.setText(new StringBuilder().append("联系电话 : ").append(siteInfo.getBranchTel()).toString());
        else
            telView.setText("联系电话 : 暂无");
        // The raw phone text, "null" included, becomes the tag; showCallDialog filters it when the
        // button is pressed.
        callButton.setTag(siteInfo.getBranchTel());

        addressView = (TextView) findViewById(R.id.branch_addr_text);
        addressView.setText(new StringBuilder().append("网点地址 : ").append(siteInfo.getBranchAddr()).toString());
        typeView = (TextView) findViewById(R.id.branch_type_text);
        typeView.setText(new StringBuilder().append("网点类型 : ").append(siteInfo.getBranchType()).toString());
        hoursView = (TextView) findViewById(R.id.branch_hours_text);
        hoursView.setText(new StringBuilder().append("营业时间 : ").append(siteInfo.getOfficeHours()).toString());
        servicesView = (TextView) findViewById(R.id.branch_services_text);
        servicesView.setText(new StringBuilder().append("服务项目 : ").append(siteInfo.getBusinessContent()).toString());
    }
}

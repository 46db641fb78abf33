package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.welbera.payelectricitycard.base.BaseTabActivity;

/**
 * POS Account Page
 */
@SuppressLint("HandlerLeak")
public class AccountActivity extends BaseTabActivity implements View.OnClickListener {
    public static String tabLeftTag = "left";
    public static String tabRightTag = "right";
    public static TabHost tabHost;
    static final int colorGray = Color.parseColor("#969696");// unselected labels
    static final int colorGreen = Color.parseColor("#24675F");// selected tab
    static final int colorBeige = Color.parseColor("#EEEED9");// the background color of the bottom navigation bar
    private RelativeLayout leftTabLayout; // The Bottom Left Tab
    private RelativeLayout rightTabLayout;// bottom right navigation bar
    private ImageView leftIcon;// A bottom left tab corresponds to an icon
    private ImageView rightIcon;// Two icons on the bottom right corner of the navigation bar
    private TextView leftLabel;// The name of the bottom left tab
    private TextView rightLabel;// The name of the navigation bar on the bottom right

    private Intent balanceIntent;
    private Intent pushIntent;

    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation slideInReverseAnim;
    private Animation slideOutReverseAnim;

    private SharedPreferences prefs;

    private int selectedTabId = R.id.tab_left; // the default selected tab

    private Button bindButton; // Bind the electricity card button
    private RelativeLayout unbindPrompt;// prompt shown when no electricity card is bound
    private LinearLayout boundPanel; // electricity information
    private String launchSource; // "right" opens the right tab, anything else the left tab

    @Override
    public void onClick(final View view) {

        if (bindButton == view) {
            // If not logged in, jump to the login page
            boolean fromLogin = false;
            if (prefs.getString("phonenum", "").equals("")) {
                fromLogin = true;
                final Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            if (!fromLogin) {
                final Intent intent = new Intent(AccountActivity.this, BindConsActivity.class);
                startActivity(intent);
            }
            return;
        }

        // Only the tabs reach this point, and a click on the already selected tab
        // needs no switch.
        if (selectedTabId == view.getId()) {
            return;
        }

        // All tabs are reset to the unselected look first; the chosen tab is then highlighted
        // below.
        leftIcon.setImageResource(R.drawable.icon_blc_dis);
        rightIcon.setImageResource(R.drawable.icon_recharge_dis);
        leftTabLayout.setBackgroundColor(colorBeige);
        rightTabLayout.setBackgroundColor(colorBeige);
        leftLabel.setTextColor(colorGray);
        rightLabel.setTextColor(colorGray);

        // Direction comes from comparing resource ids, so it depends on the ordering of
        // R.id.tab_left and R.id.tab_right.
        final boolean slideLeft = selectedTabId < view.getId();

        // Slide out animation before switching
        if (slideLeft) {
            // The outgoing view is animated before the switch, and the incoming view is animated
            // after it.
            tabHost.getCurrentView().startAnimation(slideOutAnim);
        } else {
            tabHost.getCurrentView().startAnimation(slideOutReverseAnim);
        }

        // Switch tabs
        switch (view.getId()) {
            case R.id.tab_left:
                tabHost.setCurrentTabByTag(tabLeftTag);
                leftIcon.setImageResource(R.drawable.icon_blc_en);
                leftTabLayout.setBackgroundColor(colorGreen);
                leftLabel.setTextColor(AccountActivity.colorGreen);
                break;
            case R.id.tab_right:
                tabHost.setCurrentTabByTag(tabRightTag);
                rightIcon.setImageResource(R.drawable.icon_recharge_en);
                rightTabLayout.setBackgroundColor(colorGreen);
                rightLabel.setTextColor(AccountActivity.colorGreen);
                break;
        }

        // slide in animation
        if (slideLeft) {
            tabHost.getCurrentView().startAnimation(slideInAnim);
        } else {
            tabHost.getCurrentView().startAnimation(slideInReverseAnim);
        }

        // Recorded last, so the direction comparison above uses the previously selected tab.
        selectedTabId = view.getId();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Must come before super.onCreate and setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pos_tabs);

        // the source from which this activity was opened
        launchSource = getIntent().getStringExtra("activity");

        prefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", MODE_PRIVATE);

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.pos_tabs_slide_in_left);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.pos_tabs_slide_out_left);
        slideInReverseAnim = AnimationUtils.loadAnimation(this, R.anim.pos_tabs_slide_in_reverse);
        slideOutReverseAnim = AnimationUtils.loadAnimation(this, R.anim.pos_tabs_slide_out_reverse);

        balanceIntent = new Intent(this, BalanceActivity.class);
        pushIntent = new Intent(this, PushListActivity.class);
        // Stored in a static field, so the last created instance replaces the tab host for every
        // reader.
        tabHost = getTabHost();
        // Tab order sets the indexes: left is the balance page and right is the push list.
        tabHost.addTab(createTab(tabLeftTag, R.drawable.icon_blc_en, balanceIntent));
        tabHost.addTab(createTab(tabRightTag, R.drawable.icon_recharge_dis, pushIntent));

        bindButton = (Button) findViewById(R.id.bindding_button);
        bindButton.setOnClickListener(this);

        unbindPrompt = (RelativeLayout) findViewById(R.id.unbind_prompt);
        boundPanel = (LinearLayout) findViewById(R.id.card_display);

        leftTabLayout = (RelativeLayout) findViewById(R.id.relative_layout_left);
        rightTabLayout = (RelativeLayout) findViewById(R.id.relative_layout_right);

        leftIcon = (ImageView) findViewById(R.id.image_view_left);
        rightIcon = (ImageView) findViewById(R.id.image_view_right);

        findViewById(R.id.tab_left).setOnClickListener(this);
        findViewById(R.id.tab_right).setOnClickListener(this);

        leftLabel = (TextView) findViewById(R.id.left_images_label);
        rightLabel = (TextView) findViewById(R.id.right_images_label);

        // Only the label colours are set here; initTabState below sets the full look for the
        // chosen tab.
        leftLabel.setTextColor(colorGreen);
        rightLabel.setTextColor(colorGray);

        // According to the jump source to determine the page to enter
        initTabState();

        // Receiver that refreshes the card view when the default electricity card changes
        IntentFilter filt = new IntentFilter("CHANGE_BINDCONS_DEFU");
        // Unregistered in onDestroy; the field is always non-null, so that call always runs.
        registerReceiver(defuReceiver, filt);
    }


    private TabSpec createTab(final String tag, final int drawable, final Intent intent) {
        return tabHost.newTabSpec(tag).setIndicator(null, getResources().getDrawable(drawable)).setContent(intent);
    }

    // refresh electricity page
    final void refreshBindconsView() {
        // An empty stored default card number means no card is bound.
        if ("".equals(prefs.getString("defconsno", ""))) {
            // no card bound
            unbindPrompt.setVisibility(View.VISIBLE);
            boundPanel.setVisibility(View.INVISIBLE);
        } else {
            unbindPrompt.setVisibility(View.INVISIBLE);
            boundPanel.setVisibility(View.VISIBLE);
        }
    }

    // According to the jump source to determine the page to enter
    public void initTabState() {
        leftIcon.setImageResource(R.drawable.icon_blc_dis);
        rightIcon.setImageResource(R.drawable.icon_recharge_dis);
        leftTabLayout.setBackgroundColor(colorBeige);
        rightTabLayout.setBackgroundColor(colorBeige);
        leftLabel.setTextColor(colorGray);
        rightLabel.setTextColor(colorGray);

        // Any launch source except "right", including null, opens the left tab.
        if ("left".equals(launchSource) || !"right".equals(launchSource)) {
            tabHost.setCurrentTabByTag(tabLeftTag);
            leftIcon.setImageResource(R.drawable.icon_blc_en);
            leftTabLayout.setBackgroundColor(colorGreen);
            leftLabel.setTextColor(AccountActivity.colorGreen);

        } else {
            tabHost.setCurrentTabByTag(tabRightTag);
            rightIcon.setImageResource(R.drawable.icon_recharge_en);
            rightTabLayout.setBackgroundColor(colorGreen);
            rightLabel.setTextColor(AccountActivity.colorGreen);
        }
    }

    //Broadcast recipient for refreshbindconsview after electricity card change
    BroadcastReceiver defuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is compared with the receiver constant, so a null action never reaches
            // this code under the registered filter.
            if (intent.getAction().equals("CHANGE_BINDCONS_DEFU")) {
                refreshBindconsView();
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (defuReceiver != null) {
            unregisterReceiver(defuReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // re-bind the electricity card page refresh
        refreshBindconsView();
        super.onResume();
    }

}

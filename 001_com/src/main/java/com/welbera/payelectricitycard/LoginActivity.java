/*
 * Hosts a two-tab login screen in a TabHost, where the left tab embeds LoginNormalActivity and the
 * right tab FastLoginPasswordActivity, each launched by an intent as tab content. onCreate builds
 * the tabs, then refreshTabState selects the left tab and paints its highlight. After that, taps
 * on the two header views go to onClick. It resets both headers to the unselected look, slides the
 * old content out and the new content in, and switches the tab by tag. It then remembers the
 * tapped id in selectedTabId, so a repeat tap does nothing.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.TextView;

import com.welbera.payelectricitycard.base.BaseTabActivity;

/**
 * 登录首页
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseTabActivity implements View.OnClickListener {

    private Intent normalLoginIntent;
    private Intent fastLoginIntent;

    /**
     * Slide animations for tab switches; which enter/exit pair is used depends on whether the
     * tapped header id is larger or smaller than the current one.
     */
    private Animation enterFromRight;
    private Animation exitToLeft;
    private Animation enterFromLeft;
    private Animation exitToRight;
    public static String tabLeftTag = "left";
    public static String tabRightTag = "right";
    /**
     * Static, so it holds the TabHost of the most recently created instance; createTabSpec reads
     * it, so it must be assigned before any tab is built.
     */
    public static TabHost tabHost;
    private LinearLayout tabContainer;

    /**
     * Id of the header view last chosen; it starts at the left header to match the left tab that
     * refreshTabState selects in onCreate.
     */
    private int selectedTabId = R.id.tabLeft;
    // 当前选中的标签，未设置时默认显示左侧标签
    private String currentTab;
    private RelativeLayout leftTabLayout;
    private RelativeLayout rightTabLayout;
    /**
     * A selected header gets a colorGreen background and text, while an unselected one gets a
     * colorCream background and colorGray text.
     */
    final static int colorGray = Color.parseColor("#969696");
    final static int colorGreen = Color.parseColor("#24675F");
    final static int colorCream = Color.parseColor("#EEEED9");

    private Button backButton;

    private TextView leftTabText;
    private TextView rightTabText;
    private ImageView leftTabIcon;
    private ImageView rightTabIcon;

    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login_main);
        enterFromRight = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        exitToLeft = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        enterFromLeft = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        exitToRight = AnimationUtils.loadAnimation(this, R.anim.push_right_out);

        normalLoginIntent = new Intent(this, LoginNormalActivity.class);
        fastLoginIntent = new Intent(this, FastLoginPasswordActivity.class);

        // Must come before the createTabSpec calls, which read the static tabHost.
        tabHost = getTabHost();

        // Tab for normal login
        tabHost.addTab(createTabSpec(tabLeftTag, R.drawable.left_no_login_press, normalLoginIntent));

        // Tab for fast login
        tabHost.addTab(createTabSpec(tabRightTag, R.drawable.right_fast_login_notpress, fastLoginIntent));

        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();

            }
        });

        tabContainer = (LinearLayout) findViewById(R.id.tabContainer);

        leftTabLayout = (RelativeLayout) findViewById(R.id.tabLeftContainer);
        rightTabLayout = (RelativeLayout) findViewById(R.id.tabRightContainer);

        leftTabIcon = (ImageView) findViewById(R.id.itemLeftImageIcon);
        rightTabIcon = (ImageView) findViewById(R.id.itemRightImageIcon);

        findViewById(R.id.tabLeft).setOnClickListener(this);
        findViewById(R.id.tabRight).setOnClickListener(this);

        leftTabText = (TextView) findViewById(R.id.leftTabTxt);
        rightTabText = (TextView) findViewById(R.id.rightTabTxt);

        leftTabText.setTextColor(colorGreen);
        rightTabText.setTextColor(colorGray);

        // Repaints both headers itself, so it overrides the text colors set just above.
        refreshTabState();
        tabContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a tab whose indicator has no label, only the drawable, and whose content is the
     * activity the intent launches.
     */
    private TabHost.TabSpec createTabSpec(String tag, int drawableId, Intent intent) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(null, getResources().getDrawable(drawableId))
                .setContent(intent);
        return tabSpec;
    }

    /**
     * 刷新登录和快捷登录按钮State
     */
    public void refreshTabState() {
        leftTabIcon.setImageResource(R.drawable.left_no_login_notpress);
        rightTabIcon.setImageResource(R.drawable.right_fast_login_notpress);
        leftTabLayout.setBackgroundColor(LoginActivity.colorCream);
        rightTabLayout.setBackgroundColor(LoginActivity.colorCream);
        leftTabText.setTextColor(colorGray);
        rightTabText.setTextColor(colorGray);

        // Left is chosen unless currentTab equals "right"; currentTab is null after onCreate, so
        // the left tab is shown.
        if ("left".equals(currentTab) || !"right".equals(currentTab)) {
            // left
            tabHost.setCurrentTabByTag(tabLeftTag);
            leftTabIcon.setImageResource(R.drawable.left_no_login_press);
            leftTabLayout.setBackgroundColor(LoginActivity.colorGreen);
            leftTabText.setTextColor(colorGreen);
        } else {
            // right
            tabHost.setCurrentTabByTag(tabRightTag);
            rightTabIcon.setImageResource(R.drawable.right_fast_login_press);
            rightTabLayout.setBackgroundColor(LoginActivity.colorGreen);
            rightTabText.setTextColor(colorGreen);
        }
    }

    public void onClick(View topButton) {
        // Tapping the already selected header returns early, so no animation or repaint happens.
        if (selectedTabId == topButton.getId()) {
            return;
        }
        leftTabIcon.setImageResource(R.drawable.left_no_login_notpress);
        rightTabIcon.setImageResource(R.drawable.right_fast_login_notpress);
        leftTabLayout.setBackgroundColor(LoginActivity.colorCream);
        rightTabLayout.setBackgroundColor(LoginActivity.colorCream);
        leftTabText.setTextColor(colorGray);
        rightTabText.setTextColor(colorGray);

        int viewId = topButton.getId();
        // Direction comes from comparing resource ids: a tapped id larger than the current one
        // counts as moving right, so the old view exits left and the new one enters from the
        // right.
        boolean isFromRight = selectedTabId < viewId;

        if (isFromRight) {
            // The exit animation runs on the old current view before the switch; after the switch,
            // getCurrentView returns the new content, which gets the enter animation.
            tabHost.getCurrentView().startAnimation(exitToLeft);
        } else {
            tabHost.getCurrentView().startAnimation(exitToRight);
        }
        switch (viewId) {
        case R.id.tabLeft:
            tabHost.setCurrentTabByTag(tabLeftTag);
            leftTabIcon.setImageResource(R.drawable.left_no_login_press);
            leftTabLayout.setBackgroundColor(LoginActivity.colorGreen);
            leftTabText.setTextColor(colorGreen);
            break;
        case R.id.tabRight:
            tabHost.setCurrentTabByTag(tabRightTag);
            rightTabIcon.setImageResource(R.drawable.right_fast_login_press);
            rightTabLayout.setBackgroundColor(LoginActivity.colorGreen);
            rightTabText.setTextColor(colorGreen);
            break;
        }

        if (isFromRight) {
            tabHost.getCurrentView().startAnimation(enterFromRight);
        } else {
            tabHost.getCurrentView().startAnimation(enterFromLeft);
        }

        // Stored only after the switch, so the next tap compares against this tab.
        selectedTabId = viewId;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}

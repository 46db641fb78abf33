/*
 * Lists the service branches near one position, sent as posX and posY to queryBranchByLocation.do.
 * onCreate reads the position from the intent, requests the list once and wires the adapter and
 * listeners. Each reply replaces sites entirely, because this screen has no paging:
 * pull-to-refresh repeats the same query and the next-page event does nothing. Tapping a row opens
 * BranchSiteInfoContentActivity for that site.
 */
package com.welbera.payelectricitycard.nouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.payelectricitycard.adapter.BranchSiteInfoAdapter;
import com.welbera.payelectricitycard.base.BaseActivity;
import com.welbera.payelectricitycard.entity.BranchSiteInfo;
import com.welbera.payelectricitycard.entity.BranchSiteInfoHead;
import com.welbera.payelectricitycard.util.StateGridJsonParse;
import com.welbera.payelectricitycard.widget.RefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import com.welbera.payelectricitycard.R;

/**
 * 【类名】
 * BranchSiteInfoListForNearActivity
 * 【功能】
 * 网点信息列表界面
 */
public class BranchSiteInfoListForNearActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Taken from the posY and posX extras in onCreate and sent back under those same keys by every
     * request.
     */
    private String latitude;
    private String longitude;
    private Button backButton;
    private RefreshListView listView;
    private BranchSiteInfoAdapter adapter;
    private TextView countView;
    ArrayList<BranchSiteInfo> sites = new ArrayList<BranchSiteInfo>();
    BranchSiteInfo selectedSite;

    /**
     * Posts the position with action type 0, the only type the two result handlers act on.
     */
    final void loadNearby() {
        LinkedHashMap<String, String> nvp = new LinkedHashMap<String, String>();
        nvp.put("posY", this.latitude);
        nvp.put("posX", this.longitude);
        this.saftrequestPost(new StringBuilder()
                .append(app.stateGridUrl)
                .append("queryBranchByLocation.do").toString(), nvp, 0);
    }

    /**
     * Only the refresh state is ended here, since this screen never starts a next-page load.
     */
    public void OnResultErr(int actiontype) {
        if (actiontype == 0) {
            Toast.makeText(this, "附近网点查询失败", Toast.LENGTH_LONG).show();
            System.out.print("actiontype:" + actiontype);
            this.listView.onRefreshComplete();
        }
    }

    public void OnResultStr(String ret, int actiontype) {
        if (actiontype == 0) {
            // Every reply clears the list, so a refresh shows only the newest result set.
            this.sites.clear();
            BranchSiteInfoHead head = StateGridJsonParse.parseBranchSiteInfoHead(ret);
            if ("0000".equals(head.getResultCode())) {
                ArrayList<BranchSiteInfo> tmps = head.getBranchSites();
                // The count is this reply's size alone: 7 sites returned reads 7.
                this.countView.setText(new StringBuilder().append("查询到")
                        .append(tmps.size()).append(" 条网点记录").toString());
                if (tmps.size() != 0) {
                    this.sites.addAll(tmps);
                    // The next-page state is ended only when sites arrived; the footer is removed
                    // either way.
                    this.listView.onNextPageComplete();
                }
                this.listView.removeFooterView();
            } else {
                // Any result code other than 0000 shows the server's message and leaves the list
                // empty after the clear.
                Toast.makeText(this, head.getResultMsg(), Toast.LENGTH_SHORT)
                        .show();
            }
            // Redraws for success and error alike, since sites was cleared in both cases.
            this.adapter.notifyDataSetChanged();
            this.listView.onRefreshComplete();
        }
    }

    public void onClick(View v) {
        if (this.backButton == v)
            finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_branch_site_info_list);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        bundle.getString("udid");
        bundle.getString("pageSize");

        bundle.getString("provinceNo");
        bundle.getString("citycode");
        // The value read from posY is stored in latitude, and the value read from posX in
        // longitude.
        this.latitude = bundle.getString("posY");
        this.longitude = bundle.getString("posX");
        bundle.getString("branchType");
        bundle.getString("sign");

        this.backButton = ((Button) findViewById(R.id.title_back_button));
        this.backButton.setOnClickListener(this);
        this.countView = ((TextView) findViewById(R.id.branch_count_text));
        this.listView = ((RefreshListView) findViewById(R.id.branch_listview));
        // The query is sent once here; the adapter built next draws on the same sites list the
        // reply fills.
        loadNearby();
        this.adapter = new BranchSiteInfoAdapter(this, this.sites);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is the header row, so row n maps to sites[n-1]; out-of-range
                        // positions return without opening anything.
                        if (position < 1 || BranchSiteInfoListForNearActivity.this.sites.size() < position) return;

                        // Passed as the entity arrived, with no city name set on this screen.
                        selectedSite = sites.get(position - 1);
                        Intent intent = new Intent(BranchSiteInfoListForNearActivity.this, BranchSiteInfoContentActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("branchSiteInfo", selectedSite);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
        this.listView
                .setonRefreshListener(new RefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        // Refresh resends the same position, and the reply replaces the list.
                        BranchSiteInfoListForNearActivity.this.loadNearby();
                    }

                    // Left empty, so reaching the end of the list requests nothing more.
                    public void onNextPage() {
                    }
                });
    }
}

/*
 * Lists the service branches for one province, city, county and branch type, fetching them page by
 * page from queryBranchByArea.do. onCreate reads the query fields from the intent, asks for page 1
 * and wires up the list. Pull-to-refresh resets page to 1 and the next-page event raises it, and
 * both go through loadPage. Replies arrive in OnResultStr or OnResultErr, which use the shared
 * page field to decide whether to replace or extend sites, the list the adapter draws. Tapping a
 * row opens BranchSiteInfoContentActivity for that site.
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
 * BranchSiteInfoListForAreaActivity
 * 【功能】
 * 网点信息列表界面
 */
public class BranchSiteInfoListForAreaActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * These query fields are read from the intent in onCreate and sent unchanged with every page
     * request; pageSize stays a string as read.
     */
    private String pageSize;
    private String provinceNo;
    private String cityCode;
    private String countyCode;
    private String branchType;
    /**
     * Copied onto each site before it is opened, so the detail screen's map button can pass the
     * city along.
     */
    String cityName = "";
    private Button backButton;
    private RefreshListView listView;
    private BranchSiteInfoAdapter adapter;
    private TextView countView;
    /**
     * Number of the page last requested. OnResultStr reads it to tell a fresh first page from a
     * follow-on page.
     */
    int page = 1;
    /**
     * Shared with the adapter by reference, so it is changed in place and never reassigned.
     */
    ArrayList<BranchSiteInfo> sites = new ArrayList<BranchSiteInfo>();
    BranchSiteInfo selectedSite;

    /**
     * The LinkedHashMap keeps the fields in insertion order for the post. Action type 0 is the
     * value both result handlers check, which ties the reply to this request.
     */
    final void loadPage(int i) {
        LinkedHashMap<String, String> nvp = new LinkedHashMap<String, String>();
        nvp.put("pageSize", this.pageSize);
        nvp.put("page", "" + i);
        nvp.put("provinceNo", this.provinceNo);
        nvp.put("citycode", this.cityCode);
        nvp.put("countycode", this.countyCode);
        nvp.put("branchType", this.branchType);
        this.saftrequestPost(new StringBuilder()
                .append(app.stateGridUrl)
                .append("queryBranchByArea.do").toString(), nvp, 0);
    }

    /**
     * Both loading states end on failure, so the list accepts a new pull or scroll; page keeps
     * whatever value it was already set to.
     */
    public void OnResultErr(int actiontype) {
        if (actiontype == 0) {
            Toast.makeText(this, "网点查询失败，请检查网络", Toast.LENGTH_LONG).show();
            this.listView.onNextPageComplete();
            this.listView.onRefreshComplete();
        }
    }

    public void OnResultStr(String ret, int actiontype) {
        if (actiontype == 0) {
            // The first page replaces the list; each next page is added below it, and the count
            // tells all rows shown.
            if (this.page == 1) this.sites.clear();
            BranchSiteInfoHead head = StateGridJsonParse.parseBranchSiteInfoHead(ret);
            // Only result code 0000 counts as success. Any other code shows the server's message
            // and leaves sites as the clear above left them.
            if ("0000".equals(head.getResultCode())) {
                ArrayList<BranchSiteInfo> tmps = head.getBranchSites();
                // The count is computed before the addAll: with 20 rows shown and 10 arriving, it
                // reads 30.
                this.countView.setText(new StringBuilder().append("查询到")
                        .append(this.sites.size() + tmps.size()).append("条网点记录").toString());
                // The list's loading states end after every reply; on an empty page the footer
                // is still removed below.
                if (tmps.size() != 0) {
                    this.sites.addAll(tmps);
                }
                this.listView.removeFooterView();
            } else {
                Toast.makeText(this, head.getResultMsg(), Toast.LENGTH_LONG)
                        .show();
            }
            // This runs for error codes as well, so an error on page 1 redraws the list empty.
            this.adapter.notifyDataSetChanged();
            this.listView.onNextPageComplete();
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
        // All views looked up below come from this layout, which is shared with the keyword and
        // nearby lists.
        setContentView(R.layout.activity_branch_site_info_list);

        Intent intent = getIntent();
        // getString returns null for an absent key, so a missing extra leaves its query field
        // null.
        Bundle bundle = intent.getExtras();
        bundle.getString("udid");
        this.pageSize = bundle.getString("pageSize");

        this.provinceNo = bundle.getString("provinceNo");
        this.cityCode = bundle.getString("citycode");
        this.countyCode = bundle.getString("countycode");
        this.branchType = bundle.getString("branchType");
        bundle.getString("sign");
        this.cityName = bundle.getString("cityName");

        this.backButton = ((Button) findViewById(R.id.title_back_button));
        this.backButton.setOnClickListener(this);
        this.countView = ((TextView) findViewById(R.id.branch_count_text));
        this.listView = ((RefreshListView) findViewById(R.id.branch_listview));
        // The first request is sent here; its reply fills sites, which the adapter built on the
        // next line draws from.
        loadPage(page);
        this.adapter = new BranchSiteInfoAdapter(this, this.sites);
        this.listView.setAdapter(this.adapter);
        this.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Positions start at 1 because the list has a header row, so row n maps to
                        // sites[n-1]; with 3 sites, positions 1 to 3 pass this check, while
                        // position 0 (the header) is skipped.
                        if (position < 1 || BranchSiteInfoListForAreaActivity.this.sites.size() < position) return;

                        // The city is set on the entity held in sites itself, so that row keeps it
                        // after the detail screen closes.
                        selectedSite = sites.get(position - 1);
                        selectedSite.setCityName(cityName);
                        Intent intent = new Intent(BranchSiteInfoListForAreaActivity.this, BranchSiteInfoContentActivity.class);
                        Bundle b = new Bundle();
                        // The whole site goes as a Serializable under branchSiteInfo, the key the
                        // detail screen reads.
                        b.putSerializable("branchSiteInfo", selectedSite);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
        this.listView
                .setonRefreshListener(new RefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        // Setting page to 1 before the request makes the reply clear sites instead
                        // of appending.
                        BranchSiteInfoListForAreaActivity.this.page = 1;
                        BranchSiteInfoListForAreaActivity.this.loadPage(BranchSiteInfoListForAreaActivity.this.page);
                    }

                    public void onNextPage() {
                        // page is raised before the request, so OnResultStr sees a value above 1
                        // and appends the reply to what is shown.
                        BranchSiteInfoListForAreaActivity.this.page += 1;
                        BranchSiteInfoListForAreaActivity.this.loadPage(BranchSiteInfoListForAreaActivity.this.page);
                    }
                });
    }
}

/*
 * Lists service branches whose data match a search keyword within a province, city and branch
 * type, fetched page by page from queryBranchByKeyword.do. onCreate reads the query from the
 * intent, requests page 1 and wires up the list; refresh and next-page events change the shared
 * page field and call loadPage. OnResultStr uses that field to replace sites on page 1 or append
 * to it otherwise, and the adapter draws from sites. Tapping a row sends the site, tagged with
 * cityName, to BranchSiteInfoContentActivity.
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
 * BranchSiteInfoListForKeywordActivity
 * 【功能】
 * 网点信息列表界面
 */
public class BranchSiteInfoListForKeywordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Query fields read once in onCreate and sent with every page request.
     */
    private String pageSize;
    private String provinceNo;
    private String cityCode;
    /**
     * Read from the search extra and posted back under the same search key.
     */
    private String keyword;
    private String branchType;
    /**
     * Stamped onto the chosen site before it opens, so the detail screen can pass it to the map.
     */
    String cityName = "";
    private Button backButton;
    private RefreshListView listView;
    private BranchSiteInfoAdapter adapter;
    private TextView countView;
    /**
     * Page last requested. Refresh sets it to 1, next page raises it, and OnResultStr reads it to
     * choose between replacing and appending.
     */
    int page = 1;
    /**
     * The adapter holds this same list, so it is only cleared and appended, never reassigned.
     */
    ArrayList<BranchSiteInfo> sites = new ArrayList<BranchSiteInfo>();
    BranchSiteInfo selectedSite;

    final void loadPage(int i) {
        // Any exception while building or posting the request is printed and not passed on, so no
        // result callback follows from that path.
        try {
            // Printed on every request, with no log-flag check.
            System.out.println(new StringBuilder().append("search:").append(this.keyword).toString());
            LinkedHashMap<String, String> nvp = new LinkedHashMap<String, String>();
            nvp.put("pageSize", this.pageSize);
            nvp.put("page", "" + i);
            nvp.put("provinceNo", this.provinceNo);
            nvp.put("citycode", this.cityCode);
            nvp.put("search", this.keyword);
            nvp.put("branchType", this.branchType);
            // Action type 0 is the only type the two result handlers act on.
            this.saftrequestPost(new StringBuilder().append(app.stateGridUrl).append("queryBranchByKeyword.do").toString(), nvp, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends both refresh and next-page loading on failure so the list can try again.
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
            // The first page replaces the shown rows; each next page is added below them.
            if (this.page == 1) this.sites.clear();
            BranchSiteInfoHead head = StateGridJsonParse.parseBranchSiteInfoHead(ret);
            // Success is result code 0000 only; any other code shows the server message instead.
            if ("0000".equals(head.getResultCode())) {
                ArrayList<BranchSiteInfo> tmps = head.getBranchSites();
                // sites still holds the earlier pages here, so with 10 shown and 10 arriving the
                // text reads 20.
                this.countView.setText(new StringBuilder().append("查询到").append(this.sites.size() + tmps.size()).append(" 条网点记录").toString());
                // The loading states end for every reply; the footer is removed in both cases.
                if (tmps.size() != 0) {
                    this.sites.addAll(tmps);
                }
                this.listView.removeFooterView();
            } else {
                Toast.makeText(this, head.getResultMsg(), Toast.LENGTH_LONG).show();
            }
            // Runs for both success and error replies, so the list always redraws from sites.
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
        // Must follow requestWindowFeature, since window features cannot be requested once content
        // is set.
        setContentView(R.layout.activity_branch_site_info_list);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        bundle.getString("udid");
        this.pageSize = bundle.getString("pageSize");

        this.provinceNo = bundle.getString("provinceNo");
        this.cityCode = bundle.getString("citycode");
        this.keyword = bundle.getString("search");
        this.branchType = bundle.getString("branchType");
        bundle.getString("sign");
        this.cityName = bundle.getString("cityName");

        this.backButton = ((Button) findViewById(R.id.title_back_button));
        this.backButton.setOnClickListener(this);
        this.countView = ((TextView) findViewById(R.id.branch_count_text));
        this.listView = ((RefreshListView) findViewById(R.id.branch_listview));
        // The first page is requested before the adapter exists; the adapter is built on sites
        // right after.
        loadPage(page);
        this.adapter = new BranchSiteInfoAdapter(this, this.sites);
        this.listView.setAdapter(this.adapter);
        this.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is the list's header row, so row n maps to sites[n-1]; with 4
                        // sites, positions 1 to 4 pass and anything else returns.
                        if (position < 1 || BranchSiteInfoListForKeywordActivity.this.sites.size() < position) return;

                        selectedSite = sites.get(position - 1);
                        // Sets the city on the list's own entity, so the stored row keeps it too.
                        selectedSite.setCityName(cityName);
                        Intent intent = new Intent(BranchSiteInfoListForKeywordActivity.this, BranchSiteInfoContentActivity.class);
                        Bundle b = new Bundle();
                        // Sent as a Serializable under branchSiteInfo, the key the detail screen
                        // reads in onCreate.
                        b.putSerializable("branchSiteInfo", selectedSite);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
        this.listView
                .setonRefreshListener(new RefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        // Reset first, so the reply replaces the rows instead of adding to them.
                        BranchSiteInfoListForKeywordActivity.this.page = 1;
                        BranchSiteInfoListForKeywordActivity.this.loadPage(BranchSiteInfoListForKeywordActivity.this.page);
                    }

                    public void onNextPage() {
                        // Raised before the request, so the reply is treated as a later page and
                        // appended.
                        BranchSiteInfoListForKeywordActivity.this.page += 1;
                        BranchSiteInfoListForKeywordActivity.this.loadPage(BranchSiteInfoListForKeywordActivity.this.page);
                    }
                });
    }
}

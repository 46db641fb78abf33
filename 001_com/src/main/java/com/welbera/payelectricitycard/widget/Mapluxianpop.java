/*
 * A full-screen popup that shows grouped rows in an expandable list filled by Mapluxianadapter
 * from the given group and child lists. The constructor inflates the layout, removes the default
 * group indicator, and makes the window touchable and focusable. Pressing the cancel button
 * attaches a dismiss listener that reports to the callback registered through setDismissCllback,
 * then closes the popup.
 */
package com.welbera.payelectricitycard.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.adapter.Mapluxianadapter;

import java.util.List;

public class Mapluxianpop extends PopupWindow implements View.OnClickListener {

	private ExpandableListView mpls_busiTypeListView;
	private Button mpls_cancelButton;
	private LinearLayout mLayout;
	private Context mContext;
	DismissCallback mDismissCallback = null;
	boolean showPopFlag = true;

	public Mapluxianpop(Context context, List group, List child) {
		super(context);
		mContext = context;
		mLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.zhuxiaomap_zhuxiao, null);
		mpls_cancelButton = (Button) mLayout
				.findViewById(R.id.muban_zhuxiao_cancle);
		mpls_busiTypeListView = (ExpandableListView) mLayout
				.findViewById(R.id.muban_zhuxiao_listview);
		mpls_busiTypeListView.setGroupIndicator(null);
		mpls_cancelButton.setOnClickListener(this);
		setContentView(mLayout);
		setHeight(LayoutParams.FILL_PARENT);
		setWidth(LayoutParams.FILL_PARENT);
		setTouchable(true);
		// Being focusable lets the popup take key input. A dismissal that happens before the
		// cancel button is first pressed runs no listener set by this class.
		setFocusable(true);

		Mapluxianadapter listAdapter = new Mapluxianadapter(context, group,
				child);
		mpls_busiTypeListView.setAdapter(listAdapter);

	}

	@Override
	public void onClick(View v) {
		// The dismiss listener is attached only at this point, so the callback fires only for
		// dismissals that follow a cancel tap.
		if (v.getId() == R.id.muban_zhuxiao_cancle) {
			// The callback is told with showPopFlag, which is never changed from true.
			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					if (mDismissCallback != null)
						mDismissCallback.callback(showPopFlag);

				}
			});
			this.dismiss();
		}
	}

	/**
	 * The callback is read when the dismissal happens, so it can be set at any time before then.
	 */
	public void setDismissCllback(DismissCallback d) {
		mDismissCallback = d;
	}

	public interface DismissCallback {
		/**
		 * The boolean returned by the callback is not used by onDismiss.
		 */
		boolean callback(boolean flag);
	}

}

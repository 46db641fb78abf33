/*
 * Feeds an expandable list of route plans. Each group is one path from whichever list is non-null,
 * with the bus list checked first, and each child is one step of that path. Group count, group
 * label, child count and child text all test the lists in the same order, so a group's children
 * and title come from the same list. Group and child objects and ids are their positions.
 * getChildrenCount prunes line-less steps from a bus path in place, so the step indices later
 * passed to getChildView refer to the shortened list.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.welbera.payelectricitycard.R;

import java.util.List;

public class Mapluxianadapter implements ExpandableListAdapter {
    /**
     * Raw lists whose elements are cast to BusPath or DrivePath on access; if both are set, the
     * drive list is never read.
     */
    private List busPaths,drivePaths;
    private Context context;

    public Mapluxianadapter(Context context,List busPaths,List drivePaths){
        this.context=context;
        this.busPaths=busPaths;
        this.drivePaths=drivePaths;
    }

    public void onGroupExpanded(int position) {

    }

    public void onGroupCollapsed(int position) {

    }

    /**
     * Ids are the raw positions, matching hasStableIds returning false.
     */
    public long getGroupId(int position) {
        return position;
    }

    public long getCombinedGroupId(long position) {
        return position;
    }

    /**
     * With neither list set the count is 0 and the list shows no groups.
     */
    public int getGroupCount() {
        if(busPaths!=null){ return busPaths.size();}
        else if(drivePaths!=null){ return drivePaths.size();}
        return 0;
    }

    public Object getGroup(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * No observer is stored, so nothing notifies the list view when the path lists change.
     */
    public void registerDataSetObserver(DataSetObserver position) {
    }

    public void unregisterDataSetObserver(DataSetObserver position) {
    }

    public View getGroupView(int position, boolean isExpand,
                             View convertview, ViewGroup parent) {
        // Each call inflates a fresh row; the view passed in for reuse is not used.
        convertview = LayoutInflater.from(context).inflate(
                R.layout.activity_mapsearch_car_item, null);
        final TextView title = (TextView) convertview
                .findViewById(R.id.mapsearch_textView_bt);
        // When both lists are set, the bus list gives the label, as it gives the counts.
        if(busPaths!=null) {
            // Positions start at 0, so the first bus plan is labelled 公交方案0.
            title.setText("公交方案" + position);
        }else if(drivePaths!=null){
            title.setText("驾车方案"+position);
        }
        return convertview;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isChildSelectable(int position1, int position2) {
        return false;
    }

    public int getChildrenCount(int position) {
        if(busPaths!=null){
            // steps without a bus line are removed from the path
            for(int i=0;i<((BusPath)busPaths.get(position)).getSteps().size();i++){
                if(((BusPath)busPaths.get(position)).getSteps().get(i).getBusLine()==null){
                    ((BusPath)busPaths.get(position)).getSteps().remove(i);
                }
            }
            // The removal above mutates the BusPath's own step list, so this count and later
            // getChildView calls see the pruned steps.
            return ((BusPath)busPaths.get(position)).getSteps().size();
        }
        else if(drivePaths!=null){
            // Drive paths are counted as is, with no filtering.
            return ((DrivePath)drivePaths.get(position)).getSteps().size();
        }
        else {
            return 0;
        }
    }

    public Object getChild(int position1, int position2) {
        return position2;
    }

    public long getChildId(int position1, int position2) {
        return position2;
    }

    public long getCombinedChildId(long position1, long position2) {
        // Packs group and child into one id, e.g. group 2, child 5 gives 2005; distinct only while
        // a group has fewer than 1000 children.
        return (position1)*1000+position2;
    }

    public View getChildView(int position1, int position2, boolean arg2,
                             View convertview, ViewGroup arg4) {
        convertview=LayoutInflater.from(context).inflate(R.layout.activity_mapsearch_car_item, null);
        TextView title = (TextView) convertview
                .findViewById(R.id.mapsearch_textView_bt);
        // A bus step without a line gets no text set on its row.
        if(busPaths!=null) {
            if(((BusStep) ((BusPath) busPaths.get(position1)).getSteps()
                    .get(position2)).getBusLine()!=null){
                // Joins the line name, boarding station, alighting station and pass-station count;
                // a line with 3 pass stations ends in 总共3站。
                title.setText(((BusStep) ((BusPath) busPaths.get(position1)).getSteps()
                        .get(position2)).getBusLine().getBusLineName()
                        + "，\n从"
                        + ((BusStep) ((BusPath) busPaths.get(position1)).getSteps()
                        .get(position2)).getBusLine()
                        .getDepartureBusStation().getBusStationName()
                        + "（上车）到"
                        + ((BusStep) ((BusPath) busPaths.get(position1)).getSteps()
                        .get(position2)).getBusLine()
                        .getArrivalBusStation().getBusStationName()
                        + "（下车），\n总共"
                        + ((BusStep) ((BusPath) busPaths.get(position1))
                        .getSteps().get(position2)).getBusLine().getPassStations()
                        .size() + "站。");
            }
        }
        else if(drivePaths!=null) {
            // Drive steps show the route service's instruction text unchanged.
            title.setText(((DriveStep) ((DrivePath) drivePaths.get(position1)).getSteps()
                    .get(position2)).getInstruction());
        }
        return convertview;
    }

    public boolean isEmpty() {
        return false;
    }

}

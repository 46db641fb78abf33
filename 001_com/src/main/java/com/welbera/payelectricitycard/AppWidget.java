/*
 * Home-screen widget whose whole surface opens UnifyBuWriteCardForMTActivity. The RemoteViews and
 * ComponentName are cached in static fields, created by whichever of onReceive or onUpdate runs
 * first. After that, every broadcast re-pushes the cached views to all instances.
 */
package com.welbera.payelectricitycard;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class AppWidget extends AppWidgetProvider {

    static RemoteViews remoteViews;
    static ComponentName widgetComponent;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.i("widget", "onDeleted");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Log.i("widget", "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        Log.i("widget", "onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("widget", "onReceive");
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widgetlayout);
        }

        if (widgetComponent == null) {
            widgetComponent = new ComponentName(context, AppWidget.class);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // This push happens before super.onReceive dispatches to onUpdate. On the first update the
        // pushed views have no click target yet, and onUpdate then pushes them again with it.
        appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        Log.i("widget", "onUpdate");
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widgetlayout);
        }
        if (widgetComponent == null) {
            widgetComponent = new ComponentName(context, AppWidget.class);
        }

        // 描述启动一个Activity
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The action is ACTION_APPWIDGET_UPDATE, but the explicit class decides which activity
        // starts.
        intent.setClass(context, UnifyBuWriteCardForMTActivity.class);
        // 创建远程视图的待定项
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // The click intent stays on the static views, so later onReceive pushes keep it.
        remoteViews.setOnClickPendingIntent(R.id.layout_root, pendingIntent);

        // The update goes through the component, so every instance is refreshed and appWidgetIds
        // are not used.
        appWidgetManager.updateAppWidget(widgetComponent, remoteViews);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}

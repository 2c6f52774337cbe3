/*
 * Shows a home-screen widget switch that mirrors the enabled flag of the first stored stamp
 * configuration, and toggles that flag together with CameraService. onUpdate stores the context
 * and calls updateWidget, which draws the switch image, sends taps on the main layout to the
 * detail activity, and makes the switch broadcast a "Refresh" action back to this class. onReceive
 * handles "Refresh": it greys out the switch, flips and saves the flag, registers this instance as
 * the service listener, and starts or stops the service. The onServiceStarted and onServiceStopped
 * callbacks unregister the listener, re-enable the switch, redraw it from the service's running
 * state and ask an open detail activity to reload.
 */
package com.garretra.cameratimestamp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.garretra.cameratimestamp.model.StampConfig;
import com.garretra.cameratimestamp.database.TimestampDatabaseHelper;
import com.garretra.middletier.utility.LogUtil;

import java.util.ArrayList;

public class MyAppWidgetProvider extends AppWidgetProvider implements CameraServiceListener{
    private static String logTag = "MyAppWidgetProvider";
    /**
     * Rebuilt from the layout in every method, so each update sends only the properties that
     * method sets.
     */
    private RemoteViews views;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        LogUtil.debug("", "onUpdate");
        // Kept in the field because updateWidget and the service callbacks read it instead of
        // taking a parameter.
        this.context = context;
        updateWidget();
    }

    private void updateWidget() {
        views = new RemoteViews(context.getPackageName(),
                R.layout.widget);

        TimestampDatabaseHelper ss = new TimestampDatabaseHelper(context);
        ArrayList<StampConfig> tempList = ss.getAllStamps();
        StampConfig tempSetting = null;
        // With no stored stamps the switch keeps the layout's default image.
        if (tempList.size() > 0) {
            tempSetting = tempList.get(0);
        }
        if (tempSetting != null) {
            views.setImageViewResource(R.id.imageButtonSwitch, tempSetting.isEnabled() ? R.drawable.switch_on : R.drawable.switch_off);
        }
        Intent intent = new Intent(context, CameraAutoTimestampAppDetailActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        views.setOnClickPendingIntent(R.id.linearLayoutMain, pendingIntent);

        // The "Refresh" action set here is the string that onReceive compares against.
        views.setOnClickPendingIntent(R.id.imageButtonSwitch,createActionIntent(context,"Refresh"));

        // Addressed by ComponentName, so every placed instance of this widget gets the same views
        // and appWidgetIds is not used.
        ComponentName componentName = new ComponentName(context,
                MyAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * The intent names getClass() explicitly, so the broadcast is delivered back to this
     * provider's onReceive with the given action.
     */
    protected PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Set in onUpdate and onReceive; the service callbacks depend on it, and the listener is
     * registered only after onReceive has assigned it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.debug(logTag, "OnReceive");
        // Only "Refresh" is handled here; every other action goes to the superclass, which
        // dispatches the standard callbacks such as onUpdate.
        if ("Refresh".equals(intent.getAction())) {
            this.context = context;
            views = new RemoteViews(context.getPackageName(), R.layout.widget);
            // The switch stays disabled until a service callback re-enables it, so repeated taps
            // can't queue more start/stop requests.
            views.setBoolean(R.id.imageButtonSwitch,"setEnabled",false);
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, MyAppWidgetProvider.class), views);

                TimestampDatabaseHelper ss = new TimestampDatabaseHelper(context);
                ArrayList<StampConfig> tempList = ss.getAllStamps();
                if (tempList.size() > 0) {
                    StampConfig tempSetting = tempList.get(0);
                    // The first stored stamp is flipped and saved; with an empty table nothing is
                    // saved, but the service is still toggled.
                    tempSetting.setEnabled(!tempSetting.isEnabled());
                    ss.updateStamp(tempSetting);
                }

            // The switch is re-enabled once the service reports that it started or stopped
            CameraService.setListener(this);
            // The choice follows the service's current running state, not the flag just written.
            if (!CameraService.isRunning()) {
                Intent intent2 = new Intent(context, CameraService.class);
                context.startService(intent2);
            } else {
                Intent intent2 = new Intent(context, CameraService.class);
                context.stopService(intent2);
            }
        } else {
            super.onReceive(context, intent);
        }
    }
    Handler handler = new Handler();

    @Override
    public void onServiceStarted(){
        // Clearing the listener first means each registration from onReceive produces one widget
        // refresh.
        CameraService.setListener(null);
        views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setBoolean(R.id.imageButtonSwitch,"setEnabled",true);
        // The image comes from CameraService.isRunning() rather than the database flag.
        views.setImageViewResource(R.id.imageButtonSwitch, CameraService.isRunning() ? R.drawable.switch_on : R.drawable.switch_off);
        ComponentName componentName = new ComponentName(context,
                MyAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, views);
        // An open detail activity is only flagged here; it reloads when it next resumes.
        if (CameraAutoTimestampAppDetailActivity.isActive()){
            CameraAutoTimestampAppDetailActivity.setReloadOnResume(true);
        }
    }

    @Override
    public void onServiceStopped(){
        // Same steps as onServiceStarted, so both outcomes leave the switch enabled and matching
        // the service state.
        CameraService.setListener(null);
        views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setBoolean(R.id.imageButtonSwitch,"setEnabled",true);
        views.setImageViewResource(R.id.imageButtonSwitch, CameraService.isRunning() ? R.drawable.switch_on : R.drawable.switch_off);
        ComponentName componentName = new ComponentName(context,
                MyAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, views);
        if (CameraAutoTimestampAppDetailActivity.isActive()){
            CameraAutoTimestampAppDetailActivity.setReloadOnResume(true);
        }
    }
}

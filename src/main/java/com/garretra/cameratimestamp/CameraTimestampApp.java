/*
 * Sets up process-wide state when the app starts. It initializes StringResources, which the
 * activities use for localized text, and sets LogUtil's debug flag from whether the package is
 * debuggable. It then installs an UncaughtHandler as the default handler for uncaught exceptions.
 */
package com.garretra.cameratimestamp;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garretra.middletier.geometry.StringResources;
import com.garretra.middletier.security.PackageVerifier;
import com.garretra.middletier.utility.LogUtil;
import com.garretra.middletier.utility.Preferences;
import com.garretra.middletier.utility.UncaughtHandler;

public class CameraTimestampApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StringResources.init(this);
        LogUtil.isDebug = PackageVerifier.isDebuggable(this);

        final int deviceDensity = getResources().getDisplayMetrics().densityDpi;
        String version="";
        // If the package lookup fails, version stays an empty string.
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_ACTIVITIES);
            version=info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        // The current default handler is read before it is replaced and is passed to the new one.
        // Screen density, version, package name and preferences are passed along with it.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(deviceDensity,null,version,getPackageName(), Thread.getDefaultUncaughtExceptionHandler(),
                Preferences.getInstance(this),this));
    }

}

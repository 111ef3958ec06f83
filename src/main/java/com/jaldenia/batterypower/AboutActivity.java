/*
 * Builds the about screen. showScreen sets the layout and action bar first. The app name, a
 * newline and "Version " plus the package's own versionName then go into the about text.
 */
package com.jaldenia.batterypower;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends SimpleScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_about, R.string.title_activity_about);
        // getPackageInfo declares NameNotFoundException. If it is thrown, the text keeps whatever
        // the layout gave it and only a log line is written.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.textAbout)).setText(getString(R.string.app_name) + "\nVersion " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("exception", e + "");
        }
    }
}

package com.jaldenia.batterypower;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps that can be launched and opens the one that is clicked.
 * The menu and the shortcut icons lead to the other screens of the app.
 */

@SuppressWarnings("Convert2Lambda")
public class AppKillActivity extends ListActivity {

    // Vibrator initialized
    Vibrator vibrator;

    // ImageViews on left bottom side of list of app
    private ImageView

            // Opens the first screen
            appIcon,

            // Rate icon
            likeIcon,

            // Settings icon
            settingsIcon,

            // WhatsApp icon
            whatsappIcon;

    // Used for retrieving various kinds of information related
    // to the application packages that are currently installed on the device
    private PackageManager packageManager = null;

    // List of Applications
    private List<ApplicationInfo> appList = null;

    /**
     * Built on the background thread together with appList and handed to the list in showApps, so
     * it matches appList position for position.
     */
    private AppListAdapter appAdapter = null;


    // Handles the buttons of the exit dialog
    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive and negative buttons are handled; any other value of which does
            // nothing.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    vibrator.vibrate(50);
                    Toast.makeText(AppKillActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                    // This is the overridden finish(), so the exit closes with the slide-right
                    // transition.
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    vibrator.vibrate(50);
                    // Cancel only closes the dialog and leaves this screen open.
                    dialog.cancel();
                    break;
            }
        }
    };


    /**
     * Keeps only the applications that have a launch intent
     *
     * @param appinfos List of all application information
     * @return Launchable applications.
     */
    private List<ApplicationInfo> filterLaunchableApps(List<ApplicationInfo> appinfos) {

        // List view of Applications
        ArrayList<ApplicationInfo> applicationInfos = new ArrayList<>();

        // Keeps the order of appinfos, and an empty input gives an empty list. A package whose
        // lookup throws is logged and left out, and the loop goes on with the next one.
        for (ApplicationInfo info : appinfos) {
            try {
                // A non-null launch intent is the same test onListItemClick uses to open the app,
                // so only entries that could be opened at load time are listed.
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null)
                    // Add Package to the Apps list
                    applicationInfos.add(info);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return applicationInfos;
    }


    /**
     * Opens the given activity and closes this one
     *
     * @param cls Activity to open
     */
    private void openActivity(Class cls) {
        // Explicit intent for an activity of this app; no extras are passed.
        Intent intent = new Intent();
        intent.setClass(AppKillActivity.this, cls);
        startActivity(intent);
        // Runs the overridden finish(), which sets the slide-right transition for this close.
        finish();
    }

    @Override
    public void finish() {
        // The transition must be set before super.finish(). Calls to super.finish() elsewhere skip
        // this override, so no slide-right transition is set on those paths.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
        super.finish();
    }

    /**
     * On back press open the First Activity
     */
    @Override
    public void onBackPressed() {
        openActivity(FirstActivity.class);
        super.finish();
    }


    /**
     * Create state of app, Onclick event listener on left bottom side icons:
     * App icon ( Open First Activity )
     * Like icon ( Rate the app )
     * Settings Icon ( Open Option Activity )
     * WhatApp Icon ( WhatsApp )
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The layout must be set before the findViewById calls below, or they return null.
            setContentView(R.layout.activity_app_kill);

            // Define the ad View
            AdView adView = findViewById(R.id.adView);

            // Create an ad request On AdFrameLayout.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad.
            adView.loadAd(adRequest);

            // App Icon
            appIcon = this.findViewById(R.id.app_icon);

            // Like Icon
            likeIcon = this.findViewById(R.id.like_icon);

            // Settings Icon
            settingsIcon = this.findViewById(R.id.settings_icon);

            // WhatApp Icon
            whatsappIcon = this.findViewById(R.id.whatsapp_icon);

            // Initialize vibrator service to perform vibration on some triggers
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            /**
             * If App Icon is Clicked then Open the First Activity
             */
            appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start vibration on click event
                    vibrator.vibrate(50);
                    openActivity(FirstActivity.class);
                    AppKillActivity.super.finish();

                }
            });

            /**
             * If Like Icon is Clicked then rate the app
             */
            likeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Start vibration on click event
                    vibrator.vibrate(50);
                    AppLinks.rateApp(AppKillActivity.this);
                }
            });

            /**
             * If Settings Icon is Clicked then Open the Options Activity
             */
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Start vibration on click event
                    vibrator.vibrate(50);
                    //  Open the Settings Activity
                    openActivity(OptionActivity.class);
                    AppKillActivity.super.finish();
                }
            });

            /**
             * If WhatApp Icon is Clicked then open WhatsApp
             */
            whatsappIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Start vibration on click event
                    vibrator.vibrate(50);

                    AppLinks.shareOnWhatsApp(AppKillActivity.this);
                }
            });

            //Using this Instance we can fetch Installed Application
            packageManager = getPackageManager();

            // Asynchronous For accessing list of App
            new AppKillActivity.LoadAppsTask().execute();

        } catch (IllegalArgumentException | SecurityException | NullPointerException e) {
            // A failure is only logged, and the remaining steps of onCreate are skipped, including
            // the listeners and the app list load.
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * In-app Menu items
     * Report Icon
     * Rateapp Icon
     * Settings Icon
     * Fb Icon
     * WhatApp Icon
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first, menu);

        // drawable Menu Item Action Report
        menu.findItem(R.id.action_report).setIcon(R.drawable.report_5);
        // drawable Menu Item Action Rateapp
        menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
        // drawable Menu Item Action Settings
        menu.findItem(R.id.menu_settings).setIcon(R.drawable.settings_icon_3);
        // drawable Menu Item Action Fb
        menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
        // drawable Menu Item Action WhatsApp
        menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);

        return true;
    }

    /**
     * When click on any application appear on Screen then it will open this application
     *
     * @param l        View
     * @param v        View
     * @param position int
     * @param id       not used
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes appList directly because the adapter was built from this same list.
        ApplicationInfo app = appList.get(position);
        try {
            // Can be null if the package was removed or lost its launcher since the list was
            // loaded; then the click does nothing.
            Intent intent = packageManager.getLaunchIntentForPackage(app.packageName);
            if (null != intent) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // The error is shown to the user and the screen stays open.
            Toast.makeText(AppKillActivity.this,
                    e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(AppKillActivity.this,
                    e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the menu items
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_report) {
            vibrator.vibrate(50);

            // SDK_INT > 15 means API 16 or newer, where ActivityOptions.makeCustomAnimation and
            // startActivity(Intent, Bundle) are available; older versions start the screen without
            // the custom animation.
            if (Build.VERSION.SDK_INT > 15)
                try {
                    Intent intent = new Intent(this, ReportActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(AppKillActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bundle);
                    // super.finish() bypasses this class's finish(), so the slide-right transition
                    // is not set on top of the slide-left animation from the options.
                    super.finish();
                } catch (Exception ex) {
                    Log.e("exception", "" + ex);
                }
            else {
                Intent intent = new Intent(AppKillActivity.this, ReportActivity.class);
                startActivity(intent);
                super.finish();
            }
            // true tells the framework the item was handled.
            return true;
        } else if (id == R.id.action_rateapp) {
            vibrator.vibrate(50);
            AppLinks.rateApp(AppKillActivity.this);
            return true;
        } else if (id == R.id.menu_report) {
            vibrator.vibrate(50);
            if (Build.VERSION.SDK_INT > 15)
                try {
                    Intent intent = new Intent(this, ReportActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(AppKillActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bundle);
                    super.finish();
                } catch (Exception ex) {
                    Log.e("exception", "" + ex);
                }
            else {
                Intent intent = new Intent(AppKillActivity.this, ReportActivity.class);
                startActivity(intent);
                super.finish();
            }
            return true;
        } else if (id == R.id.action_fb) {
            vibrator.vibrate(50);
            AppLinks.openFacebookPage(AppKillActivity.this);
            return true;
        } else if (id == R.id.menu_pro) {
            vibrator.vibrate(50);
            AppLinks.openProVersion(AppKillActivity.this);
            return true;
        } else if (id == R.id.action_whatsapp) {
            vibrator.vibrate(50);
            AppLinks.shareOnWhatsApp(AppKillActivity.this);
            return true;
        } else if (id == R.id.menu_more_app) {
            vibrator.vibrate(50);
            try {
                // The whole branch sits in one try; whatever it throws is logged, and the item
                // still counts as handled.
                if (Build.VERSION.SDK_INT > 15) {
                    Intent intent = new Intent(this, MoreActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(AppKillActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bundle);
                    super.finish();
                } else {
                    Intent intent = new Intent(this, MoreActivity.class);
                    startActivity(intent);
                    super.finish();
                }
            } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                Log.e("exception", "" + e);
            } catch (RuntimeException e) {
                Log.e("exception", "" + e);
            } catch (Exception e) {
                Log.e("exception", "" + e);
            } catch (Throwable e) {
                Log.e("exception", "" + e);
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.menu_settings) {
            try {
                vibrator.vibrate(50);
                if (Build.VERSION.SDK_INT > 15)
                    try {
                        Intent intent = new Intent(this, OptionActivity.class);
                        Bundle bundle = ActivityOptions.makeCustomAnimation(AppKillActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(intent, bundle);
                        super.finish();
                    } catch (Exception ex) {
                        Log.e("exception", "" + ex);
                    }
                else {
                    Intent intent = new Intent(AppKillActivity.this, OptionActivity.class);
                    startActivity(intent);
                    super.finish();
                }
            } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                Log.e("exception", "" + e);
            } catch (RuntimeException e) {
                Log.e("exception", "" + e);
            } catch (Exception e) {
                Log.e("exception", "" + e);
            } catch (Throwable e) {
                Log.e("exception", "" + e);
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.menu_about) {
            vibrator.vibrate(50);
            if (Build.VERSION.SDK_INT > 15)
                try {
                    Intent intent = new Intent(this, AboutActivity.class);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(AppKillActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bundle);
                    super.finish();
                } catch (Exception ex) {
                    Log.e("exception", "" + ex);
                }
            else {
                Intent intent = new Intent(AppKillActivity.this, AboutActivity.class);
                startActivity(intent);
                super.finish();
            }
            return true;
        } else if (id == R.id.menu_language) {
            try {
                vibrator.vibrate(50);
                if (Build.VERSION.SDK_INT > 15)
                    try {
                        Intent intent = new Intent(this, LocaleActivity.class);
                        Bundle bundle = ActivityOptions.makeCustomAnimation(AppKillActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(intent, bundle);
                        super.finish();
                    } catch (Exception ex) {
                        Log.e("exception", "" + ex);
                    }
                else {
                    Intent intent = new Intent(AppKillActivity.this, LocaleActivity.class);
                    startActivity(intent);
                    super.finish();
                }
                return true;
            } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                Log.e("exception", "" + e);
            } catch (RuntimeException e) {
                Log.e("exception", "" + e);
            } catch (Exception e) {
                Log.e("exception", "" + e);
            } catch (Throwable e) {
                Log.e("exception", "" + e);
                e.printStackTrace();
            }
            // Also reached after a caught failure, so this item always counts as handled.
            return true;
        } else if (id == R.id.menu_exit) {
            // Exiting the application
            vibrator.vibrate(50);
            // Both buttons share exitListener, which tells them apart by the which value.
            final AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);

            exitBuilder
                    .setMessage(getString(R.string.exitSure))
                    .setPositiveButton(getString(R.string.btnOk), exitListener)
                    .setNegativeButton(getString(R.string.btnCancel), exitListener)
                    .show();
            return true;
        }

        // Ids not matched above, such as Home/Up, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * In case of on Resume happen then the app list will be loaded again
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onCreate loads the list the first time; a screen that comes back with it reloads it
        if (getListAdapter() != null)
            new AppKillActivity.LoadAppsTask().execute();
    }

    /**
     * Asynchronous class to accessing list of applications
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        // Progress Dialog
        private ProgressDialog progressDialog = null;

        /**
         * Method to load list of installed Applications
         *
         * @param params not used
         * @return Null value
         */
        protected Void loadApps(Void... params) {
            try {
                // List of all installed launchable Applications
                appList =
                        filterLaunchableApps(
                                // Get the listing of ApplicationInfo for all installed applications
                                packageManager
                                        .getInstalledApplications(PackageManager.GET_META_DATA));
                // If anything above throws, both fields keep their previous values and nothing is
                // logged.
                appAdapter = new AppListAdapter(AppKillActivity.this, R.layout.snippet_list_row, appList);
            } catch (Exception ignored) {
            }
            // The result is always null; the loaded data reaches the UI thread through appList and
            // appAdapter.
            return null;
        }

        /**
         * Method to display the list of installed Apps to set the list of all installed application on list
         *
         * @param result
         */
        protected void showApps(Void result) {
            try {
                // Runs on the UI thread after doInBackground, so appAdapter here holds the value
                // set in loadApps. The list is set before the dialog is dismissed.
                setListAdapter(appAdapter);
                // progressDialog is null if showing it failed in onPreExecute; the
                // NullPointerException is then logged.
                progressDialog.dismiss();
                super.onPostExecute(result);
            } catch (SecurityException | NullPointerException e) {
                Log.e("exception", "" + e);
            } catch (RuntimeException e) {
                Log.e("exception", "" + e);
            } catch (Exception e) {
                Log.e("exception", "" + e);
            }
        }

        /**
         * Passes progress updates to the default handling.
         *
         * @param values
         */

        protected void reportProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Loads the list of applications on a background thread.
         *
         * @param params The parameters of the task.
         */

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so loadApps must not touch views.
            return loadApps(params);
        }

        /**
         * Runs on the UI thread after {@link #cancel(boolean)} is invoked and
         * {@link #doInBackground(Object[])} has finished.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}.
         * showing the list of all installed Applications
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         */

        @Override
        protected void onPostExecute(Void result) {
            // Called on the UI thread, which setListAdapter and dismiss require.
            showApps(result);
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         */
        @Override
        protected void onPreExecute() {
            try {
                // Show progress dialog
                progressDialog = ProgressDialog.show(AppKillActivity.this,
                        null, getString(R.string.loadingApps));
                super.onPreExecute();
            } catch (Exception ignored) {
            }
        }

        /**
         * Runs on the UI thread after {@link #publishProgress} is invoked.
         *
         * @param values The values indicating progress.
         */

        protected void onProgressUpdate(Void... values) {
            reportProgress(values);
        }
    }
}

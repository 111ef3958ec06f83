/*
 * Main screen of a battery utility, with four jobs. It shows battery readings in views that
 * outside code reaches through public getters, and offers quick toggles for Wi-Fi, Bluetooth,
 * ringer mode, brightness and screen timeout, which write device settings and swap the matching
 * icons. It opens other screens from the drawer, the options menu and tiles, and most of those
 * paths finish this activity. onCreate binds every view, wires the listeners, picks icons from the
 * live device state and registers the battery receiver last, and onDestroy unregisters it. An
 * optimize button kills background processes and allows its follow-up screen at most once a
 * minute.
 */
package com.jaldenia.batterypower;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenia.batterypower.service.BatteryBootService;
import com.jaldenia.batterypower.service.BatteryService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnNavigationItemSelectedListener so that the NavigationView wired in onCreate sends
 * drawer taps to onNavigationItemSelected.
 */
public class FirstActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * cResolver and window are filled each time showBrightnessDialog runs. The seek bar listener
     * reads them later, when the user lifts a finger from the bar.
     */
    private ContentResolver cResolver;
    private Window window;

    private TextView percentText;
    private TextView healthStatusText;
    private TextView tempText;
    private TextView tempFahrenheitText;
    private TextView voltText;
    private TextView technologyText;
    private TextView capacityText;
    private TextView standbyText;
    private TextView phoneCallText;
    private TextView mobileDataText;
    private TextView wifiText;
    private TextView moviesText;
    private TextView musicText;
    private TextView chargingStatusText;
    private TextView chargingLeftText;
    private TextView timeFullText;

    /**
     * Package-private, unlike the other views, and also returned by getBatteryProgress. It is
     * null until onCreate has bound it.
     */
    CustomProgressBar batteryProgressBar;

    private ImageView chargingImage;
    private ImageView chargeBatteryIcon;
    private ImageView chargeAcIcon;
    private ImageView chargeUsbIcon;
    private ImageView chargeWirelessIcon;
    private ImageView bluetoothOnIcon;
    private ImageView bluetoothOffIcon;
    private ImageView wifiOnIcon;
    private ImageView wifiOffIcon;
    private ImageView soundOnIcon;
    private ImageView soundMuteIcon;
    private ImageView soundVibrateIcon;
    private ImageView brightnessIcon;
    private ImageView sec15Icon;
    private ImageView sec30Icon;
    private ImageView min1Icon;
    private ImageView min2Icon;
    private ImageView min10Icon;
    private ImageView min30Icon;

    /**
     * Built in onCreate with this activity as its argument and registered for
     * ACTION_BATTERY_CHANGED at the end of onCreate. onDestroy unregisters this same instance, so
     * the field must not be replaced between those two calls.
     */
    private BatteryReceiver batteryReceiver;
    LinearLayout modeLayout;
    LinearLayout rankLayout;
    LinearLayout chargeLayout;
    LinearLayout systemLayout;
    LinearLayout usageLayout;
    Button optimizeButton;
    /**
     * Time of the last back press that showed the exit snackbar. It starts at 0, so the first back
     * press with the drawer closed always shows the snackbar instead of leaving.
     */
    private long lastBackPressTime = 0;

    Animation rotateAnticlockwiseAnim;
    Animation fadeInAnim;
    Animation fadeOutAnim;
    com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * How long the progress dialog stays up, in milliseconds, before LikeApp is started
     * after an accepted optimize tap.
     */
    private static int optimizeDelay = 2000; //Delay in ms

    /**
     * Raw SCREEN_OFF_TIMEOUT in milliseconds, read once in onCreate to decide which timeout icon
     * is visible. Later taps change the setting but do not update this field.
     */
    int screenTimeout = 0;
    /**
     * True while the facebookfab and whatsappfab buttons are shown. The four fab click handlers
     * and onBackPressed all read it, and each of them sets it back to false when it collapses the
     * menu.
     */
    Boolean fabsExpanded = false;
    /**
     * True only until the first optimize tap is handled. That tap skips the 60-second check and
     * seeds both optimize timestamps.
     */
    boolean firstOptimize = true;
    /**
     * True when the previous non-first optimize tap was accepted. While true, the next tap moves
     * lastOptimizeClick up to lastOptimizeRequest. After a rejected tap it is false, and the
     * baseline is left where it was.
     */
    boolean recentOptimize = true;
    /**
     * Seek bar value from 0 to 255, which the listener raises to at least 20. It keeps its value
     * between dialogs, so it is also what a dialog starts from when the system brightness cannot
     * be read.
     */
    private int brightness;

    /**
     * Vibrator taken in onCreate. Nearly every handler calls vibrate(50) on it for a short tap
     * feedback.
     */
    Vibrator v;
    Animation fabOpenAnim, fabCloseAnim, rotateClockwiseAnim;
    FloatingActionButton fabshare;
    FloatingActionButton fabcross;
    FloatingActionButton facebookfab, whatsappfab;
    /**
     * Time of the latest optimize tap after the first one. Every such tap overwrites it, and it
     * becomes the next baseline only through the recentOptimize branch.
     */
    private Date lastOptimizeRequest;
    /**
     * Baseline that the 60-second optimize check measures from. It stays null until the first
     * optimize tap sets it.
     */
    Date lastOptimizeClick;
    /**
     * Request code passed to requestPermissions by both write-settings checks and matched again in
     * onRequestPermissionsResult.
     */
    private static final int WRITE_REQUEST_CODE = 1;

    /**
     * The time stored here is always replaced by the first optimize tap before any code reads it.
     */
    public FirstActivity (){
        this.lastOptimizeRequest = new Date();
    }

    /**
     * On API 24 and up, when DND access is missing, shows a hint toast and opens the system page
     * where the user can grant it. The method returns at once without waiting, so callers go on to
     * change the ringer mode before the user has answered.
     */
    private void requestDndAccess() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isDndAccessGranted()) {
                    Toast.makeText(FirstActivity.this, "Please enable \"Do Not Disturb access\" for this app", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                }
            }
        } catch (Exception e){
            // Any failure to open the settings page is only logged, and the caller continues with
            // its ringer change.
            Log.e("exception", "" + e);
        }
    }

    /**
     * Asks NotificationManager whether this app may change the Do Not Disturb policy. That call
     * exists only from API 23, so it is reached only behind requestDndAccess's API 24 check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isDndAccessGranted() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.isNotificationPolicyAccessGranted();//Api >= 23
    }

    /**
     * Shared by the exit dialogs of the drawer and of the options menu. The which argument tells
     * OK from Cancel, and only OK finishes the activity.
     */
    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        v.vibrate(50);
                        Toast.makeText(FirstActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                        // finish closes this activity only. The services started in onStart are
                        // not stopped here.
                        FirstActivity.this.finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        v.vibrate(50);
                        dialog.cancel();
                        break;
                }
            } catch (SecurityException | NullPointerException e){
                Log.e("exception", e + "");
            } catch (RuntimeException e){
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            }
        }
    };

    /**
     * Starts the given activity with no transition animation and closes this one. The API 15 and
     * lower branches use it, because custom ActivityOptions animations are not available there.
     */
    private void launchActivityAndFinish(Class activity) {
        Intent i = new Intent();
        i.setClass(FirstActivity.this, activity);
        startActivity(i);
        finish();
    }

    /**
     * The getters below hand out the views bound in onCreate. They return null before onCreate
     * binds them, or when the layout has no view with that id. batteryReceiver is created with
     * this activity, which gives outside code a route to these views.
     */
    public TextView getLevelText() {
        return percentText;
    }

    /**
     * The only getter for a field that is not private; batteryProgressBar can also be read
     * directly from this package.
     */
    public CustomProgressBar getBatteryProgress() {
        return batteryProgressBar;
    }

    public TextView getStatusText() {
        return chargingStatusText;
    }

    public TextView getHealthText() {
        return healthStatusText;
    }

    public TextView getTemperatureText() {
        return tempText;
    }

    public TextView getVoltageText() {
        return voltText;
    }

    public TextView getTechnologyText() {
        return technologyText;
    }

    public ImageView getChargingImage() {
        return chargingImage;
    }

    public ImageView getBatteryImage() {
        return chargeBatteryIcon;
    }

    public ImageView getAcImage() {
        return chargeAcIcon;
    }

    public ImageView getUsbImage() {
        return chargeUsbIcon;
    }

    public ImageView getWirelessImage() {
        return chargeWirelessIcon;
    }

    /**
     * Returns timeFullText, the view bound to textViewTimeFull.
     */
    public TextView getRemainingTimeText() {
        return timeFullText;
    }

    /**
     * Returns chargingLeftText, the view bound to textChargingLeft.
     */
    public TextView getRemainingLabelText() {
        return chargingLeftText;
    }

    public TextView getCapacityText() {
        return capacityText;
    }

    public TextView getStandbyText() {
        return standbyText;
    }

    public TextView getPhoneCallText() {
        return phoneCallText;
    }

    public TextView getMobileDataText() {
        return mobileDataText;
    }

    public TextView getWifiText() {
        return wifiText;
    }

    public TextView getMoviesText() {
        return moviesText;
    }

    public TextView getMusicText() {
        return musicText;
    }

    /**
     * Explains the Write System Settings grant in a dialog. On OK it opens the system page for
     * this app through a package:<name> URI, where the user can allow the grant. That page is
     * started with startActivity, not for a result, so the user's choice never comes back here.
     * Callers must check canWrite again on the next attempt.
     */
    public void showPermissionDialog(String title, String message, String permission, int requestCode, final String packageName){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package name forms the URI data, so the settings page opens
                            // already scoped to this app instead of the full list.
                            intent.setData(Uri.parse("package:" + packageName));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create();
            builder.show();
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            v.vibrate(50);
        } else if (id == R.id.nav_modes) {
            v.vibrate(50);
            // Starts an ad load that runs asynchronously and shows the ad once it has loaded. The
            // activity switch below does not wait for it.
            loadFirstInterstitial();
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                launchActivityAndFinish(ModesActivity.class);
                // launchActivityAndFinish has already called finish. This second call goes
                // straight to the superclass.
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, ModesActivity.class);
                    // Both makeCustomAnimation and the startActivity overload that takes an
                    // options bundle need API 16, which is the reason for the version split above.
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
        } else if (id == R.id.nav_apps) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                launchActivityAndFinish(AppKillActivity.class);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, AppKillActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
        } else if (id == R.id.nav_settings) {
            try {
                v.vibrate(50);
                // Same pattern as the modes branch, but it loads the ad unit for the options
                // window.
                loadSettingsInterstitial();

                // The inner try logs launch errors itself, so the outer catches only see errors
                // from the vibration or the ad load.
                try {
                    if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                        launchActivityAndFinish(OptionActivity.class);
                        super.finish();
                    } else {
                        Intent intent = new Intent(FirstActivity.this, OptionActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(intent, bndlanimation);
                        super.finish();
                    }
                } catch (SecurityException e){
                    Log.e("exception", e + "");
                } catch (IllegalStateException e){
                    Log.e("exception", e + "");
                } catch (IllegalArgumentException e){
                    Log.e("exception", e + "");
                } catch (NullPointerException e){
                    Log.e("exception", e + "");
                } catch (RuntimeException e){
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable e) {
                    Log.e("exception", e + "");
                    e.printStackTrace();
                }
            } catch (SecurityException e){
                Log.e("exception", e + "");
            } catch (IllegalArgumentException e){
                Log.e("exception", e + "");
            } catch (NullPointerException e){
                Log.e("exception", e + "");
            } catch (RuntimeException e){
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            } catch (Throwable e) {
                Log.e("exception", e + "");
                e.printStackTrace();
            }
        } else if (id == R.id.nav_system) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                launchActivityAndFinish(DetailsActivity.class);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, DetailsActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
        } else if (id == R.id.nav_battery) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                v.vibrate(50);
                // ACTION_POWER_USAGE_SUMMARY opens the system battery usage screen. This activity
                // is not finished, so pressing back returns to it.
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
        } else if (id == R.id.nav_language) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                Intent intent = new Intent(FirstActivity.this,LocaleActivity.class);
                startActivity(intent);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, LocaleActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
            // leaves the drawer as it is
            return true;
        } else if (id == R.id.nav_report) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                try {
                    Intent intent = new Intent(FirstActivity.this, ReportActivity.class);
                    startActivity(intent);
                    super.finish();
                } catch (SecurityException | IllegalArgumentException | NullPointerException e){
                    Log.e("exception", e + "");
                } catch (RuntimeException e){
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable e) {
                    Log.e("exception", e + "");
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, ReportActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (SecurityException | IllegalArgumentException | NullPointerException e){
                    Log.e("exception", e + "");
                } catch (RuntimeException e){
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable e) {
                    Log.e("exception", e + "");
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.nav_pro) {
            v.vibrate(50);
            AppLinks.openProVersion(this);
        } else if (id == R.id.nav_about) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                launchActivityAndFinish(AboutActivity.class);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, AboutActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
        } else if (id == R.id.nav_share) {
            v.vibrate(50);
            AppLinks.shareApp(this);
        } else if (id == R.id.nav_like) {
            v.vibrate(50);
            AppLinks.rateApp(this);
        } else if (id == R.id.nav_more) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                launchActivityAndFinish(MoreActivity.class);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, MoreActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
        } else if (id == R.id.nav_exit) {
            v.vibrate(50);
            // The builder is chained straight into show. exitListener handles both the OK button
            // and the Cancel button.
            new AlertDialog.Builder(FirstActivity.this)
                    .setMessage(getString(R.string.exitSure))
                    .setPositiveButton(getString(R.string.btnOk),exitListener)
                    .setNegativeButton(getString(R.string.btnCancel),exitListener)
                    .show();
        }

        // Reached by every branch except nav_language, including branches that have already called
        // finish.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Used by the timeout icon handlers. It passes the tapped icon's value straight to
     * setScreenTimeout.
     */
    public void applyScreenTimeoutOption(int i) {
        setScreenTimeout(i);
    }

    // Each option moves the timeout on to the next step
    public void setScreenTimeout(int time){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // canWrite reports whether the user has allowed this app to modify system
                // settings. Below API 23 the else branch writes without any such check.
                boolean retVal = Settings.System.canWrite(this);
                if (Settings.System.canWrite(this)){
                    if(retVal){
                        //Permission Granted-System will work
                        switch (time) {
                            // Example: the 15-second icon passes 15, so this case writes 30 000 ms
                            // and shows the 30-second icon.
                            case 15:
                                setTimeout30Sec();
                                break;
                            case 30:
                                setTimeout1Min();
                                break;
                            case 60:
                                setTimeout2Min();
                                break;
                            case 120:
                                setTimeout10Min();
                                break;
                            case 600:
                                setTimeout30Min();
                                break;
                            // The 30-minute icon passes 18000, and this case wraps the cycle back
                            // to 15 seconds.
                            case 18000:
                                setTimeout15Sec();
                                break;
                            default:
                                System.out.println("Not in 10, 20 or 30");
                                break;
                        }
                    }
                } else {
                    showPermissionDialog("Permission Needed", "Please click on ALLOW on Write System Settings to view the details.", Manifest.permission.WRITE_SETTINGS, WRITE_REQUEST_CODE, getPackageName());
                }
                // Runs whether or not the write above happened. WRITE_SETTINGS is checked as a
                // runtime permission and requested with WRITE_REQUEST_CODE when it is not granted.
                // The answer arrives in onRequestPermissionsResult, which only prints it.
                int writeSettingsPermission = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
                List<String> listPermissionsNeeded = new ArrayList<>();
                if (writeSettingsPermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_SETTINGS);
                }

                if (!listPermissionsNeeded.isEmpty()) {
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), WRITE_REQUEST_CODE);
                }
            } else {//API Level 22 or lower: Android 5.1.1 and so on
                // Same mapping as above, written with no permission check.
                switch (time) {
                    case 15:
                        setTimeout30Sec();
                        break;
                    case 30:
                        setTimeout1Min();
                        break;
                    case 60:
                        setTimeout2Min();
                        break;
                    case 120:
                        setTimeout10Min();
                        break;
                    case 600:
                        setTimeout30Min();
                        break;
                    case 18000:
                        setTimeout15Sec();
                        break;
                    default:
                        System.out.println("Not in 10, 20 or 30");
                        break;
                }
            }
        } catch (SecurityException | NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Goes through every installed application and asks ActivityManager to kill its background
     * processes, skipping system apps and this app itself. killBackgroundProcesses leaves
     * foreground processes alone. A SecurityException thrown by the call ends the loop at that
     * package and is only logged.
     */
    public void killBackgroundApps(){
        try {
            final PackageManager packageManager = getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String myPackage = getApplicationContext().getPackageName();
            for (ApplicationInfo packageInfo : packages) {
                // FLAG_SYSTEM has the value 1, so masking with it gives exactly 1 for apps on the
                // system image and 0 for all others.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                if (packageInfo.packageName.equals(myPackage)) continue; //to protect own application from being closed
                mActivityManager.killBackgroundProcesses(packageInfo.packageName);
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Entry point for the brightness icon. All permission checks happen in
     * checkWriteSettingsForBrightness.
     */
    public void requestBrightnessDialog(){
            checkWriteSettingsForBrightness();
    }

    /**
     * Opens the brightness dialog only when system settings may be written, because the dialog's
     * seek bar writes SCREEN_BRIGHTNESS. On API 23 and up without the grant, it shows the
     * permission dialog instead. Like setScreenTimeout, it then also issues the runtime request
     * for WRITE_SETTINGS.
     */
    public void checkWriteSettingsForBrightness(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean checkWriteSettings = Settings.System.canWrite(this);
                if (Settings.System.canWrite(this)){
                    if(checkWriteSettings){
                        //Permission Granted-System will work
                        showBrightnessDialog();
                    }
                } else {
                    showPermissionDialog("Permission Needed", "Please click on ALLOW on Write System Settings to view the details.", Manifest.permission.WRITE_SETTINGS, WRITE_REQUEST_CODE, getPackageName());
                }
                int writeSettingsPermission = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
                List<String> listPermissionsNeeded = new ArrayList<>();
                if (writeSettingsPermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_SETTINGS);
                }

                if (!listPermissionsNeeded.isEmpty()) {
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), WRITE_REQUEST_CODE);
                }
            } else {//API Level 22 or lower: Android 5.1.1 and so on
                showBrightnessDialog();
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            // Collapsing the fabs does not consume the press: the same press still closes the
            // drawer or counts toward exit.
            if (fabsExpanded){
                facebookfab.startAnimation(fabCloseAnim);
                whatsappfab.startAnimation(fabCloseAnim);
                fabshare.startAnimation(fabOpenAnim);
                fabcross.startAnimation(fabCloseAnim);
                facebookfab.setClickable(false);
                whatsappfab.setClickable(false);
                fabsExpanded = false;
            }
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                // lastBackPressTime changes only when the snackbar is shown, so the 4000 ms window
                // is measured from that press.
                if (lastBackPressTime < System.currentTimeMillis() - 4000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Snackbar.make(coordinatorLayout, getString(R.string.tapExit), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Toast.makeText(FirstActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                    super.onBackPressed();
                }
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_first);

            // banner ad
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adRequest);

            //Initialize Graphics
            batteryReceiver = new BatteryReceiver(this);
            StartupHelper.init(this);
            percentText = (TextView) findViewById(R.id.textPercentBattery);
            healthStatusText = (TextView) findViewById(R.id.textViewHealthStatusValue);
            voltText = (TextView) findViewById(R.id.textViewBatteryVoltValue);
            tempText = (TextView) findViewById(R.id.textViewBatteryTempValue);
            tempFahrenheitText = (TextView) findViewById(R.id.textViewBatteryTempValueF);
            technologyText = (TextView) findViewById(R.id.textViewBatteryTechValue);
            capacityText = (TextView) findViewById(R.id.textViewBatteryCapacityVal);
            chargingStatusText = (TextView) findViewById(R.id.textChargingStatus);
            chargingImage = (ImageView) findViewById(R.id.imageViewBatteryCharging);
            timeFullText = (TextView) findViewById(R.id.textViewTimeFull);
            chargingLeftText = (TextView) findViewById(R.id.textChargingLeft);
            standbyText = (TextView) findViewById(R.id.textStandby);
            phoneCallText = (TextView) findViewById(R.id.textPhoneCall);
            mobileDataText = (TextView) findViewById(R.id.textMobileData);
            wifiText = (TextView) findViewById(R.id.textWifi);
            moviesText = (TextView) findViewById(R.id.textMovies);
            musicText = (TextView) findViewById(R.id.textMusic);
            chargeBatteryIcon = (ImageView) findViewById(R.id.imageViewChargeBatteryG);
            chargeAcIcon = (ImageView) findViewById(R.id.imageViewChargeAcG);
            chargeUsbIcon = (ImageView) findViewById(R.id.imageViewChargeUsbG);
            chargeWirelessIcon = (ImageView) findViewById(R.id.imageViewChargeWirelessG);
            brightnessIcon = (ImageView) findViewById(R.id.imageBrightness);
            bluetoothOnIcon = (ImageView) findViewById(R.id.imageBluetoothOn);
            bluetoothOffIcon = (ImageView) findViewById(R.id.imageBluetoothOff);
            wifiOnIcon = (ImageView) findViewById(R.id.imageWiFiOn);
            wifiOffIcon = (ImageView) findViewById(R.id.imageWiFiOff);
            soundOnIcon = (ImageView) findViewById(R.id.imageSound);
            soundMuteIcon = (ImageView) findViewById(R.id.imageMute);
            soundVibrateIcon = (ImageView) findViewById(R.id.imageVibrate);
            sec15Icon = (ImageView) findViewById(R.id.sec15);
            sec30Icon = (ImageView) findViewById(R.id.sec30);
            min1Icon = (ImageView) findViewById(R.id.min1);
            min2Icon = (ImageView) findViewById(R.id.min2);
            min10Icon = (ImageView) findViewById(R.id.min10);
            min30Icon = (ImageView) findViewById(R.id.min30);
            modeLayout = (LinearLayout) findViewById(R.id.linearLayoutMode);
            rankLayout = (LinearLayout) findViewById(R.id.linearLayoutRank);
            chargeLayout = (LinearLayout) findViewById(R.id.linearLayoutCharge);
            systemLayout = (LinearLayout) findViewById(R.id.linearLayoutSystem);
            usageLayout = (LinearLayout) findViewById(R.id.linearLayoutUsage);
            optimizeButton = (Button) findViewById(R.id.btnOptimize);
            // Last view bound in this run; getBatteryProgress returns null until this line has
            // run.
            batteryProgressBar = (CustomProgressBar) findViewById(R.id.batteryBar);

            fabshare = (FloatingActionButton) findViewById(R.id.fabshare);
            fabcross = (FloatingActionButton) findViewById(R.id.fabcross);
            facebookfab = (FloatingActionButton) findViewById(R.id.fab_fb);
            whatsappfab = (FloatingActionButton) findViewById(R.id.fab_whatsapp);

            // Each animation is loaded once and reused, and the fab handlers start the same
            // instance on several views at once.
            fabOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
            fabCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
            rotateClockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            rotateAnticlockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

            // Plays the open animation on the share fab once when the screen is created.
            fabshare.startAnimation(fabOpenAnim);

            // Every click handler below calls vibrate on this field.
            v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//For Vibrator

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Without a toolbar, no support action bar is set, and the reflection block and the
            // drawer toggle below get a null toolbar.
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.app_name));
                setSupportActionBar(toolbar);
            }

            try {
                //Make Toolbar title scroll
                Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
                titleField.setAccessible(true);
                TextView barTitleView = (TextView) titleField.get(toolbar);
                barTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                barTitleView.setFocusable(true);
                barTitleView.setFocusableInTouchMode(true);
                barTitleView.requestFocus();
                barTitleView.setSingleLine(true);
                // A MARQUEE-ellipsized TextView scrolls only while it is selected and single-line.
                // A repeat limit of -1 makes the scroll repeat without end.
                barTitleView.setSelected(true);
                barTitleView.setMarqueeRepeatLimit(-1);
                barTitleView.setText(R.string.app_name);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // the title simply stays without marquee
            } catch (SecurityException e){
                Log.e("exception", e + "");
            } catch (IllegalArgumentException e){
                Log.e("exception", e + "");
            } catch (NullPointerException e){
                Log.e("exception", e + "");
            } catch (RuntimeException e){
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            } catch (Throwable e) {
                Log.e("exception", e + "");
                e.printStackTrace();
            }

            // Toggles the share menu. Opening plays the open animation on the two share targets
            // and on fabcross, plays the close animation on fabshare, and makes the targets
            // clickable. Closing reverses each step. fabsExpanded records which state is current.
            fabshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FirstActivity.this.v.vibrate(50);
                        if (fabsExpanded) {
                            facebookfab.startAnimation(fabCloseAnim);
                            whatsappfab.startAnimation(fabCloseAnim);
                            fabshare.startAnimation(fabOpenAnim);
                            fabcross.startAnimation(fabCloseAnim);
                            facebookfab.setClickable(false);
                            whatsappfab.setClickable(false);
                            fabsExpanded = false;
                        } else {
                            FirstActivity.this.v.vibrate(50);
                            facebookfab.startAnimation(fabOpenAnim);
                            whatsappfab.startAnimation(fabOpenAnim);
                            fabshare.startAnimation(fabCloseAnim);
                            fabcross.startAnimation(fabOpenAnim);
                            // View animations only change how the fabs are drawn, so clickability
                            // is switched separately to match what the user sees.
                            facebookfab.setClickable(true);
                            whatsappfab.setClickable(true);
                            fabsExpanded = true;
                        }
                    } catch (Exception e){

                    }
                }
            });
            // Same toggle as fabshare, with the fabcross and fabshare animation calls in the
            // opposite order.
            fabcross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FirstActivity.this.v.vibrate(50);
                        if (fabsExpanded) {
                            facebookfab.startAnimation(fabCloseAnim);
                            whatsappfab.startAnimation(fabCloseAnim);
                            fabcross.startAnimation(fabCloseAnim);
                            fabshare.startAnimation(fabOpenAnim);
                            facebookfab.setClickable(false);
                            whatsappfab.setClickable(false);
                            fabsExpanded = false;
                        } else {
                            facebookfab.startAnimation(fabOpenAnim);
                            whatsappfab.startAnimation(fabOpenAnim);
                            fabcross.startAnimation(fabOpenAnim);
                            fabshare.startAnimation(fabCloseAnim);
                            facebookfab.setClickable(true);
                            whatsappfab.setClickable(true);
                            fabsExpanded = true;
                        }
                    } catch (Exception e){

                    }
                }
            });
            // whatsappfab and facebookfab first collapse an open menu, then hand this activity to
            // AppLinks.
            whatsappfab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FirstActivity.this.v.vibrate(50);
                        if (fabsExpanded) {
                            facebookfab.startAnimation(fabCloseAnim);
                            whatsappfab.startAnimation(fabCloseAnim);
                            fabshare.startAnimation(fabOpenAnim);
                            fabcross.startAnimation(fabCloseAnim);
                            facebookfab.setClickable(false);
                            whatsappfab.setClickable(false);
                            fabsExpanded = false;
                        }
                        AppLinks.shareApp(FirstActivity.this);
                    } catch (Exception e){

                    }
                }
            });
            facebookfab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FirstActivity.this.v.vibrate(50);
                        if (fabsExpanded) {
                            facebookfab.startAnimation(fabCloseAnim);
                            whatsappfab.startAnimation(fabCloseAnim);
                            fabshare.startAnimation(fabOpenAnim);
                            fabcross.startAnimation(fabCloseAnim);
                            facebookfab.setClickable(false);
                            whatsappfab.setClickable(false);
                            fabsExpanded = false;
                        }
                        AppLinks.openFacebookPage(FirstActivity.this);
                    } catch (Exception e){

                    }
                }
            });

            // The toggle links the drawer to the toolbar's navigation icon, and syncState makes
            // that icon match the drawer's current open or closed state.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            // Drawer taps now reach onNavigationItemSelected in this class.
            navigationView.setNavigationItemSelectedListener(this);

            // The tiles below mirror drawer entries: each vibrates, then opens its screen and
            // finishes this activity, using the animated launch on API 16 and up. The mode tile
            // also starts loading the first-window ad, as the drawer's modes entry does.
            modeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirstActivity.this.v.vibrate(50);

                    loadFirstInterstitial();

                    if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                        launchActivityAndFinish(ModesActivity.class);
                        FirstActivity.super.finish();
                    } else {
                        try {
                            Intent intent = new Intent(FirstActivity.this, ModesActivity.class);
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            startActivity(intent, bndlanimation);
                            FirstActivity.super.finish();
                        } catch (Exception e){
                            Log.e("exception", e + "");
                        }
                    }
                }
            });

            // Opens the system battery usage screen and leaves this activity running, matching the
            // drawer's nav_battery entry.
            usageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirstActivity.this.v.vibrate(50);
                    if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                        FirstActivity.this.v.vibrate(50);
                        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                        startActivity(intent);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            startActivity(intent, bndlanimation);
                        } catch (Exception e){
                            Log.e("exception", e + "");
                        }
                    }
                }
            });

            // Opens AppKillActivity, matching the drawer's nav_apps entry.
            rankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirstActivity.this.v.vibrate(50);
                    if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                        launchActivityAndFinish(AppKillActivity.class);
                        FirstActivity.super.finish();
                    } else {
                        try {
                            Intent intent = new Intent(FirstActivity.this, AppKillActivity.class);
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            startActivity(intent, bndlanimation);
                            FirstActivity.super.finish();
                        } catch (Exception e){
                            Log.e("exception", e + "");
                        }
                    }
                }
            });

            // Opens ChargeScreenActivity; no drawer entry leads there.
            chargeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirstActivity.this.v.vibrate(50);
                    if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                        launchActivityAndFinish(ChargeScreenActivity.class);
                        FirstActivity.super.finish();
                    } else {
                        try {
                            Intent intent = new Intent(FirstActivity.this, ChargeScreenActivity.class);
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            startActivity(intent, bndlanimation);
                            FirstActivity.super.finish();
                        } catch (Exception e){
                            Log.e("exception", e + "");
                        }
                    }
                }
            });


            // Optimize always kills background apps first, even on taps that are then rejected.
            // The progress dialog and LikeApp only follow when at least 60 seconds have
            // passed since the last accepted optimize.
            optimizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    killBackgroundApps();
                    // First tap: both timestamps are set to the same moment, so the next tap
                    // measures from here.
                    if (firstOptimize){
                        FirstActivity.this.v.vibrate(50);
                        lastOptimizeClick = new Date(System.currentTimeMillis());
                        lastOptimizeRequest = new Date(System.currentTimeMillis());
                        // Indeterminate dialog with an empty title. The delayed runnable dismisses
                        // it, not the user.
                        final ProgressDialog progressDialog = ProgressDialog.show(FirstActivity.this, "", getString(R.string.waitOptomize), true);
                        try {
                            // The Handler is created on the UI thread, so the runnable runs there
                            // after optimizeDelay ms, dismisses the dialog and then starts
                            // LikeApp.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progressDialog.dismiss();
                                        if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                                            startActivity(new Intent(FirstActivity.this, LikeApp.class));
                                        } else {
                                            try {
                                                Intent intent = new Intent(FirstActivity.this, LikeApp.class);
                                                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                                                startActivity(intent, bndlanimation);
                                            } catch (Exception e) {
                                                Log.e("exception", e + "");
                                            }
                                        }
                                    } catch (IllegalArgumentException | NullPointerException e){
                                        Log.e("exception", e + "");
                                    } catch (RuntimeException e){
                                        Log.e("exception", e + "");
                                    } catch (Exception e) {
                                        Log.e("exception", e + "");
                                    } catch (Throwable e) {
                                        Log.e("exception", e + "");
                                        e.printStackTrace();
                                    }
                                }
                            }, optimizeDelay);
                        } catch (SecurityException | IllegalArgumentException | NullPointerException e){
                            Log.e("exception", e + "");
                        } catch (RuntimeException e){
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        } catch (Throwable e) {
                            Log.e("exception", e + "");
                            e.printStackTrace();
                        }
                        // Set after posting, then the method returns, so the first tap never
                        // reaches the 60-second check.
                        firstOptimize = false;
                        return;
                    } else if (recentOptimize){
                        FirstActivity.this.v.vibrate(50);
                        // Moves the baseline to the previous tap's time. recentOptimize is true
                        // only after an accepted tap, so this is the time of the last accepted
                        // optimize.
                        lastOptimizeClick = lastOptimizeRequest;
                    }
                    // Each tap after the first records its time here, whether it ends up accepted
                    // or rejected.
                    lastOptimizeRequest = new Date(System.currentTimeMillis());
                    Date today = new Date(System.currentTimeMillis());
                    long lastLong = lastOptimizeClick.getTime();
                    long todayLong = today.getTime();
                    long difference = todayLong - lastLong;
                    // Integer division truncates: 59 999 ms gives 59 seconds and is rejected,
                    // while 60 000 ms gives 60 and is accepted.
                    long seconds = difference / (1000);
                    Log.i("Difference: ", difference + " " + lastOptimizeClick + " " + today + " " + seconds);
                    if (seconds <= 59) {
                        AlertDialog alert = new AlertDialog.Builder(FirstActivity.this)
                                .setIcon(R.drawable.exclamation_4)
                                .setTitle(getString(R.string.alert))
                                .setMessage(getString(R.string.alertOptimize))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                        // While this is false, later taps leave lastOptimizeClick alone, so the
                        // wait keeps counting from the last accepted tap. Example: accepted at 0
                        // s, taps at 10 s and 40 s rejected, tap at 65 s accepted.
                        recentOptimize = false;
                    }
                    else {
                        // An accepted tap gets the same dialog and the same delayed LikeApp launch
                        // as the first tap.
                        final ProgressDialog progressDialog = ProgressDialog.show(FirstActivity.this, "", getString(R.string.waitOptomize), true);
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progressDialog.dismiss();
                                        if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                                            startActivity(new Intent(FirstActivity.this, LikeApp.class));
                                        } else {
                                            try {
                                                Intent intent = new Intent(FirstActivity.this, LikeApp.class);
                                                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                                                startActivity(intent, bndlanimation);
                                            } catch (Exception e) {
                                                Log.e("exception", e + "");
                                            }
                                        }
                                    } catch (IllegalArgumentException | NullPointerException e){
                                        Log.e("exception", e + "");
                                    } catch (RuntimeException e){
                                        Log.e("exception", e + "");
                                    } catch (Exception e) {
                                        Log.e("exception", e + "");
                                    } catch (Throwable e) {
                                        Log.e("exception", e + "");
                                        e.printStackTrace();
                                    }
                                }
                            }, optimizeDelay);
                        } catch (SecurityException | IllegalArgumentException | NullPointerException e){
                            Log.e("exception", e + "");
                        } catch (RuntimeException e){
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        } catch (Throwable e) {
                            Log.e("exception", e + "");
                            e.printStackTrace();
                        }
                        // Back to true, so the next tap uses this tap's time as its baseline.
                        recentOptimize = true;
                    }
                }
            });

            // Opens DetailsActivity, matching the drawer's nav_system entry.
            systemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirstActivity.this.v.vibrate(50);
                    if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                        launchActivityAndFinish(DetailsActivity.class);
                        FirstActivity.super.finish();
                    } else {
                        try {
                            Intent intent = new Intent(FirstActivity.this, DetailsActivity.class);
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            startActivity(intent, bndlanimation);
                            FirstActivity.super.finish();
                        } catch (Exception e){
                            Log.e("exception", e + "");
                        }
                    }
                }
            });

        } catch (NullPointerException | SecurityException | IllegalStateException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }


        try {
            // getDefaultAdapter returns null on devices without Bluetooth. The
            // NullPointerException this causes is caught, and both icons keep their layout
            // visibility.
            boolean bluetoothcheck = BluetoothAdapter.getDefaultAdapter().isEnabled();
            if (bluetoothcheck == false) {
                // Exactly one of the two Bluetooth icons is made visible, so the shared tap
                // handler always has a visible target.
                bluetoothOnIcon.setVisibility(View.INVISIBLE);
                bluetoothOffIcon.setVisibility(View.VISIBLE);
                bluetoothOffIcon.setImageResource(R.drawable.blutooth_off_first);
            } else if (bluetoothcheck == true) {
                bluetoothOffIcon.setVisibility(View.INVISIBLE);
                bluetoothOnIcon.setVisibility(View.VISIBLE);
                bluetoothOnIcon.setImageResource(R.drawable.blutooth_on_first);
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }

        try {
            // The Wi-Fi service is fetched from the application context, as setWiFi also does.
            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean wifi = wifimanager.isWifiEnabled();
            if (wifi == false) {
                wifiOnIcon.setVisibility(View.INVISIBLE);
                wifiOffIcon.setVisibility(View.VISIBLE);
                wifiOffIcon.setImageResource(R.drawable.wifi_off_first);
            } else if (wifi == true) {
                wifiOffIcon.setVisibility(View.INVISIBLE);
                wifiOnIcon.setVisibility(View.VISIBLE);
                wifiOnIcon.setImageResource(R.drawable.wifi_on_first);
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }

        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Leaves exactly one of the three ringer icons visible for the current mode. Any other
            // mode value matches no case and changes nothing.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    soundOnIcon.setVisibility(View.INVISIBLE);
                    soundVibrateIcon.setVisibility(View.INVISIBLE);
                    soundMuteIcon.setVisibility(View.VISIBLE);
                    soundMuteIcon.setImageResource(R.drawable.sound_mute1_first);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    soundOnIcon.setVisibility(View.INVISIBLE);
                    soundMuteIcon.setVisibility(View.INVISIBLE);
                    soundVibrateIcon.setVisibility(View.VISIBLE);
                    soundVibrateIcon.setImageResource(R.drawable.sound_vibrate1_first);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    soundVibrateIcon.setVisibility(View.INVISIBLE);
                    soundMuteIcon.setVisibility(View.INVISIBLE);
                    soundOnIcon.setVisibility(View.VISIBLE);
                    soundOnIcon.setImageResource(R.drawable.sound_on2_first);
                    break;
            }
        } catch (SecurityException | NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }

        try {
            // Falls back to 5 minutes (300 000 ms) when the setting is missing. That value matches
            // no case and lands in the default branch.
            screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5 * 60 * 1000);
            // The cases are in milliseconds, unlike the seconds passed by icon taps. Each case
            // shows one icon and hides the other five, and their order does not matter.
            switch (screenTimeout) {
                case 15000:
                    sec30Icon.setVisibility(View.INVISIBLE);
                    min1Icon.setVisibility(View.INVISIBLE);
                    min2Icon.setVisibility(View.INVISIBLE);
                    min10Icon.setVisibility(View.INVISIBLE);
                    min30Icon.setVisibility(View.INVISIBLE);
                    sec15Icon.setVisibility(View.VISIBLE);
                    sec15Icon.setImageResource(R.drawable.ss15_first);
                    break;
                case 30000:
                    sec15Icon.setVisibility(View.INVISIBLE);
                    min1Icon.setVisibility(View.INVISIBLE);
                    min2Icon.setVisibility(View.INVISIBLE);
                    min10Icon.setVisibility(View.INVISIBLE);
                    min30Icon.setVisibility(View.INVISIBLE);
                    sec30Icon.setVisibility(View.VISIBLE);
                    sec30Icon.setImageResource(R.drawable.ss30_first);
                    break;
                case 60000:
                    sec15Icon.setVisibility(View.INVISIBLE);
                    sec30Icon.setVisibility(View.INVISIBLE);
                    min2Icon.setVisibility(View.INVISIBLE);
                    min10Icon.setVisibility(View.INVISIBLE);
                    min30Icon.setVisibility(View.INVISIBLE);
                    min1Icon.setVisibility(View.VISIBLE);
                    min1Icon.setImageResource(R.drawable.mm1_first);
                    break;
                case 120000:
                    sec15Icon.setVisibility(View.INVISIBLE);
                    sec30Icon.setVisibility(View.INVISIBLE);
                    min1Icon.setVisibility(View.INVISIBLE);
                    min10Icon.setVisibility(View.INVISIBLE);
                    min30Icon.setVisibility(View.INVISIBLE);
                    min2Icon.setVisibility(View.VISIBLE);
                    min2Icon.setImageResource(R.drawable.mm2_first);
                    break;
                case 1800000:
                    sec15Icon.setVisibility(View.INVISIBLE);
                    sec30Icon.setVisibility(View.INVISIBLE);
                    min1Icon.setVisibility(View.INVISIBLE);
                    min2Icon.setVisibility(View.INVISIBLE);
                    min10Icon.setVisibility(View.INVISIBLE);
                    min30Icon.setVisibility(View.VISIBLE);
                    min30Icon.setImageResource(R.drawable.mm30_first);
                    break;
                case 600000:
                    sec15Icon.setVisibility(View.INVISIBLE);
                    sec30Icon.setVisibility(View.INVISIBLE);
                    min1Icon.setVisibility(View.INVISIBLE);
                    min2Icon.setVisibility(View.INVISIBLE);
                    min30Icon.setVisibility(View.INVISIBLE);
                    min10Icon.setVisibility(View.VISIBLE);
                    min10Icon.setImageResource(R.drawable.mm10_first);
                    break;
                default:
                    // any other timeout is reset to 15 seconds
                    sec30Icon.setVisibility(View.INVISIBLE);
                    min1Icon.setVisibility(View.INVISIBLE);
                    min2Icon.setVisibility(View.INVISIBLE);
                    min10Icon.setVisibility(View.INVISIBLE);
                    min30Icon.setVisibility(View.INVISIBLE);
                    sec15Icon.setVisibility(View.VISIBLE);
                    sec15Icon.setImageResource(R.drawable.ss15_first);
                    // Any exception from this write is caught and logged below, after the
                    // 15-second icon is already showing.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15 * 1000);
                    break;
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }

        // Wi-Fi and Bluetooth each have an on icon and an off icon with identical handlers. The
        // setter reads the live state and flips it, so it does not matter which icon was tapped.
        wifiOnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                setWiFi(v);
            }
        });

        wifiOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                setWiFi(v);
            }
        });

        bluetoothOnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                setBluetooth(v);
            }
        });

        bluetoothOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                setBluetooth(v);
            }
        });

        brightnessIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                requestBrightnessDialog();
            }
        });

        // Each timeout icon passes its own step in seconds, and setScreenTimeout then writes the
        // step after it.
        sec15Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                applyScreenTimeoutOption(15);
            }
        });

        sec30Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                applyScreenTimeoutOption(30);
            }
        });

        min1Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                applyScreenTimeoutOption(60);
            }
        });

        min2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                applyScreenTimeoutOption(120);
            }
        });

        min10Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                applyScreenTimeoutOption(600);
            }
        });

        min30Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                // setScreenTimeout maps 18000 back to 15 seconds.
                applyScreenTimeoutOption(18000);
            }
        });

        // Ringer icons cycle from the mode they show: on goes to vibrate, vibrate goes to silent
        // and mute goes to normal. Each setter is named after the mode it sets.
        soundOnIcon.setOnClickListener(new View.OnClickListener() {
            // Tapping the normal-mode icon switches to vibrate.
            @Override
            public void onClick(View v) {
                setSoundVibrate(v);
            }
        });

        soundVibrateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                setSoundMute(v);
            }
        });

        soundMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.this.v.vibrate(50);
                setSoundOn(v);
            }
        });

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered. onDestroy undoes this registration.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first, menu);
        menu.findItem(R.id.action_report).setIcon(R.drawable.report_5);
        menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
        menu.findItem(R.id.menu_settings).setIcon(R.drawable.settings_icon_3);
        menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
        menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_settings) {
            try {
                v.vibrate(50);

                loadSettingsInterstitial();

                // The API 15 path returns here directly. The API 16 path falls through to the
                // shared return below.
                if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                    Intent intent = new Intent(FirstActivity.this, OptionActivity.class);
                    startActivity(intent);
                    super.finish();
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(FirstActivity.this, OptionActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(intent, bndlanimation);
                        super.finish();
                    } catch (SecurityException e){
                        Log.e("exception", e + "");
                    } catch (IllegalArgumentException e){
                        Log.e("exception", e + "");
                    } catch (NullPointerException e){
                        Log.e("exception", e + "");
                    } catch (RuntimeException e){
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    } catch (Throwable e) {
                        Log.e("exception", e + "");
                        e.printStackTrace();
                    }
                }
            } catch (SecurityException | IllegalArgumentException | NullPointerException e){
                Log.e("exception", e + "");
            } catch (RuntimeException e){
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            } catch (Throwable e) {
                Log.e("exception", e + "");
                e.printStackTrace();
            }
            // Returns true even when the launch failed and was logged.
            return true;
        }
        else if (id == R.id.menu_exit) {
            v.vibrate(50);
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(getString(R.string.exitSure))
                    .setPositiveButton(getString(R.string.btnOk),exitListener)
                    .setNegativeButton(getString(R.string.btnCancel),exitListener)
                    .show();
            return true;
        }

        else if (id == R.id.menu_language) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                Intent intent = new Intent(FirstActivity.this,LocaleActivity.class);
                startActivity(intent);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, LocaleActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
            return true;
        }

        else if (id == R.id.action_report) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                Intent intent = new Intent(FirstActivity.this,ReportActivity.class);
                startActivity(intent);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, ReportActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
            return true;
        }

        else if (id == R.id.menu_report) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                Intent intent = new Intent(FirstActivity.this,ReportActivity.class);
                startActivity(intent);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, ReportActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
            return true;
        }

        else if (id == R.id.action_fb) {
            v.vibrate(50);
            try {
                AppLinks.openFacebookPage(this);
            } catch (SecurityException | ActivityNotFoundException | NullPointerException e){
                Log.e("exception", e + "");
            } catch (RuntimeException e){
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            }
            return true;
        }

        else if (id == R.id.action_whatsapp) {
            v.vibrate(50);
            try {
                AppLinks.shareApp(this);
            } catch (SecurityException | ActivityNotFoundException | NullPointerException e){
                Log.e("exception", e + "");
            } catch (RuntimeException e){
                Log.e("exception", e + "");
            } catch (Exception e) {
                Log.e("exception", e + "");
            }
            return true;
        }

        else if (id == R.id.action_rateapp) {
            v.vibrate(50);
            AppLinks.rateApp(this);
            return true;
        }

        else if (id == R.id.menu_more_app) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                // launchActivityAndFinish already finishes this activity on this path, so no extra
                // finish follows.
                launchActivityAndFinish(MoreActivity.class);
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, MoreActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
            return true;
        }

        else if (id == R.id.menu_pro) {
            v.vibrate(50);
            AppLinks.openProVersion(this);
            return true;
        }

        else if (id == R.id.menu_about) {
            v.vibrate(50);
            if (Build.VERSION.SDK_INT <= 15) {//API Level 16 : Android 4.1
                launchActivityAndFinish(AboutActivity.class);
                super.finish();
            } else {
                try {
                    Intent intent = new Intent(FirstActivity.this, AboutActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(FirstActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                    startActivity(intent, bndlanimation);
                    super.finish();
                } catch (Exception e){
                    Log.e("exception", e + "");
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case WRITE_REQUEST_CODE:
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        }
                    }
                    break;
                default: {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            startService(new Intent(this, BatteryService.class));
            startService(new Intent(this, BatteryBootService.class));
        } catch (SecurityException | IllegalStateException | IllegalArgumentException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable e) {
            Log.e("exception", e + "");
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog holding a seek bar from 0 to 255, set to the current SCREEN_BRIGHTNESS.
     * Dragging updates the brightness field, raising it to at least 20. Releasing the thumb writes
     * the value to the system setting and to this window. OK only dismisses, since the value is
     * already applied. Example: release at 128 writes 128 and sets the window to 128/255 ≈ 0.502.
     */
    public void showBrightnessDialog(){

        try {
            final AlertDialog.Builder setbrightness = new AlertDialog.Builder(FirstActivity.this);
            SeekBar brightsb = new SeekBar(FirstActivity.this);
            brightsb.setMax(255);//Sets Seekbar Range from 0 to 255
            brightsb.setKeyProgressIncrement(1);//Sets Amount to increase or decrease seekbar//
            // Stored in fields so the listener, which runs later, uses this same resolver and
            // window.
            cResolver = getContentResolver();
            window = getWindow();
            setbrightness.setIcon(R.drawable.brightness_logo_1);
            setbrightness.setTitle(getString(R.string.brightness));
            setbrightness.setView(brightsb);

            try {
                // If the setting cannot be read, brightness keeps its previous value, 0 on first
                // use, and the seek bar starts there.
                brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);//Get device current brightness value
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
            brightsb.setProgress(brightness);//Sets the brightness value to Seekbar

            brightsb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    try {
                        // Written only when the drag ends, not on each move, so the setting
                        // changes once per drag.
                        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                        WindowManager.LayoutParams layoutpars = window.getAttributes();//Get Window view and set screen brightness
                        // Window brightness is a float from 0 to 1, so the 0–255 value is divided
                        // by 255. The float cast keeps the division from truncating to 0 or 1.
                        layoutpars.screenBrightness = brightness / (float) 255;// Set Brightness
                        window.setAttributes(layoutpars);//Apply
                    } catch (SecurityException | NullPointerException e){
                        Log.e("exception", e + "");
                    } catch (RuntimeException e){
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar arg0) {

                }
                @Override
                public void onProgressChanged(SeekBar arg0, int i, boolean arg2) {
                    // Any value from 0 to 20 becomes 20. Example: dragging to 10 stores 20, which
                    // becomes 20/255 ≈ 0.078 on release.
                    if (i <= 20) {
                        setbrightness.setIcon(R.drawable.flag_rupe4);
                        brightness = 20;
                    } else {
                        brightness = i;
                    }
                }
            });

            // OK only vibrates and dismisses; any brightness change was already written when the
            // drag ended.
            setbrightness.setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    v.vibrate(50);
                    arg0.dismiss();
                }
            });
            setbrightness.create();
            setbrightness.show();

        } catch (ActivityNotFoundException | SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Writes 30 000 ms, shows a toast and leaves only the 30-second icon visible. The other
     * timeout setters share this shape. The write comes first, so if it throws, the toast and icon
     * change are skipped and the icons keep showing the old value.
     */
    public void setTimeout30Sec() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30*1000);
            Toast.makeText(this, "Screen Timeout: 30 sec", Toast.LENGTH_SHORT).show();
            sec15Icon.setVisibility(View.INVISIBLE);
            min1Icon.setVisibility(View.INVISIBLE);
            min2Icon.setVisibility(View.INVISIBLE);
            min10Icon.setVisibility(View.INVISIBLE);
            min30Icon.setVisibility(View.INVISIBLE);
            sec30Icon.setVisibility(View.VISIBLE);
            sec30Icon.setImageResource(R.drawable.ss30_first);
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * 1*60*1000 is 60 000 ms, the value onCreate maps to the 1-minute icon.
     */
    public void setTimeout1Min() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1*60*1000);
            Toast.makeText(this, "Screen Timeout: 1 min", Toast.LENGTH_SHORT).show();
            sec15Icon.setVisibility(View.INVISIBLE);
            sec30Icon.setVisibility(View.INVISIBLE);
            min2Icon.setVisibility(View.INVISIBLE);
            min10Icon.setVisibility(View.INVISIBLE);
            min30Icon.setVisibility(View.INVISIBLE);
            min1Icon.setVisibility(View.VISIBLE);
            min1Icon.setImageResource(R.drawable.mm1_first);
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * 120 000 ms is 2 minutes, the value onCreate maps to the 2-minute icon.
     */
    public void setTimeout2Min() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
            Toast.makeText(this, "Screen Timeout: 2 min", Toast.LENGTH_SHORT).show();
            sec15Icon.setVisibility(View.INVISIBLE);
            sec30Icon.setVisibility(View.INVISIBLE);
            min1Icon.setVisibility(View.INVISIBLE);
            min10Icon.setVisibility(View.INVISIBLE);
            min30Icon.setVisibility(View.INVISIBLE);
            min2Icon.setVisibility(View.VISIBLE);
            min2Icon.setImageResource(R.drawable.mm2_first);
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Reads the adapter state and flips it. On a device with no adapter, isEnabled throws before
     * any toast. enable and disable only start an asynchronous change, so the icon shows the
     * requested state rather than a confirmed one.
     */
    public void setBluetooth (View v) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean bluetoothStatus = adapter.isEnabled();
            if (bluetoothStatus == false) {
                Toast.makeText(this, "Bluetooth is ON now", Toast.LENGTH_SHORT).show();
                adapter.enable();
                bluetoothOffIcon.setVisibility(View.INVISIBLE);
                bluetoothOnIcon.setVisibility(View.VISIBLE);
                bluetoothOnIcon.setImageResource(R.drawable.blutooth_on_first);
            } else if (bluetoothStatus == true) {
                Toast.makeText(FirstActivity.this, "Bluetooth is OFF now", Toast.LENGTH_SHORT).show();
                adapter.disable();
                bluetoothOnIcon.setVisibility(View.INVISIBLE);
                bluetoothOffIcon.setVisibility(View.VISIBLE);
                bluetoothOffIcon.setImageResource(R.drawable.blutooth_off_first);
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * On API 24 and up, asks for DND access first, then sets the normal ringer without waiting for
     * the user. If setRingerMode throws, the catches run before the icons change, so they keep
     * showing the previous mode.
     */
    public void setSoundOn(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requestDndAccess();
            }
            AudioManager audioManagerMute = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManagerMute.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            soundVibrateIcon.setVisibility(View.INVISIBLE);
            soundMuteIcon.setVisibility(View.INVISIBLE);
            soundOnIcon.setVisibility(View.VISIBLE);
            soundOnIcon.setImageResource(R.drawable.sound_on2_first);
            Toast.makeText(FirstActivity.this, "Sound: On", Toast.LENGTH_SHORT).show();
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * No DND request here. It sets vibrate mode and leaves only the vibrate icon visible.
     */
    public void setSoundVibrate(View v) {
        try {
            AudioManager audioManagerOn = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManagerOn.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            soundOnIcon.setVisibility(View.INVISIBLE);
            soundMuteIcon.setVisibility(View.INVISIBLE);
            soundVibrateIcon.setVisibility(View.VISIBLE);
            soundVibrateIcon.setImageResource(R.drawable.sound_vibrate1_first);
            Toast.makeText(FirstActivity.this, "Sound: Vibrate", Toast.LENGTH_SHORT).show();
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Follows the same order as setSoundOn: a DND request on API 24 and up, then
     * RINGER_MODE_SILENT. The icons switch only if setRingerMode returns normally.
     */
    public void setSoundMute(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requestDndAccess();
            }
            AudioManager audioManagerVibrate = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManagerVibrate.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            soundOnIcon.setVisibility(View.INVISIBLE);
            soundVibrateIcon.setVisibility(View.INVISIBLE);
            soundMuteIcon.setVisibility(View.VISIBLE);
            soundMuteIcon.setImageResource(R.drawable.sound_mute1_first);
            Toast.makeText(FirstActivity.this, "Sound: Mute", Toast.LENGTH_SHORT).show();
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Reads the connection info before switching, so the off toast can name the network being
     * left. setWifiEnabled asks the system for the change, and the icons are switched at once
     * without waiting for the result.
     */
    public void setWiFi(View v) {
        try {
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            boolean wifiStatus = wifiManager.isWifiEnabled();
            if (wifiStatus == false) {
                Toast.makeText(this, "WiFi is ON now", Toast.LENGTH_SHORT).show();
                wifiManager.setWifiEnabled(true);
                wifiOffIcon.setVisibility(View.INVISIBLE);
                wifiOnIcon.setVisibility(View.VISIBLE);
                wifiOnIcon.setImageResource(R.drawable.wifi_on_first);
            } else if (wifiStatus == true) {

                Toast.makeText(this, "WiFi is OFF now, Network: " + wifiInfo.getSSID(), Toast.LENGTH_SHORT).show();
                wifiManager.setWifiEnabled(false);
                wifiOnIcon.setVisibility(View.INVISIBLE);
                wifiOffIcon.setVisibility(View.VISIBLE);
                wifiOffIcon.setImageResource(R.drawable.wifi_off_first);
            }
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * 10*60*1000 is 600 000 ms, the value onCreate maps to the 10-minute icon.
     */
    public void setTimeout10Min() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10*60*1000);
            Toast.makeText(this, "Screen Timeout: 10 min", Toast.LENGTH_SHORT).show();
            sec15Icon.setVisibility(View.INVISIBLE);
            sec30Icon.setVisibility(View.INVISIBLE);
            min1Icon.setVisibility(View.INVISIBLE);
            min2Icon.setVisibility(View.INVISIBLE);
            min30Icon.setVisibility(View.INVISIBLE);
            min10Icon.setVisibility(View.VISIBLE);
            min10Icon.setImageResource(R.drawable.mm10_first);
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * 30*60*1000 is 1 800 000 ms, matching the 1800000 case in onCreate.
     */
    public void setTimeout30Min() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30*60*1000);
            Toast.makeText(this, "Screen Timeout: 30 min", Toast.LENGTH_SHORT).show();
            sec15Icon.setVisibility(View.INVISIBLE);
            sec30Icon.setVisibility(View.INVISIBLE);
            min1Icon.setVisibility(View.INVISIBLE);
            min2Icon.setVisibility(View.INVISIBLE);
            min10Icon.setVisibility(View.INVISIBLE);
            min30Icon.setVisibility(View.VISIBLE);
            min30Icon.setImageResource(R.drawable.mm30_first);
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * 15*1000 is 15 000 ms, the step the cycle returns to after 30 minutes.
     */
    public void setTimeout15Sec() {
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15*1000);
            Toast.makeText(this, "Screen Timeout: 15 sec", Toast.LENGTH_SHORT).show();
            sec30Icon.setVisibility(View.INVISIBLE);
            min1Icon.setVisibility(View.INVISIBLE);
            min2Icon.setVisibility(View.INVISIBLE);
            min10Icon.setVisibility(View.INVISIBLE);
            min30Icon.setVisibility(View.INVISIBLE);
            sec15Icon.setVisibility(View.VISIBLE);
            sec15Icon.setImageResource(R.drawable.ss15_first);
        } catch (SecurityException | NullPointerException e){
            Log.e("exception", e + "");
        } catch (RuntimeException e){
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Replaces interstitialAd with a new ad for the options unit and shows it once it loads. Each
     * call replaces the field, so showInterstitial only ever checks the most recent ad.
     */
    public void loadSettingsInterstitial() {
        // initialize the ad
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_options));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Same as loadSettingsInterstitial, but with the first-window ad unit. The modes tile and the
     * drawer's modes entry call it just before this activity finishes.
     */
    public void loadFirstInterstitial() {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_first));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Shows the current ad only once it has finished loading, and otherwise returns without
     * effect.
     */
    public void showInterstitial(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}

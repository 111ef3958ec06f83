/*
 * Screen offering battery-saving modes, where each mode is a preset of device settings applied
 * when the user checks a radio button. On creation it reads the current Bluetooth, Wi-Fi, GPS,
 * auto-sync, auto-rotation, ringer and mobile-data states and writes each into its own private
 * preference file. The Default radio later reads those files back and restores that snapshot. The
 * other radios call the enable, disable and set methods below, which change a setting directly,
 * through a hidden call reached by reflection, or by opening a system settings screen where the
 * platform offers no direct switch. Writes to Settings.System need the write-settings grant, so
 * onStart asks for it on API 23 and up, and the options menu moves to the app's other screens and
 * finishes this one.
 */
package com.jaldenia.batterypower;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Every setting method here takes a View that it never reads, and each catches and logs its own
 * exceptions, so a failure in one step of a mode preset never stops the steps after it.
 */
public class ModesActivity extends android.support.v7.app.AppCompatActivity {

        /**
         * Each preference file holds one boolean under the key "active". OURINFO1 is Bluetooth, 2
         * is Wi-Fi, 3 is GPS, 4 is auto-sync, 5 is auto-rotation, 6 is silent, 7 is vibrate,
         * 8 is the normal ringer mode, and 9 is mobile data. Renaming a
         * file or key loses the stored snapshot. The Bluetooth, Wi-Fi and GPS fields are set before
         * their checks, so a check that throws leaves only its file unwritten.
         */
        SharedPreferences wifiPrefs, autoSyncPrefs;
        SharedPreferences bluetoothPrefs, gpsPrefs, autoRotatePrefs;
        SharedPreferences silentModePrefs, vibrateModePrefs;
        SharedPreferences normalModePrefs, mobileDataPrefs;
        /**
         * The four mode choices. onCreate looks them up in the layout, and the group listener
         * tests each one's checked state to decide which preset to apply.
         */
        RadioButton prolongRadio, generalRadio, sleepRadio, defaultRadio;
        /**
         * Container whose change listener, registered at the end of onCreate, applies the presets.
         */
        RadioGroup modeGroup;
        /**
         * Gives a 50 ms buzz on every mode change and menu action. It is assigned in onCreate, so
         * the listener and the menu handlers depend on onCreate having run first.
         */
        Vibrator vibrator;
        /**
         * Only passed as the View argument of the setting methods, none of which read it. Nothing
         * in this class assigns it, so the calls receive null.
         */
        View anchorView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // The whole setup sits in one try. The inner blocks catch only
                // NullPointerException, so any other exception, such as a SecurityException from a
                // checker, lands here. It is logged, and every later step is skipped, including
                // registering the mode listener.
                try {
                        super.onCreate(savedInstanceState);
                        // The layout must supply adView, radProlong, radGeneral, radSleep,
                        // radDefault and radGroup, because the lookups below cast and use them
                        // without null checks.
                        setContentView(R.layout.activity_modes);

                        // getSupportActionBar returns null when the theme has no action bar. The
                        // next call would then throw, and the outer catch would skip the rest of
                        // onCreate.
                        android.support.v7.app.ActionBar ab = getSupportActionBar();
                        ab.setHomeAsUpIndicator(R.drawable.back_w);
                        ab.setDisplayHomeAsUpEnabled(true);
                        ab.setHomeButtonEnabled(true);
                        ab.setTitle(getString(R.string.title_activity_modes));
                        // Add a custom color to the action bar
                        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07509C")));

                        // ------------ Banner Ads Starts ------------
                        AdView mAdView = (AdView) findViewById(R.id.adView);
                        // A default request with no targeting. loadAd fetches the banner
                        // asynchronously, so setup continues without waiting for it.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                        // ------------ Banner Ads Ends ------------

                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        prolongRadio = (RadioButton) findViewById(R.id.radProlong);
                        generalRadio = (RadioButton) findViewById(R.id.radGeneral);
                        sleepRadio = (RadioButton) findViewById(R.id.radSleep);
                        defaultRadio = (RadioButton) findViewById(R.id.radDefault);
                        modeGroup = (RadioGroup) findViewById(R.id.radGroup);

                        // The heart goes in the right-hand slot, because the four arguments are
                        // left, top, right and bottom, and the nulls leave the other sides empty.
                        Drawable icon = getResources().getDrawable( R.drawable.heart );
                        prolongRadio.setCompoundDrawablesWithIntrinsicBounds(null,null,icon,null);

                        // ------------ Bluetooth Checker Starts ------------
                        try {
                                bluetoothPrefs = getSharedPreferences("OURINFO1", MODE_PRIVATE);
                                // getDefaultAdapter returns null on a device without Bluetooth.
                                // isEnabled then throws a NullPointerException, which is caught
                                // below, so OURINFO1 is not written and a later restore reads its
                                // default of true.
                                BluetoothAdapter checkBluetooth = BluetoothAdapter.getDefaultAdapter();
                                boolean isOn = checkBluetooth.isEnabled();
                                SharedPreferences.Editor btEdit = bluetoothPrefs.edit();
                                // Stores the current state as-is: an enabled adapter writes true
                                // and a disabled one writes false. The two branches behave like
                                // putBoolean("active", isOn).
                                if (isOn) {
                                        btEdit.putBoolean("active", true);
                                }
                                else {
                                        btEdit.putBoolean("active", false);
                                }
                                // commit writes to disk synchronously before returning, so the
                                // snapshot exists before the user can pick Default. Its boolean
                                // result is ignored, so a failed write goes unnoticed.
                                btEdit.commit();
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Bluetooth Checker Ends ------------

                        // ------------ Wi-Fi Checker Starts ------------
                        try {
                                wifiPrefs = getSharedPreferences("OURINFO2", MODE_PRIVATE);
                                WifiManager checkWiFi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                // Reports whether the Wi-Fi radio is switched on, not whether it
                                // is connected to a network.
                                boolean isOn = checkWiFi.isWifiEnabled();
                                SharedPreferences.Editor wifiEdit = wifiPrefs.edit();
                                if (isOn) {
                                        wifiEdit.putBoolean("active", true);
                                }
                                else {
                                        wifiEdit.putBoolean("active", false);
                                }
                                wifiEdit.commit();
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Wi-Fi Checker Ends ------------

                        // ------------ GPS Checker Starts ------------
                        try {
                                gpsPrefs = getSharedPreferences("OURINFO3", MODE_PRIVATE);
                                // The value lists enabled location providers separated by commas.
                                // For example, "network,gps" makes the next test true, and
                                // "network" makes it false.
                                String allowedProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                                // This is a substring test. If the setting is absent, getString
                                // returns null and contains throws, so the catch runs and OURINFO3
                                // stays unwritten.
                                boolean isOn = allowedProviders.contains("gps");
                                SharedPreferences.Editor gpsEdit = gpsPrefs.edit();
                                if (isOn) {
                                        gpsEdit.putBoolean("active", true);
                                }
                                else  {
                                        gpsEdit.putBoolean("active", false);
                                }
                                gpsEdit.commit();
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ GPS Checker Ends ------------

                        // ------------ Airplane Mode Checker Starts ------------
                        try {
                                // The value is read with a default of 0, so a missing setting
                                // counts as off, and any non-zero value counts as on.
                                boolean airPlaneMode = Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Airplane Mode Checker Ends ------------

                        // ------------ Cellular Data Checker Starts ------------
                        try {
                                ConnectivityManager checkData = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                                // getNetworkInfo(TYPE_MOBILE) can return null on a device with no
                                // mobile radio, and the caught exception covers that case. The
                                // test reflects whether the mobile network is connected right now,
                                // not whether mobile data is switched on.
                                boolean dataOn = checkData.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED;
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Cellular Data Checker Ends ------------

                        // ------------ Auto-sync Checker Starts ------------
                        try {
                                // Master sync is the single device-wide switch covering every
                                // account. It is read before the preference field is assigned, so
                                // if this call throws, autoSyncPrefs stays null.
                                boolean isOn = ContentResolver.getMasterSyncAutomatically();
                                autoSyncPrefs = getSharedPreferences("OURINFO4", MODE_PRIVATE);
                                SharedPreferences.Editor asEdit = autoSyncPrefs.edit();
                                if (isOn) {
                                        asEdit.putBoolean("active", true);
                                }
                                else {
                                        asEdit.putBoolean("active", false);
                                }
                                asEdit.commit();
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Auto-sync Checker Ends ------------

                        // ------------ Auto-rotation Checker Starts ------------
                        try {
                                // A missing setting reads as 0. Only exactly 1 counts as on below,
                                // so any other stored value is recorded as off.
                                int autoRotation = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                boolean isOn = false;
                                if (autoRotation == 1) {
                                        isOn = true;
                                }
                                // Store value in SharedPref
                                autoRotatePrefs = getSharedPreferences("OURINFO5", MODE_PRIVATE);
                                SharedPreferences.Editor arEdit = autoRotatePrefs.edit();
                                if (isOn == true) {
                                        arEdit.putBoolean("active", true);
                                }
                                else {
                                        arEdit.putBoolean("active", false);
                                }
                                arEdit.commit();
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Auto-rotation Checker Ends ------------

                        // ------------ Sound Mode Checker Begins ------------
                        try{
                                // The three ringer files form a one-hot set. After a matched case
                                // exactly one holds true; for example, RINGER_MODE_VIBRATE writes
                                // true to OURINFO7 and false to OURINFO6 and OURINFO8.
                                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                silentModePrefs = getSharedPreferences("OURINFO6", MODE_PRIVATE);
                                vibrateModePrefs = getSharedPreferences("OURINFO7", MODE_PRIVATE);
                                normalModePrefs = getSharedPreferences("OURINFO8", MODE_PRIVATE);
                                SharedPreferences.Editor smEdit = silentModePrefs.edit();
                                SharedPreferences.Editor vmEdit = vibrateModePrefs.edit();
                                SharedPreferences.Editor nmEdit = normalModePrefs.edit();
                                // There is no default case, so a ringer mode outside the three
                                // constants leaves all three files as they were last written.
                                switch (am.getRingerMode()) {
                                        case AudioManager.RINGER_MODE_SILENT:
                                                smEdit.putBoolean("active", true);
                                                vmEdit.putBoolean("active", false);
                                                nmEdit.putBoolean("active", false);
                                                // Each case commits all three editors, so a stale
                                                // true left from an earlier snapshot is always
                                                // overwritten.
                                                smEdit.commit();
                                                vmEdit.commit();
                                                nmEdit.commit();
                                                break;
                                        case AudioManager.RINGER_MODE_VIBRATE:
                                                vmEdit.putBoolean("active", true);
                                                smEdit.putBoolean("active", false);
                                                nmEdit.putBoolean("active", false);
                                                smEdit.commit();
                                                vmEdit.commit();
                                                nmEdit.commit();
                                                break;
                                        case AudioManager.RINGER_MODE_NORMAL:
                                                nmEdit.putBoolean("active", true);
                                                smEdit.putBoolean("active", false);
                                                vmEdit.putBoolean("active", false);
                                                smEdit.commit();
                                                vmEdit.commit();
                                                nmEdit.commit();
                                                break;
                                }
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Sound Mode Checker Ends ------------

                        // ------------ Mobile Data State Begins ------------
                        try {
                                ConnectivityManager checkData = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                                // This is the same connected-state test as the cellular checker
                                // above, repeated here so its result can be stored in OURINFO9.
                                boolean dataState = checkData.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED;
                                mobileDataPrefs = getSharedPreferences("OURINFO9", MODE_PRIVATE);
                                SharedPreferences.Editor mdEdit = mobileDataPrefs.edit();
                                if (dataState) {
                                        mdEdit.putBoolean("active", true);
                                        mdEdit.commit();
                                }
                                else if (dataState == false) {
                                        mdEdit.putBoolean("active", false);
                                        mdEdit.commit();
                                }
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        // ------------ Mobile Data State Ends ------------

                        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // The branches test each button's isChecked instead of
                                        // checkedId. A preset therefore runs whenever its button
                                        // is checked at the moment any change event fires.
                                        if (prolongRadio.isChecked()) {
                                                // Prolong turns Wi-Fi and Bluetooth off, sets the
                                                // normal ringer and sets a 15-second screen timeout.
                                                // Sync and rotation are left untouched.
                                                vibrator.vibrate(50);
                                                disableWiFi(anchorView);
                                                disableBluetooth(anchorView);
                                                setSoundOn(anchorView);
                                                setScreenTime15s(anchorView);
                                        }
                                        if (generalRadio.isChecked()) {
                                                // General turns Wi-Fi, auto-sync and auto-rotation
                                                // on, keeps Bluetooth off, sets the normal ringer
                                                // and sets a 30-second timeout.
                                                vibrator.vibrate(50);
                                                enableWiFi(anchorView);
                                                disableBluetooth(anchorView);
                                                enableAutoSync(anchorView);
                                                enableAutoRotation(anchorView);
                                                setSoundOn(anchorView);
                                                setScreenTime30s(anchorView);
                                        }
                                        if (sleepRadio.isChecked()) {
                                                // Sleep switches off Wi-Fi, Bluetooth, auto-sync and
                                                // auto-rotation, silences the ringer and sets a
                                                // 15-second timeout.
                                                vibrator.vibrate(50);
                                                disableWiFi(anchorView);
                                                disableBluetooth(anchorView);
                                                disableAutoSync(anchorView);
                                                disableAutoRotation(anchorView);
                                                setSoundMute(anchorView);
                                                setScreenTime15s(anchorView);
                                        }

                                        if (defaultRadio.isChecked()) {
                                                vibrator.vibrate(50);
                                                // A null preference field, left when its checker
                                                // never ran, throws here. The empty catch ends the
                                                // restore silently at that point, and the settings
                                                // already restored stay applied.
                                                try {
                                                        // A missing key reads as true, so a snapshot file
                                                        // that was never written makes the restore turn that
                                                        // feature on.
                                                        if (bluetoothPrefs.getBoolean("active", true) == true) {
                                                                enableBluetooth(anchorView);
                                                        }
                                                        else {
                                                                disableBluetooth(anchorView);
                                                        }
                                                        if (wifiPrefs.getBoolean("active", true) == true) {
                                                                enableWiFi(anchorView);
                                                        }
                                                        else {
                                                                disableWiFi(anchorView);
                                                        }
                                                        // GPS cannot be switched from here. Each branch
                                                        // opens the location settings screen only when the
                                                        // live state differs from the snapshot.
                                                        if (gpsPrefs.getBoolean("active", true) == true) {
                                                                enableGPS(anchorView);
                                                        }
                                                        else {
                                                                disableGPS(anchorView);
                                                        }
                                                        if (autoSyncPrefs.getBoolean("active", true) == true) {
                                                                enableAutoSync(anchorView);
                                                        }
                                                        else {
                                                                disableAutoSync(anchorView);
                                                        }
                                                        if (autoRotatePrefs.getBoolean("active", true) == true) {
                                                                enableAutoRotation(anchorView);
                                                        }
                                                        else {
                                                                disableAutoRotation(anchorView);
                                                        }
                                                        // The three ringer checks are independent and run in
                                                        // the order silent, vibrate, normal, so the last
                                                        // true one wins. If none of the files were ever
                                                        // written, all three default to true and the ringer
                                                        // ends in normal mode.
                                                        if (silentModePrefs.getBoolean("active", true) == true) {
                                                                setSoundMute(anchorView);
                                                        }
                                                        if (vibrateModePrefs.getBoolean("active", true) == true) {
                                                                setSoundVibrate(anchorView);
                                                        }
                                                        if(normalModePrefs.getBoolean("active", true) == true)  {
                                                                setSoundOn(anchorView);
                                                        }
                                                }
                                                catch (NullPointerException npe) {
                                                }
                                        } //defaultRadio
                                }
                        });
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        // Calls the hidden setMobileDataEnabled on the connectivity service behind the manager
        private void setMobileData(Context context, boolean state) {
                try {
                        ConnectivityManager dataManager;
                        dataManager  = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                        // getDeclaredField searches only the exact runtime class of the manager,
                        // not its superclasses. If mService is declared elsewhere,
                        // NoSuchFieldException is thrown and caught below.
                        Field serviceField = Class.forName(dataManager.getClass().getName()).getDeclaredField("mService");
                        // setAccessible lifts the private access check so the field can be read.
                        serviceField.setAccessible(true);
                        Object connectivityService = serviceField.get(dataManager);
                        // The method is looked up on the runtime class of the service object held
                        // in mService, not on ConnectivityManager itself. It must take a single
                        // primitive boolean.
                        Method dataMtd = Class.forName(connectivityService.getClass().getName())
                                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                        dataMtd.setAccessible(true);
                        // Any exception thrown inside the target method arrives wrapped in an
                        // InvocationTargetException. Every failure is only printed or logged, so
                        // the caller never learns whether data was switched.
                        dataMtd.invoke(connectivityService, state);
                }
                catch (ClassNotFoundException e) {
                        e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                        e.printStackTrace();
                }
                catch (NoSuchMethodException e) {
                        e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                        e.printStackTrace();
                }
                catch (NoSuchFieldException e) {
                        e.printStackTrace();
                }
                catch (Exception e) {
                        Log.e("exception", e + "");
                }
        }

        /**
         * Starts the given activity by explicit class and then calls this class's finish override,
         * so the screen closes with the slide-out-right transition.
         */
        private void startActivityAndFinish(Class act) {
                Intent goHome = new Intent();
                goHome.setClass(ModesActivity.this, act);
                startActivity(goHome);
                ModesActivity.this.finish();
        }

        /**
         * OK sends the user to the system screen that grants this package permission to modify
         * system settings. Cancel returns to FirstActivity and closes this screen.
         */
        public void showPermissionDialog(String title, String message, String permission, int permissionsRequestId, final String packageName) {
                try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(title).setMessage(message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                // The data URI takes the form "package:" plus the
                                                // package name. onStart passes getPackageName(),
                                                // which points the screen at this app's own entry.
                                                intent.setData(Uri.parse("package:" + packageName));
                                                startActivity(intent);
                                        }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                // Declining leaves the app without the grant, so the
                                                // user is sent back to FirstActivity instead of
                                                // staying on a screen whose presets would fail.
                                                startActivityAndFinish(FirstActivity.class);
                                                ModesActivity.super.finish();
                                        }
                                });
                        builder.create().show();
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Writes only when rotation is currently on, which is a stored value of 1. Calling it
         * again is a no-op.
         */
        public void disableAutoRotation(View view) {
                try {
                        int autoRotation = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        if(autoRotation == 1) {
                                Settings.System.putInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Changes nothing unless master sync is currently on, so repeated calls have no further
         * effect.
         */
        public void disableAutoSync(View view) {
                try {
                        if(ContentResolver.getMasterSyncAutomatically()) {
                                ContentResolver.setMasterSyncAutomatically(false);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * A null adapter on a device without Bluetooth throws inside the try and is only logged.
         */
        public void disableBluetooth(View view) {
                try {
                        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                        if(bt.isEnabled()) {
                                bt.disable();
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Location providers cannot be toggled directly here. When GPS is on, the user is taken to
         * the location source settings to turn it off, and when it is already off nothing happens.
         */
        public void disableGPS(View view) {
                try {
                        String allowedProviders = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        if (allowedProviders.contains("gps")) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                        }
                }

                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void disableMobData(View view) {
                // The reflective switch is used only below KITKAT_WATCH. On newer releases this
                // method does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        try {
                                ConnectivityManager dataManager;
                                dataManager  = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                                // Acts only when the mobile network is connected. A null
                                // NetworkInfo throws and is logged by the catch below.
                                boolean mobData = dataManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
                                if(mobData) {
                                        try {
                                                // This version looks up setMobileDataEnabled on
                                                // ConnectivityManager itself and invokes it on the
                                                // manager. setMobileData instead goes through the
                                                // mService object inside the manager.
                                                Method dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                                dataMtd.setAccessible(true);
                                                dataMtd.invoke(dataManager, false);
                                        }
                                        catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                        }
                                        catch (NoSuchMethodException e) {
                                                e.printStackTrace();
                                        }
                                        catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                        }
                                }
                        }
                        catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        }
                        catch (Exception e) {
                                Log.e("exception", "" + e);
                        }
                }
        }

        /**
         * Reads the state first and switches the radio off only when it is on, so calling it while
         * Wi-Fi is off changes nothing.
         */
        public void disableWiFi(View view) {
                try {
                        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifiMgr.getConnectionInfo();
                        boolean wifiOn = wifiMgr.isWifiEnabled();
                        if (wifiOn) {
                                wifiMgr.setWifiEnabled(false);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Any stored value other than 1, including a missing one that reads as 0, is replaced with
         * 1.
         */
        public void enableAutoRotation(View view) {
                try {
                        int autoRotation = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        if(autoRotation != 1) { // enableautoRotation
                                Settings.System.putInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void enableAutoSync(View view) {
                try {
                        if(!ContentResolver.getMasterSyncAutomatically()) {
                                ContentResolver.setMasterSyncAutomatically(true);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Requests enable only when the adapter reports it is off, and the return value of enable
         * is not checked.
         */
        public void enableBluetooth(View view) {
                try {
                        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                        if(!bt.isEnabled()) {
                                bt.enable();
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Opens the location source settings only when "gps" is absent from the allowed-provider
         * list, leaving the user to switch it on.
         */
        public void enableGPS(View view) {
                try {
                        String allowedProviders = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        if (!allowedProviders.contains("gps")) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Below KITKAT_WATCH, a disconnected mobile network is turned on through the reflective
         * setMobileData. On later releases the system data-usage screen opens instead so the user
         * can switch data there.
         */
        public void enableMobData(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                try {
                        ConnectivityManager dataManager;
                        dataManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        boolean mobData = dataManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
                        if(!mobData) {
                                setMobileData(this, true);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }
        else {
                try {
                        Intent intent = new Intent();
                        // The target is an explicit component in the system Settings app. Where
                        // that activity does not exist, startActivity throws and the exception is
                        // only logged.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }
        }

        /**
         * Requests enable only when the radio is off. The result of setWifiEnabled is not checked.
         */
        public void enableWiFi(View view) {
                try {
                        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifiMgr.getConnectionInfo();
                        boolean wifiOn = wifiMgr.isWifiEnabled();
                        if (!wifiOn) {
                                wifiMgr.setWifiEnabled(true);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Every call to this.finish(), including those from startActivityAndFinish and the exit
         * dialog, runs this slide-out-right transition. Calls to super.finish() elsewhere skip it.
         */
        @Override
        public void finish() {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                super.finish();
        }

        /**
         * Back does not pop the task stack. It explicitly opens FirstActivity and finishes this
         * screen.
         */
        @Override
        public void onBackPressed() {
                startActivityAndFinish(FirstActivity.class);
                super.finish();
        }

        // Define exitClickListener object
        DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both buttons of the exit dialog, and which
                        // tells them apart. Any other button value falls through the switch and
                        // does nothing.
                        switch (which){
                                case DialogInterface.BUTTON_POSITIVE: //Yes button clicked
                                        vibrator.vibrate(50);
                                        Toast.makeText(ModesActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                                        // Calls the overridden finish, so only this activity
                                        // closes, with the slide transition.
                                        ModesActivity.this.finish(); // Exit app
                                        break;

                                case DialogInterface.BUTTON_NEGATIVE: //No button clicked
                                        vibrator.vibrate(50);
                                        dialog.cancel(); // Remove Exit dialog box
                                        break;
                        }
                }
        };

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Reuses the menu resource of the first screen and replaces the icons of five of
                // its items. Returning true makes the menu show.
                getMenuInflater().inflate(R.menu.menu_first, menu);
                menu.findItem(R.id.action_report).setIcon(R.drawable.report_5);
                menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
                menu.findItem(R.id.menu_settings).setIcon(R.drawable.settings_icon_3);
                menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
                menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // Handle item selection
                switch (item.getItemId()) {
                        // The Up arrow behaves like the back key: it opens FirstActivity and
                        // finishes this screen.
                        case android.R.id.home:
                                vibrator.vibrate(50);
                                startActivityAndFinish(FirstActivity.class);
                                super.finish();
                                return true;

                        case R.id.action_fb:
                                vibrator.vibrate(50);
                                AppLinks.openFacebookPage(ModesActivity.this);
                                return true;

                        case R.id.action_rateapp:
                                vibrator.vibrate(50);
                                AppLinks.rateApp(ModesActivity.this);
                                return true;

                        case R.id.action_report:
                                vibrator.vibrate(50);
                                // ActivityOptions.makeCustomAnimation exists only from API 16,
                                // which the greater-than-15 test guards. Older devices start the
                                // activity without the slide animation.
                                if (Build.VERSION.SDK_INT > 15) {
                                        try {
                                                startActivity(new Intent(this, ReportActivity.class),
                                                        ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                                                // super.finish() closes this screen without the
                                                // override's slide-out, because the options bundle
                                                // already supplies the animation. If startActivity
                                                // throws, the catch logs it and this screen stays
                                                // open.
                                                super.finish();
                                        }
                                        catch(Exception e) {
                                                Log.e("exception", "" + e);
                                        }
                                }
                                else {
                                        startActivity(new Intent(this, ReportActivity.class));
                                        super.finish();
                                }
                                return true;

                        case R.id.action_whatsapp:
                                vibrator.vibrate(50);
                                AppLinks.shareOnWhatsApp(ModesActivity.this);
                                return true;

                        case R.id.menu_about:
                                vibrator.vibrate(50);
                                if (Build.VERSION.SDK_INT > 15) {
                                        try {
                                                startActivity(new Intent(this, AboutActivity.class),
                                                        ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                                                super.finish();
                                        }
                                        catch(Exception e) {
                                                Log.e("exception", "" + e);
                                        }
                                }
                                else {
                                        startActivity(new Intent(this, AboutActivity.class));
                                        super.finish();
                                }
                                return true;

                        case R.id.menu_exit:
                                vibrator.vibrate(50);

                                // Both buttons use exitClickListener, which vibrates and either
                                // finishes this screen or dismisses the dialog.
                                new android.support.v7.app.AlertDialog.Builder(ModesActivity.this)
                                        .setMessage(getString(R.string.exitSure))
                                        .setPositiveButton(getString(R.string.btnOk), exitClickListener)
                                        .setNegativeButton(getString(R.string.btnCancel), exitClickListener)
                                        .show();
                                return true;

                        case R.id.menu_language:
                                vibrator.vibrate(50);
                                if (Build.VERSION.SDK_INT > 15) {
                                        try {
                                                startActivity(new Intent(this, LocaleActivity.class),
                                                        ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                                                super.finish();
                                        }
                                        catch(Exception e) {
                                                Log.e("exception", "" + e);
                                        }
                                }
                                else {
                                        startActivity(new Intent(this, LocaleActivity.class));
                                        super.finish();
                                }
                                return true;

                        case R.id.menu_more_app:
                                vibrator.vibrate(50);
                                if (Build.VERSION.SDK_INT > 15) {
                                        try {
                                                startActivity(new Intent(this, MoreActivity.class),
                                                        ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                                                super.finish();
                                        }
                                        catch(Exception e) {
                                                Log.e("exception", "" + e);
                                        }
                                }
                                else {
                                        startActivity(new Intent(this, MoreActivity.class));
                                        super.finish();
                                }
                                return true;

                        case R.id.menu_pro:
                                vibrator.vibrate(50);
                                AppLinks.openProVersion(ModesActivity.this);
                                return true;

                        case R.id.menu_report:
                                vibrator.vibrate(50);
                                if (Build.VERSION.SDK_INT > 15) {
                                        try {
                                                startActivity(new Intent(this, ReportActivity.class),
                                                        ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                                                super.finish();
                                        }
                                        catch(Exception e) {
                                                Log.e("exception", "" + e);
                                        }
                                }
                                else {
                                        startActivity(new Intent(this, ReportActivity.class));
                                        super.finish();
                                }
                                return true;

                        case R.id.menu_settings:
                                vibrator.vibrate(50);
                                if (Build.VERSION.SDK_INT > 15) {
                                        try {
                                                startActivity(new Intent(this, OptionActivity.class),
                                                        ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                                                super.finish();
                                        }
                                        catch(Exception e) {
                                                Log.e("exception", "" + e);
                                        }
                                }
                                else {
                                        startActivity(new Intent(this, OptionActivity.class));
                                        super.finish();
                                }
                                return true;

                        default:
                                return super.onOptionsItemSelected(item);
                }
        }

        /**
         * This code is shared by the request made in onStart and the result switch below, so both
         * must keep the same value.
         */
        private final int REQUEST_CODE_ASK_PERMISSIONS = 1;
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                try {
                        switch (requestCode) {
                                case REQUEST_CODE_ASK_PERMISSIONS:
                                        // grantResults is read by the same index as permissions. A
                                        // shorter array throws ArrayIndexOutOfBoundsException,
                                        // which the outer catch logs.
                                        for (int i = 0; i < permissions.length; i++) {
                                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                                                }
                                                else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                                                }
                                        }
                                        break;

                                default:
                                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                }
                catch (Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        @Override
        protected void onStart() {
                try {
                        super.onStart();
                        // On API 23 and up, writing system settings needs a user grant, and
                        // without it the screen-timeout and rotation writes throw.
                        if (Build.VERSION.SDK_INT >= 23) {
                                // onStart runs every time the screen becomes visible, so the
                                // dialog appears again on return from the settings screen until
                                // the grant is given.
                                if (!Settings.System.canWrite(this)) {
                                        showPermissionDialog("Permission Needed", "Please click on ALLOW on Write System Settings to view the details.", Manifest.permission.WRITE_SETTINGS, REQUEST_CODE_ASK_PERMISSIONS, getPackageName());
                                }
                                // Collects every missing permission into a list so a single
                                // request can cover all of them, with the answer delivered to
                                // onRequestPermissionsResult under code 1.
                                int hasPermission = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
                                List<String> permissions = new ArrayList<String>();
                                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                                        permissions.add(Manifest.permission.WRITE_SETTINGS);
                                }
                                if (!permissions.isEmpty()) {
                                        requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                                }
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Toggles rotation: a stored 1 becomes 0, and any other value, including a missing one,
         * becomes 1. For example, a current value of 0 writes 1.
         */
        public void setAutoRotation(View view) {
                try {
                        int autoRotation = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

                        if(autoRotation == 1) { // disable autoRotation
                                Settings.System.putInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

                        }
                        else { // enableautoRotation
                                Settings.System.putInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Flips master sync to the opposite of its current state. The else-if always matches when
         * the first test fails, because autoSync is a boolean.
         */
        public void setAutoSync(View view) {
                try {
                        boolean autoSync = ContentResolver.getMasterSyncAutomatically();
                        if(!autoSync) {
                                ContentResolver.setMasterSyncAutomatically(true);
                        }
                        else if(autoSync) {
                                ContentResolver.setMasterSyncAutomatically(false);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Toggles the adapter. On a device without Bluetooth the null adapter throws, and the
         * exception is only logged.
         */
        public void setBluetooth(View view) {
                try {
                        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter(); // get bluetooth adapter
                        boolean isOn = bt.isEnabled();  // check if bluetooth is on
                        if (!isOn) {
                                bt.enable();
                        }
                        else if (isOn) {
                                bt.disable();
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Both branches open the location source settings screen, so the user toggles GPS there
         * whatever its current state.
         */
        public void setGPS(View view) {
                try {
                        String allowedProviders = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        if (!allowedProviders.contains("gps")) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                        }
                        else if (allowedProviders.contains("gps")) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Below KITKAT_WATCH this toggles data: a connected network is switched off reflectively
         * on the manager, and a disconnected one is switched on through setMobileData. Newer
         * releases open the system data-usage screen instead.
         */
        public void setMobData(View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        try {
                                ConnectivityManager dataManager;
                                dataManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                                boolean mobData = dataManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
                                if (mobData) {
                                        try {
                                                Method dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                                dataMtd.setAccessible(true);
                                                dataMtd.invoke(dataManager, false);
                                        } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                        } catch (NoSuchMethodException e) {
                                                e.printStackTrace();
                                        } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                        }
                                } else if (!mobData) {
                                        setMobileData(this, true);
                                }
                        } catch (NullPointerException npe) {
                                Log.e("exception", "" + npe);
                        } catch (Exception e) {
                                Log.e("exception", "" + e);
                        }
                }
                else {
                        try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                                startActivity(intent);
                        }
                        catch(Exception e) {
                                Log.e("exception", "" + e);
                        }
                }

        }

        public void setScreenTime10m(View view) {
                try {
                        // The timeout is in milliseconds: 10 * 60 * 1000 gives 600000, which is
                        // ten minutes.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10 * 60 * 1000);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setScreenTime15s(View view) {
                try {
                        // The value 15 * 1000 gives 15000 ms. Prolong and Sleep both use this
                        // value.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15 * 1000); // Dim after 15 secondss
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setScreenTime1m(View view) {
                try {
                        // The value 60 * 1000 gives 60000 ms, which is one minute.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60 * 1000);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setScreenTime2m(View view) {
                try {
                        // The value 2 * 60 * 1000 gives 120000 ms, which is two minutes.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 2 * 60 * 1000);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setScreenTime30m(View view) {
                try {
                        // The value 30 * 60 * 1000 gives 1800000 ms, which is thirty minutes. It
                        // still fits easily in an int.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30 * 60 * 1000);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setScreenTime30s(View view) {
                try {
                        // The value 30 * 1000 gives 30000 ms. General mode uses this value.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30 * 1000);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setSoundMute(View view) {
                try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Silent mode. When the Default restore calls this, a later vibrate or
                        // normal call in the same restore can still override it.
                        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setSoundOn(View view) {
                try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Normal ringer mode, set by Prolong and General, and applied last by the
                        // Default restore when OURINFO8 reads true.
                        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        public void setSoundVibrate(View view) {
                try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Vibrate mode. Only the Default restore calls it, when OURINFO7 reads
                        // true.
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

        /**
         * Toggles the Wi-Fi radio to the opposite of its current enabled state. The else-if always
         * matches when the first test fails.
         */
        public void setWiFi(View view) {
                try {
                        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifiMgr.getConnectionInfo();
                        boolean wifiOn = wifiMgr.isWifiEnabled();
                        if (!wifiOn) {
                                wifiMgr.setWifiEnabled(true);
                        } else if (wifiOn) {
                                wifiMgr.setWifiEnabled(false);
                        }
                }
                catch(Exception e) {
                        Log.e("exception", "" + e);
                }
        }

}

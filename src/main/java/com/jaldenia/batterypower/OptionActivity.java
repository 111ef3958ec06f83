/*
 * Presents a settings screen of icon toggles for airplane mode, Bluetooth, Wi‑Fi, GPS, mobile
 * data, auto sync, auto rotation, ringer mode, screen timeout and brightness, plus an options
 * menu, a banner ad and interstitial ads. onCreate reads each current state once, shows the
 * matching icon from a group of stacked ImageViews, and wires each icon's click to a set… method
 * that changes the setting or opens the system screen for it, then swaps icon visibility. onStart
 * runs after onCreate and on every return to the screen: on API 23+ it asks for write-settings
 * access, then redraws the airplane, GPS and mobile data icons. Most methods catch and log
 * exceptions instead of rethrowing, so a failed step leaves the affected icons as they were.
 */
package com.jaldenia.batterypower;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OptionActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Shared by loadMoreAppsAd and loadLanguageAd, each of which replaces it with a new instance.
     * showInterstitialAd reads whichever instance was assigned last.
     */
    InterstitialAd interstitialAd;
    /**
     * Assigned in onCreate and used by most click handlers, menu actions and dialog buttons for a
     * 50 ms buzz, so those handlers rely on onCreate having reached that assignment.
     */
    Vibrator vibrator;
    /**
     * Screen-off timeout in milliseconds, read once in onCreate. The setScreenTime… methods write
     * the system setting directly and do not update this field.
     */
    int screenOffTimeout = 0;

    /**
     * window and contentResolver are filled by showBrightnessDialog and read later by its seek bar
     * listener, after that method has returned.
     */
    private Window window;
    private ContentResolver contentResolver;
    /**
     * Brightness on the 0–255 scale passed to Settings.System.SCREEN_BRIGHTNESS. It starts at 0,
     * and if the system value cannot be read it keeps whatever it held before.
     */
    private int brightness;
    /**
     * Each toggle is a group of ImageViews stacked in the layout. Code shows one member of a group
     * and hides the others whenever it reads or changes the matching setting. The six screen-time
     * views and the three sound views work the same way. imageBrightness opens a dialog, and the
     * status pair only swap with each other.
     */
    private ImageView
            imageAirOn, imageAirOff, //this is for airplane mode
            imageStatusOn, imageStatusOff,
            imageBrightness,
            imageBluetoothOn, imageBluetoothOff, //this is for bluetooth
            imageWiFiOn, imageWiFiOff, //this is for wifi
            imageGPSOn, imageGPSOff, //this is for gps
            imageMobDataOn, imageMobDataOff,//this is for mobile data
            imageAutoSyncOn, imageAutoSyncOff,//this is for auto sync
            imageAutoRotationOn, imageAutoRotationOff,//this is for auto rotation
            imageSoundOn,       //this is for sound
            imageMute,
            imageVibrate,
            imageScreenTime15s,//this is for screen time
            imageScreenTime30s,
            imageScreenTime1m,
            imageScreenTime2m,
            imageScreenTime10m,
            imageScreenTime30m;

    /**
     * Shared by both buttons of the exit dialog built in onOptionsItemSelected, which tells them
     * apart by the button constant passed as choice.
     */
    DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int choice) {

            switch (choice) {

                case DialogInterface.BUTTON_POSITIVE:

                    vibrator.vibrate(50);
                    Toast.makeText(OptionActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                    // Calls this class's finish override, so the slide-out transition is applied.
                    OptionActivity.this.finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    vibrator.vibrate(50);
                    // Cancelling only closes the dialog; the activity stays open.
                    dialog.cancel();
                    break;

            }

        }

    };

    /**
     * @param context - Get the context of the calling Activity
     *                This function will enable or disable the mobile data connection
     */
    private void setMobileDataState(Context context, boolean enabled) {

        // Uses reflection to get the object stored in the ConnectivityManager's field named
        // mService, then calls that object's setMobileDataEnabled(boolean). Both names are looked
        // up at run time. If either lookup or the call fails, a catch below logs it and the method
        // returns with no sign of failure to the caller.
        try {

            ConnectivityManager dataManager;
            dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Class.forName on the runtime class name gives the concrete ConnectivityManager
            // class. getDeclaredField looks only at that class's own fields, not its
            // superclasses'.
            Field serviceField = Class.forName(dataManager.getClass().getName()).getDeclaredField("mService");
            // Lets the get call below read the field even if it is not public. Without it, get can
            // throw IllegalAccessException.
            serviceField.setAccessible(true);
            Object connectivityService = serviceField.get(dataManager);
            Method dataMtd;
            // Looked up on the class of the service object, not on ConnectivityManager.
            // Boolean.TYPE selects the primitive boolean parameter, which Boolean.class would not
            // match.
            dataMtd = Class.forName(connectivityService.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            dataMtd.setAccessible(true);
            // enabled is autoboxed as the single argument. An exception thrown inside the target
            // method arrives wrapped in InvocationTargetException.
            dataMtd.invoke(connectivityService, enabled);

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        } catch (InvocationTargetException e) {

            e.printStackTrace();

        } catch (NoSuchMethodException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        }catch (SecurityException | NullPointerException e) {

            // None of these catches rethrows. setMobData therefore goes on to switch its icons
            // whether or not the reflective call worked.
            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Starts the given activity with an explicit intent and then calls this class's finish
     * override, so the slide-out transition is applied to the departure.
     */
    private void openActivityAndFinish(Class _class) {

        Intent intent = new Intent();
        intent.setClass(OptionActivity.this, _class);
        startActivity(intent);
        finish();

    }

    /**
     * isNotificationPolicyAccessGranted exists on NotificationManager from API 23, hence the
     * annotation. Its only caller reaches it under a check for API 24 (N) or higher.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isNotificationPolicyGranted() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.isNotificationPolicyAccessGranted();
    }

    /**
     * From API 24 (N), when Do Not Disturb access is missing, this shows a hint and opens the
     * system screen where that access is granted. It does not wait for the user, so the caller's
     * setRingerMode runs right after, still without access.
     */
    private void requestDndAccess() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isNotificationPolicyGranted()) {

                    Toast.makeText(OptionActivity.this, "Please enable \"Do Not Disturb access\" for this app", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    // Leaves the method early. A device below N, or one that already has access,
                    // simply falls through.
                    return;
                }
            }
        }catch (Exception e) {
            Log.e("exception", "" + e);
        }

    }

    /**
     * Builds a two-button dialog. OK opens the screen where the user lets this package modify
     * system settings. Cancel leaves for FirstActivity. onStart calls it on each start while
     * Settings.System.canWrite is false, so the dialog comes back after every return from that
     * screen until access is granted.
     */
    public void showPermissionDialog(String title, String message, final String permission, final int permissionCode, final String packageName) {

        try {

            AlertDialog.Builder permissionDialog = new AlertDialog.Builder(this);
            permissionDialog
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The data URI has the form package:<packageName>, which targets the
                            // settings screen for this one app rather than the full list.
                            intent.setData(Uri.parse("package:" + packageName));
                            startActivity(intent);

                        }

                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Declining the permission returns the user to FirstActivity and
                            // closes this screen, because the toggles here depend on writing
                            // system settings.
                            openActivityAndFinish(FirstActivity.class);
                            OptionActivity.super.finish();

                        }

                    });
            permissionDialog.create().show();

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Sets the slide-right exit transition and then finishes. Calls written as super.finish()
     * elsewhere bypass this override and do not get this transition.
     */
    public void finish() {

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        super.finish();

    }

    /**
     * Shows a dialog with a SeekBar set to the current system brightness. Dragging stores a value
     * of at least 20 in the brightness field. Releasing writes that value to the system setting
     * and to this window's own brightness. OK only closes the dialog.
     */
    public void showBrightnessDialog() {

        try {

            final AlertDialog.Builder brightnessDialog = new AlertDialog.Builder(this);
            SeekBar seek = new SeekBar(this);
            // The 0–255 range matches the SCREEN_BRIGHTNESS scale, and the release handler divides
            // by 255 to get the window's 0–1 scale.
            seek.setMax(255);
            // Each arrow-key press moves the bar by one brightness step.
            seek.setKeyProgressIncrement(1);
            // Kept in fields so the listener created below can use them once the user drags, long
            // after this method has returned.
            window = this.getWindow();
            contentResolver = getContentResolver();

            brightnessDialog.setIcon(R.drawable.brightness_logo_1);
            brightnessDialog.setTitle(getString(R.string.brightness));
            brightnessDialog.setView(seek);

            try {
                // Fills the field read by setProgress below. A SettingNotFoundException is only
                // logged, and the earlier field value is used instead.
                brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);//read system brightness
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }

            // Places the thumb at the current brightness, so opening the dialog alone changes
            // nothing.
            seek.setProgress(brightness);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //set system brightness
                    try {

                        // Runs only when a touch drag ends, writing the value last stored by
                        // onProgressChanged, so positions passed during the drag never reach the
                        // system setting. Without write-settings access this throws
                        // SecurityException. The catch below logs it, and the window brightness is
                        // then also left unchanged.
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                        WindowManager.LayoutParams layoutparams = window.getAttributes();
                        // Converts to the window's 0–1 scale. For example, brightness 128 gives
                        // 128/255 ≈ 0.502. The float cast avoids integer division, which would
                        // give 0 for every value below 255.
                        layoutparams.screenBrightness = brightness / (float) 255;
                        // The changed LayoutParams take effect on the window only once they are
                        // passed back through setAttributes.
                        window.setAttributes(layoutparams);

                    }catch (SecurityException | NullPointerException e) {

                        Log.e("exception","" + e);

                    } catch (RuntimeException e) {

                        Log.e("exception","" + e);

                    } catch (Exception e) {

                        Log.e("exception","" + e);

                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Sets a floor: any position from 0 to 20 stores 20. For example, progress 5
                    // gives brightness 20 and a window level of 20/255 ≈ 0.078, while progress 200
                    // stores 200 (≈ 0.784). The bar itself still shows the lower position.
                    if (progress <= 20) {

                        brightnessDialog.setIcon(R.drawable.flag_rupe4);
                        brightness = 20;

                    } else {

                        brightness = progress;

                    }

                }

            });

            brightnessDialog.setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    // OK keeps the brightness already applied on release; there is no separate
                    // confirm step.
                    vibrator.vibrate(50);
                    dialog.dismiss();

                }

            });

            brightnessDialog.create();
            brightnessDialog.show();

        }catch (ActivityNotFoundException | SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Method returns true if mobile data is enabled on the actual device.
     *
     * @return boolean indication of if mobile is enabled.
     */
    public boolean isMobileDataEnabled() {

        // Starts false and stays false whenever the lookup or the call fails, so any failure reads
        // as mobile data disabled.
        boolean mobileDataEnabled = false; // Assume disabled

        try {

            TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod searches only the runtime TelephonyManager class's own methods by
            // name with no parameters. It throws NoSuchMethodException when there is no match, and
            // the catch below turns that into a false result.
            Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");

            if (null != getMobileDataEnabledMethod) {
                // invoke returns Object. The cast and unboxing expect the method to return a
                // boolean.
                mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
            }

        }catch (Exception e) {

            Log.i("Error getting mobile: ",e+"");

        }

        return mobileDataEnabled;

    }

    /**
     * Creates a fresh interstitial for the more-apps ad unit, replacing any earlier one in
     * interstitialAd. It then starts loading and shows the ad from onAdLoaded once it arrives. The
     * menu handler that calls this moves to another activity without waiting for the ad.
     */
    public void loadMoreAppsAd() {

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_more));//ad id

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitialAd();

            }

        });

    }

    /**
     * Replaces the default back behaviour: it starts FirstActivity instead of returning to
     * whatever lies below on the back stack, then finishes. super.onBackPressed is never called.
     */
    public void onBackPressed() {

        openActivityAndFinish(FirstActivity.class);
        super.finish();

    }

    /**
     * Inflates the layout, sets up the action bar and banner ad, and binds every icon. It then
     * reads each device setting once to choose which icon of each group to show, and finally
     * attaches the click listeners that call the set… methods.
     */
    protected void onCreate(Bundle savedInstanceState) {

        // One outer try guards the whole setup. Each state check below also has its own try, so a
        // failure in one check, such as a missing Bluetooth adapter, leaves only that group at its
        // layout defaults and the later checks still run.
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_option);

            // getSupportActionBar returns null when the theme provides no action bar. The
            // resulting NullPointerException goes to the outer catch, which skips everything after
            // it, including all click listeners.
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.back_w);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.action_settings));
            // parseColor reads the string as a #RRGGBB hex colour.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07509C")));

            AdView adView = (AdView) findViewById(R.id.adView);
            // The banner loads on its own; nothing here waits for it or checks the result.
            adView.loadAd(new AdRequest.Builder().build());

            // Must come before any click listener can fire, since every handler that buzzes uses
            // this field.
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            imageAirOn = (ImageView) findViewById(R.id.imageAirOn); //This is for the airplane mode
            imageAirOff = (ImageView) findViewById(R.id.imageAirOff);
            imageStatusOn = (ImageView) findViewById(R.id.imageStatusOn);
            imageStatusOff = (ImageView) findViewById(R.id.imageStatusOff);
            imageBrightness = (ImageView) findViewById(R.id.imageBrightness); //this is for brightness
            imageBluetoothOn = (ImageView) findViewById(R.id.imageBluetoothOn);//this is for bluetooth
            imageBluetoothOff = (ImageView) findViewById(R.id.imageBluetoothOff);
            imageWiFiOn = (ImageView) findViewById(R.id.imageWiFiOn);//this is for wifi
            imageWiFiOff = (ImageView) findViewById(R.id.imageWiFiOff);
            imageGPSOn = (ImageView) findViewById(R.id.imageGPSOn);
            imageGPSOff = (ImageView) findViewById(R.id.imageGPSOff);
            imageMobDataOn = (ImageView) findViewById(R.id.imageMobDataOn);
            imageMobDataOff = (ImageView) findViewById(R.id.imageMobDataOff);
            imageAutoSyncOn = (ImageView) findViewById(R.id.imageAutoSyncOn);
            imageAutoSyncOff = (ImageView) findViewById(R.id.imageAutoSyncOff);
            imageAutoRotationOn = (ImageView) findViewById(R.id.imageAutoRotationOn);
            imageAutoRotationOff = (ImageView) findViewById(R.id.imageAutoRotationOff);
            imageSoundOn = (ImageView) findViewById(R.id.imageSound);
            imageMute = (ImageView) findViewById(R.id.imageMute);
            imageVibrate = (ImageView) findViewById(R.id.imageVibrate);
            imageScreenTime15s = (ImageView) findViewById(R.id.sec15);
            imageScreenTime30s = (ImageView) findViewById(R.id.sec30);
            imageScreenTime1m = (ImageView) findViewById(R.id.min1);
            imageScreenTime2m = (ImageView) findViewById(R.id.min2);
            imageScreenTime10m = (ImageView) findViewById(R.id.min10);
            imageScreenTime30m = (ImageView) findViewById(R.id.min30);
            //Airplane mode
            boolean airPlaneMode = false;

            // The status pair starts with its on icon hidden. Its two listeners only swap the
            // icons and do not read or write any system setting.
            imageStatusOn.setVisibility(View.INVISIBLE);

            //Checking if airplane mode enabled
            try {

                // Read with a default of 0, so a missing value counts as off and only the value 1
                // counts as on.
                airPlaneMode = android.provider.Settings.System.getInt(getContentResolver(),
                        android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                Log.i("Airplane Mode: ", airPlaneMode+"");

                if (!airPlaneMode) {

                    imageAirOn.setVisibility(View.INVISIBLE);
                    imageAirOff.setVisibility(View.VISIBLE);
                    imageAirOff.setImageResource(R.drawable.air33off2);

                } else if(airPlaneMode) {

                    imageAirOn.setVisibility(View.VISIBLE);
                    imageAirOff.setVisibility(View.INVISIBLE);
                    imageAirOn.setImageResource(R.drawable.air33on);

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //Bluetooth Check

            boolean bluetoothEnabled = false;

            try {

                // getDefaultAdapter returns null on devices without Bluetooth. isEnabled then
                // throws NullPointerException, which the catch logs, and both icons keep their
                // layout visibility.
                BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothEnabled = bAdapter.isEnabled();

                if (!bluetoothEnabled) {

                    imageBluetoothOn.setVisibility(View.INVISIBLE);
                    imageBluetoothOff.setVisibility(View.VISIBLE);
                    imageBluetoothOff.setImageResource(R.drawable.switch_off6);

                } else if(bluetoothEnabled) {

                    imageBluetoothOff.setVisibility(View.INVISIBLE);
                    imageBluetoothOn.setVisibility(View.VISIBLE);
                    imageBluetoothOn.setImageResource(R.drawable.switch_on6);

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //WiFi check

            boolean wifiEnabled = false;

            try {

                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

                // Reports whether the Wi‑Fi radio is switched on, not whether a network is
                // connected.
                wifiEnabled = wifiManager.isWifiEnabled();

                if (!wifiEnabled) {

                    imageWiFiOn.setVisibility(View.INVISIBLE);
                    imageWiFiOff.setVisibility(View.VISIBLE);
                    imageWiFiOff.setImageResource(R.drawable.switch_off6);

                } else if(wifiEnabled) {

                    imageWiFiOff.setVisibility(View.INVISIBLE);
                    imageWiFiOn.setVisibility(View.VISIBLE);
                    imageWiFiOn.setImageResource(R.drawable.switch_on6);

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //GPS check

            boolean gpsEnabled = false;

            try {

                // The setting holds a comma-separated provider list such as gps,network. contains
                // tests for the GPS_PROVIDER name. A null string makes contains throw; the catch
                // logs it and the GPS icons stay at their layout defaults.
                String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                gpsEnabled = locationProviders.contains(LocationManager.GPS_PROVIDER);

                if (!gpsEnabled) {

                    imageGPSOn.setVisibility(View.INVISIBLE);
                    imageGPSOff.setVisibility(View.VISIBLE);
                    imageGPSOff.setImageResource(R.drawable.gps_9);

                } else if(gpsEnabled)  {

                    imageGPSOff.setVisibility(View.INVISIBLE);
                    imageGPSOn.setVisibility(View.VISIBLE);
                    imageGPSOn.setImageResource(R.drawable.gps_14);

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //Check mobile data status
            boolean mobileDataEnabled = false;

            try {

                ConnectivityManager dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Mobile data counts as on only when the mobile network is CONNECTED right now, so
                // data that is enabled but has no connection shows as off. getNetworkInfo can
                // return null, and the resulting exception is caught. onStart runs after onCreate
                // and redraws these icons using isMobileDataEnabled, which replaces this result.
                mobileDataEnabled = dataManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;

                if (!mobileDataEnabled) {

                    imageMobDataOn.setVisibility(View.INVISIBLE);
                    imageMobDataOff.setVisibility(View.VISIBLE);
                    imageMobDataOff.setImageResource(R.drawable.switch_off6);

                } else if(mobileDataEnabled) {

                    imageMobDataOff.setVisibility(View.INVISIBLE);
                    imageMobDataOn.setVisibility(View.VISIBLE);
                    imageMobDataOn.setImageResource(R.drawable.switch_on6);

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //Check Auto sync method
            boolean autoSyncEnabled = false;

            try {

                // Reads the global auto-sync flag shared by all accounts through a static
                // ContentResolver call, so no resolver instance is needed.
                autoSyncEnabled = ContentResolver.getMasterSyncAutomatically();

                if (!autoSyncEnabled) {

                    imageAutoSyncOn.setVisibility(View.INVISIBLE);
                    imageAutoSyncOff.setVisibility(View.VISIBLE);
                    imageAutoSyncOff.setImageResource(R.drawable.switch_off6);

                } else if(autoSyncEnabled) {

                    imageAutoSyncOff.setVisibility(View.INVISIBLE);
                    imageAutoSyncOn.setVisibility(View.VISIBLE);
                    imageAutoSyncOn.setImageResource(R.drawable.switch_on6);

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //Check auto rotation method
            try {

                // 1 means rotation follows the accelerometer. A missing value defaults to 0 and
                // shows the off icon.
                if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

                    imageAutoRotationOff.setVisibility(View.INVISIBLE);
                    imageAutoRotationOn.setVisibility(View.VISIBLE);
                    imageAutoRotationOn.setImageResource(R.drawable.switch_on6);

                } else {

                    imageAutoRotationOn.setVisibility(View.INVISIBLE);
                    imageAutoRotationOff.setVisibility(View.VISIBLE);
                    imageAutoRotationOff.setImageResource(R.drawable.switch_off6);

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //Check sound method

            try {

                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int ringermode = audio.getRingerMode();

                // Each of the three ringer modes shows one of the three sound icons. Any other
                // value matches no case, and the icons keep their layout visibility.
                switch (ringermode) {

                    case AudioManager.RINGER_MODE_NORMAL:

                        imageVibrate.setVisibility(View.INVISIBLE);
                        imageMute.setVisibility(View.INVISIBLE);
                        imageSoundOn.setVisibility(View.VISIBLE);
                        imageSoundOn.setImageResource(R.drawable.sound_on2);

                        break;

                    case AudioManager.RINGER_MODE_VIBRATE:

                        imageSoundOn.setVisibility(View.INVISIBLE);
                        imageMute.setVisibility(View.INVISIBLE);
                        imageVibrate.setVisibility(View.VISIBLE);
                        imageVibrate.setImageResource(R.drawable.sound_vibrate1);

                        break;

                    case AudioManager.RINGER_MODE_SILENT:

                        imageSoundOn.setVisibility(View.INVISIBLE);
                        imageVibrate.setVisibility(View.INVISIBLE);
                        imageMute.setVisibility(View.VISIBLE);
                        imageMute.setImageResource(R.drawable.sound_mute1);

                        break;

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            //Check screen timeout function
            try {

                // Timeout in milliseconds, with 300000 used when the setting is missing. Each case
                // below matches one of the six exact values that the setScreenTime… methods write.
                screenOffTimeout = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 300000);

                switch (screenOffTimeout) {

                    case 15000:

                        imageScreenTime30s.setVisibility(View.INVISIBLE);
                        imageScreenTime1m.setVisibility(View.INVISIBLE);
                        imageScreenTime2m.setVisibility(View.INVISIBLE);
                        imageScreenTime10m.setVisibility(View.INVISIBLE);
                        imageScreenTime30m.setVisibility(View.INVISIBLE);
                        imageScreenTime15s.setVisibility(View.VISIBLE);
                        imageScreenTime15s.setImageResource(R.drawable.ss15);

                        break;

                    case 30000:

                        imageScreenTime15s.setVisibility(View.INVISIBLE);
                        imageScreenTime1m.setVisibility(View.INVISIBLE);
                        imageScreenTime2m.setVisibility(View.INVISIBLE);
                        imageScreenTime10m.setVisibility(View.INVISIBLE);
                        imageScreenTime30m.setVisibility(View.INVISIBLE);
                        imageScreenTime30s.setVisibility(View.VISIBLE);
                        imageScreenTime30s.setImageResource(R.drawable.ss30);

                        break;

                    case 60000:

                        imageScreenTime15s.setVisibility(View.INVISIBLE);
                        imageScreenTime30s.setVisibility(View.INVISIBLE);
                        imageScreenTime2m.setVisibility(View.INVISIBLE);
                        imageScreenTime10m.setVisibility(View.INVISIBLE);
                        imageScreenTime30m.setVisibility(View.INVISIBLE);
                        imageScreenTime1m.setVisibility(View.VISIBLE);
                        imageScreenTime1m.setImageResource(R.drawable.mm1);

                        break;

                    case 120000:

                        imageScreenTime15s.setVisibility(View.INVISIBLE);
                        imageScreenTime30s.setVisibility(View.INVISIBLE);
                        imageScreenTime1m.setVisibility(View.INVISIBLE);
                        imageScreenTime10m.setVisibility(View.INVISIBLE);
                        imageScreenTime30m.setVisibility(View.INVISIBLE);
                        imageScreenTime2m.setVisibility(View.VISIBLE);
                        imageScreenTime2m.setImageResource(R.drawable.mm2);

                        break;

                    case 600000:

                        imageScreenTime15s.setVisibility(View.INVISIBLE);
                        imageScreenTime30s.setVisibility(View.INVISIBLE);
                        imageScreenTime1m.setVisibility(View.INVISIBLE);
                        imageScreenTime2m.setVisibility(View.INVISIBLE);
                        imageScreenTime30m.setVisibility(View.INVISIBLE);
                        imageScreenTime10m.setVisibility(View.VISIBLE);
                        imageScreenTime10m.setImageResource(R.drawable.mm10);

                        break;

                    case 1800000:

                        imageScreenTime15s.setVisibility(View.INVISIBLE);
                        imageScreenTime30s.setVisibility(View.INVISIBLE);
                        imageScreenTime1m.setVisibility(View.INVISIBLE);
                        imageScreenTime2m.setVisibility(View.INVISIBLE);
                        imageScreenTime10m.setVisibility(View.INVISIBLE);
                        imageScreenTime30m.setVisibility(View.VISIBLE);
                        imageScreenTime30m.setImageResource(R.drawable.mm30);

                        break;

                    // Any other value, including the 300000 fallback, has no icon here. The screen
                    // therefore shows the 15 s icon and rewrites the system timeout to 15000 ms.
                    // For example, a device set to 5 minutes is changed to 15 seconds just by
                    // opening this screen.
                    default:

                        imageScreenTime30s.setVisibility(View.INVISIBLE);
                        imageScreenTime1m.setVisibility(View.INVISIBLE);
                        imageScreenTime2m.setVisibility(View.INVISIBLE);
                        imageScreenTime10m.setVisibility(View.INVISIBLE);
                        imageScreenTime30m.setVisibility(View.INVISIBLE);
                        imageScreenTime15s.setVisibility(View.VISIBLE);
                        imageScreenTime15s.setImageResource(R.drawable.ss15);

                        // Without write-settings access this throws SecurityException after the
                        // icon has already switched. The toast is then skipped, and the catch
                        // below logs the error.
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                        Toast.makeText(OptionActivity.this, "Screen Timeout: 15 sec", Toast.LENGTH_SHORT).show();

                        break;

                }

            }catch (SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

            // Both airplane icons call the same method. setAirMode decides the direction by
            // reading the setting again, not by which icon was tapped. The Bluetooth, Wi‑Fi, GPS,
            // mobile data, auto sync and rotation pairs below follow the same pattern.
            imageAirOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setAirMode(v);

                }

            });

            imageAirOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setAirMode(v);

                }

            });

            imageBrightness.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    // Opens the brightness dialog each time it is tapped, building a new SeekBar
                    // and listener on every call.
                    showBrightnessDialog();

                }

            });

            imageStatusOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    // Only swaps the two status icons; no setting is read or written.
                    imageStatusOff.setVisibility(View.INVISIBLE);
                    imageStatusOn.setVisibility(View.VISIBLE);
                    imageStatusOn.setImageResource(R.drawable.switch_on6);

                }

            });

            imageStatusOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    imageStatusOn.setVisibility(View.INVISIBLE);
                    imageStatusOff.setVisibility(View.VISIBLE);
                    imageStatusOff.setImageResource(R.drawable.switch_off6);

                }

            });

            imageBluetoothOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setBluetooth(v);

                }

            });

            imageBluetoothOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setBluetooth(v);

                }

            });

            imageWiFiOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setWiFi(v);

                }

            });

            imageWiFiOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setWiFi(v);

                }

            });

            imageGPSOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setGPS(v);

                }

            });

            imageGPSOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setGPS(v);

                }

            });

            imageMobDataOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setMobData(v);

                }

            });

            imageMobDataOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setMobData(v);

                }

            });

            imageAutoSyncOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setAutoSync(v);

                }

            });

            imageAutoSyncOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setAutoSync(v);

                }

            });

            imageAutoRotationOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setAutoRotation(v);

                }

            });

            imageAutoRotationOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setAutoRotation(v);
                }

            });

            // The three sound icons form a cycle: tapping sound-on sets vibrate, tapping vibrate
            // sets mute, and tapping mute sets sound-on. This handler alone gives no buzz.
            imageSoundOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    setSoundVibrate(v);
                }

            });

            imageVibrate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    // Despite the icon's name, this tap moves the ringer on to silent.
                    setSoundMute(v);

                }

            });

            imageMute.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setSoundOn(v);

                }

            });

            // Tapping the screen-time icon that is shown moves to the next value: 15 s → 30 s → 1
            // min → 2 min → 10 min → 30 min → back to 15 s. Each set method shows the icon for the
            // value it wrote.
            imageScreenTime15s.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setScreenTime30s(v);

                }

            });

            imageScreenTime30s.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setScreenTime1m(v);

                }

            });

            imageScreenTime1m.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setScreenTime2m(v);

                }

            });

            imageScreenTime2m.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setScreenTime10m(v);

                }

            });

            imageScreenTime10m.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    setScreenTime30m(v);

                }

            });

            imageScreenTime30m.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    vibrator.vibrate(50);
                    // Wraps the cycle from the longest timeout back to the shortest.
                    setScreenTime15s(v);

                }

            });

        }catch (NullPointerException | IllegalStateException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        } catch (Throwable e) {

            // The Throwable catch also covers Errors. In any of these catches, setup stops at the
            // point of failure and only the listeners already attached stay active.
            Log.e("exception","" + e);
            e.printStackTrace();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu and then sets four items' icons in code. Returning true lets the menu
        // be shown.
        getMenuInflater().inflate(R.menu.menu_option, menu);

        menu.findItem(R.id.action_report).setIcon(R.drawable.report_5);
        menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
        menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
        menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);
        return true;

    }

    /**
     * Handles each menu item. Navigation items start another activity, often with a slide-in-left
     * animation, and then close this one through super.finish, which skips the finish override's
     * transition. Other items delegate to AppLinks helpers or show the exit dialog. Unknown ids go
     * to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow behaves like back: it goes to FirstActivity and finishes this screen.
            case android.R.id.home:

                vibrator.vibrate(50);
                openActivityAndFinish(FirstActivity.class);
                super.finish();
                return true;

            case R.id.action_rateapp:

                vibrator.vibrate(50);
                AppLinks.rateApp(OptionActivity.this);
                return true;

            case R.id.menu_exit:

                vibrator.vibrate(50);
                AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
                // Both buttons use exitDialogListener, which tells them apart by the button
                // constant it receives.
                builder.setMessage(getString(R.string.exitSure))
                        .setPositiveButton(getString(R.string.btnOk), exitDialogListener)
                        .setNegativeButton(getString(R.string.btnCancel), exitDialogListener)
                        .show();
                return true;

            case R.id.menu_about:

                vibrator.vibrate(50);

                // ActivityOptions.makeCustomAnimation exists from API 16, hence SDK_INT > 15.
                // Older devices start the activity without the custom transition.
                if (Build.VERSION.SDK_INT > 15) {

                    try {

                        Intent intent = new Intent(this, AboutActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(OptionActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(intent, bndlanimation);
                        // super.finish bypasses this class's finish override, so only the incoming
                        // animation from the options bundle is used.
                        super.finish();

                    } catch (Exception e) {

                        Log.e("exception","" + e);

                    }

                } else {

                    startActivity(new Intent(OptionActivity.this, AboutActivity.class));
                    super.finish();

                }

                return true;

            case R.id.menu_report:

                vibrator.vibrate(50);

                // Same steps as the About item, opening ReportActivity instead.
                if (Build.VERSION.SDK_INT > 15) {

                    try {

                        Intent i = new Intent(this, ReportActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(OptionActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(i, bndlanimation);
                        super.finish();

                    } catch (Exception e) {

                        Log.e("exception","" + e);

                    }

                } else {

                    startActivity(new Intent(OptionActivity.this, ReportActivity.class));
                    super.finish();

                }

                return true;

            // Runs exactly the same steps as menu_report; this is the item whose report icon is
            // set in onCreateOptionsMenu.
            case R.id.action_report:

                vibrator.vibrate(50);

                if (Build.VERSION.SDK_INT > 15) {

                    try {

                        Intent i = new Intent(this, ReportActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(OptionActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(i, bndlanimation);
                        super.finish();

                    } catch (Exception e) {

                        Log.e("exception","" + e);

                    }

                } else {

                    startActivity(new Intent(OptionActivity.this, ReportActivity.class));
                    super.finish();

                }

                return true;

            case R.id.action_fb:

                vibrator.vibrate(50);

                // A missing Facebook page handler or other failure is logged, and the item still
                // counts as handled.
                try {

                    AppLinks.openFacebookPage(OptionActivity.this);

                } catch (ActivityNotFoundException e) {

                    Log.e("exception","" + e);

                } catch (Exception e) {

                    Log.e("exception","" + e);

                }

                return true;

            case R.id.menu_more_app:

                vibrator.vibrate(50);
                // Starts loading an interstitial created with this activity, then leaves at once.
                // The ad is shown only if onAdLoaded fires later.
                loadMoreAppsAd();

                if (Build.VERSION.SDK_INT > 15) {

                    try {

                        Intent intent = new Intent(this, MoreActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(OptionActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(intent, bndlanimation);
                        super.finish();

                    } catch (Exception e) {

                        Log.e("exception","" + e);

                    }

                } else {

                    startActivity(new Intent(OptionActivity.this, MoreActivity.class));
                    super.finish();

                }

                return true;

            case R.id.action_whatsapp:

                vibrator.vibrate(50);
                AppLinks.shareOnWhatsApp(OptionActivity.this);
                return true;

            case R.id.menu_pro:

                vibrator.vibrate(50);
                AppLinks.openProVersion(OptionActivity.this);
                return true;

            case R.id.menu_language:

                vibrator.vibrate(50);
                // Same pattern as the more-apps item, but with the ad unit used by loadLanguageAd.
                loadLanguageAd();

                if (Build.VERSION.SDK_INT > 15) {

                    try {

                        Intent intent = new Intent(this, LocaleActivity.class);
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(OptionActivity.this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        startActivity(intent, bndlanimation);
                        super.finish();

                    } catch (Exception e) {

                        Log.e("exception","" + e);

                    }

                } else {

                    startActivity(new Intent(OptionActivity.this, LocaleActivity.class));
                    super.finish();

                }

                return true;

            default:

                // Ids not listed here, including the system ones, get the default handling.
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Request code 1 is the one onStart uses when it asks for WRITE_SETTINGS. Each result is only
     * printed, one line per permission, and nothing on screen changes. grantResults is read at the
     * same index as permissions, so the two arrays are paired one to one.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        try {

            switch (requestCode) {

                case 1: {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        }
                    }
                    break;
                }
                default: {
                    // Any other request code is passed up so the superclass, or fragments it
                    // dispatches to, can handle it.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }

            }

        } catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Runs after onCreate and again each time the screen becomes visible, for example on return
     * from a settings screen it opened. It asks for write-settings access when needed and then
     * redraws only the airplane, GPS and mobile data icons. The other groups keep the state shown
     * by onCreate or by the last click.
     */
    protected void onStart() {

        try {

            super.onStart();

            boolean airPlaneMode = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;

            // API 23 introduced the separate grant for modifying system settings, which the
            // Settings.System writes in this class depend on.
            if (Build.VERSION.SDK_INT >= 23) {

                boolean canWrite = android.provider.Settings.System.canWrite(OptionActivity.this);

                if (!canWrite) {

                    // Shown on each start while the grant is missing, including each return from
                    // the settings screen its OK button opens.
                    showPermissionDialog("Permission Needed", "Please click on ALLOW on Write System Settings to view the details.", Manifest.permission.WRITE_SETTINGS, 1, getPackageName());

                }

                // WRITE_SETTINGS is also put through the runtime permission check. When it is not
                // granted, it is requested with code 1, and onRequestPermissionsResult prints the
                // outcome.
                int writeSettingsPermission = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
                int requestWriteSettingsCode = 1;

                List<String> requestPermission = new ArrayList<String>();

                if (writeSettingsPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermission.add(Manifest.permission.WRITE_SETTINGS);
                }

                // The list holds at most one entry, so an empty list means WRITE_SETTINGS was
                // already granted and no request is made.
                if (!requestPermission.isEmpty()) {
                    requestPermissions(requestPermission.toArray(new String[requestPermission.size()]), requestWriteSettingsCode);
                }

            }

            // Redraws the airplane icon on each start, so a change the user made in the screen
            // opened by setAirMode shows up on return.
            if (!airPlaneMode) {

                imageAirOn.setVisibility(View.INVISIBLE);
                imageAirOff.setVisibility(View.VISIBLE);
                imageAirOff.setImageResource(R.drawable.air33off2);

            } else if(airPlaneMode) {

                imageAirOn.setVisibility(View.VISIBLE);
                imageAirOff.setVisibility(View.INVISIBLE);
                imageAirOn.setImageResource(R.drawable.air33on);

            }

            //GPS check

            boolean gpsEnabled;

            // Same GPS check as in onCreate, but without its own try. A null provider string jumps
            // straight to the catch, which also skips the mobile data redraw that follows.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            gpsEnabled = locationProviders.contains(LocationManager.GPS_PROVIDER);

            if(!gpsEnabled) {

                imageGPSOn.setVisibility(View.INVISIBLE);
                imageGPSOff.setVisibility(View.VISIBLE);
                imageGPSOff.setImageResource(R.drawable.gps_9);

            } else if(gpsEnabled) {

                imageGPSOff.setVisibility(View.INVISIBLE);
                imageGPSOn.setVisibility(View.VISIBLE);
                imageGPSOn.setImageResource(R.drawable.gps_14);

            }

            //Check mobile data status
            boolean mobileDataEnabled = false;

            // Uses the reflection-based isMobileDataEnabled rather than the CONNECTED check in
            // onCreate, and replaces the icons onCreate set. Any failure inside it reads as
            // disabled and shows the off icon.
            mobileDataEnabled = isMobileDataEnabled();

            if (!mobileDataEnabled) {

                imageMobDataOn.setVisibility(View.INVISIBLE);
                imageMobDataOff.setVisibility(View.VISIBLE);
                imageMobDataOff.setImageResource(R.drawable.switch_off6);

            } else if(mobileDataEnabled) {

                imageMobDataOff.setVisibility(View.INVISIBLE);
                imageMobDataOn.setVisibility(View.VISIBLE);
                imageMobDataOn.setImageResource(R.drawable.switch_on6);

            }

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Same as loadMoreAppsAd, but with the first-window ad unit. Whichever of the two ran last
     * owns interstitialAd.
     */
    public void loadLanguageAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_first));//ad id
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitialAd();

            }

        });

    }

    /**
     * Shows the current interstitial only if it has finished loading. The onAdLoaded callbacks are
     * its only callers, so the check normally passes.
     */
    public void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {

            interstitialAd.show();

        }

    }

    /**
     * Does not change airplane mode itself. It names the direction wanted in a toast and opens the
     * matching system screen. onStart redraws the icon when the user comes back.
     */
    public void setAirMode(View view) {

        try {

            boolean airPlaneMode = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;

            if (!airPlaneMode) {

                Toast.makeText(OptionActivity.this, "Enable Flight Mode", Toast.LENGTH_SHORT).show();

                // API 19+ opens the dedicated airplane-mode screen, and a device without one
                // throws ActivityNotFoundException, which is caught here. Below API 19 the general
                // wireless settings screen opens instead.
                if (Build.VERSION.SDK_INT >= 19) {

                    try {

                        startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));

                    } catch (ActivityNotFoundException e) {

                        Log.e("exception", "" + e);

                    }

                } else {

                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    airPlaneMode = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                }

            }else {

                if (!airPlaneMode)
                    return;

                // Turning airplane mode off follows the same two screens as turning it on; only
                // the toast differs.
                Toast.makeText(OptionActivity.this, "Disable Flight Mode", Toast.LENGTH_SHORT).show();

                if (Build.VERSION.SDK_INT >= 19) {

                    startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                } else {

                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    airPlaneMode = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                }

            }

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Reverses ACCELEROMETER_ROTATION based on its current value. For example, reading 1 writes 0
     * and shows the off icon. putInt runs before the toast and icon swap, so if it throws for lack
     * of write-settings access, nothing on screen changes.
     */
    public void setAutoRotation(View view) {

        try {

            if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

                android.provider.Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                Toast.makeText(OptionActivity.this, "Auto Rotation is Off now", Toast.LENGTH_SHORT).show();
                imageAutoRotationOn.setVisibility(View.INVISIBLE);
                imageAutoRotationOff.setVisibility(View.VISIBLE);
                imageAutoRotationOff.setImageResource(R.drawable.switch_off6);

            } else {

                android.provider.Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                Toast.makeText(OptionActivity.this, "Auto Rotation is On now", Toast.LENGTH_SHORT).show();
                imageAutoRotationOff.setVisibility(View.INVISIBLE);
                imageAutoRotationOn.setVisibility(View.VISIBLE);
                imageAutoRotationOn.setImageResource(R.drawable.switch_on6);

            }

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Reverses the global auto-sync flag. The toast is shown before the setter runs and the icons
     * are swapped after it, so an exception from the setter leaves a toast with no icon change.
     */
    public void setAutoSync(View view) {

        boolean autoSyncEnabled = false;

        try {

            autoSyncEnabled = ContentResolver.getMasterSyncAutomatically();

            if (!autoSyncEnabled) {

                Toast.makeText(OptionActivity.this, "Auto Sync is enabled now", Toast.LENGTH_SHORT).show();
                ContentResolver.setMasterSyncAutomatically(true);
                imageAutoSyncOff.setVisibility(View.INVISIBLE);
                imageAutoSyncOn.setVisibility(View.VISIBLE);
                imageAutoSyncOn.setImageResource(R.drawable.switch_on6);

            } else if(autoSyncEnabled) {

                Toast.makeText(OptionActivity.this, "Auto Sync is disabled now", Toast.LENGTH_SHORT).show();
                ContentResolver.setMasterSyncAutomatically(false);
                imageAutoSyncOn.setVisibility(View.INVISIBLE);
                imageAutoSyncOff.setVisibility(View.VISIBLE);
                imageAutoSyncOff.setImageResource(R.drawable.switch_off6);
            }
        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Turns the adapter on or off depending on its current state. enable and disable only start
     * the change, and the icon swaps right away without waiting for the adapter to finish. A
     * device without Bluetooth gets a null adapter, and the resulting exception is caught after
     * nothing has been shown.
     */
    public void setBluetooth(View view) {

        boolean bluetoothEnabled = false;

        try {

            BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothEnabled = bAdapter.isEnabled();

            if (!bluetoothEnabled) {

                Toast.makeText(OptionActivity.this, "Bluetooth is ON now", Toast.LENGTH_SHORT).show();
                bAdapter.enable();
                imageBluetoothOff.setVisibility(View.INVISIBLE);
                imageBluetoothOn.setVisibility(View.VISIBLE);
                imageBluetoothOn.setImageResource(R.drawable.switch_on6);

            }else if(bluetoothEnabled) {

                Toast.makeText(OptionActivity.this, "Bluetooth is OFF now", Toast.LENGTH_SHORT).show();
                bAdapter.disable();
                imageBluetoothOn.setVisibility(View.INVISIBLE);
                imageBluetoothOff.setVisibility(View.VISIBLE);
                imageBluetoothOff.setImageResource(R.drawable.switch_off6);

            }

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * GPS is not switched in-app. Both branches open the location source settings screen and
     * differ only in their toast. onStart redraws the icon on return.
     */
    public void setGPS(View view) {

        boolean gpsEnabled;

        try {

            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            gpsEnabled = locationProviders.contains(LocationManager.GPS_PROVIDER);

            if(!gpsEnabled) {

                Toast.makeText(OptionActivity.this, "Turn ON GPS", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            }else if(gpsEnabled){

                Toast.makeText(OptionActivity.this, "Turn OFF GPS", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            }

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    public void setMobData(View view) {

        boolean mobileDataEnabled = false;

        // Below API 20 the state is switched in-app through reflection. From API 20 the method
        // only opens the data usage screen, and onStart redraws the icon on return.
        if (Build.VERSION.SDK_INT < 20) {

            try {

                ConnectivityManager dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Same CONNECTED test as onCreate, so data that is enabled but has no connection
                // is treated as off and this tap tries to enable it.
                mobileDataEnabled = dataManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;

                if (!mobileDataEnabled) {

                    Toast.makeText(OptionActivity.this, "Mobile Data is ON now", Toast.LENGTH_SHORT).show();
                    // Enabling goes through setMobileDataState, which calls the method on the
                    // object held in ConnectivityManager's mService field. The icon flips even if
                    // that call failed.
                    setMobileDataState(OptionActivity.this, true);
                    imageMobDataOff.setVisibility(View.INVISIBLE);
                    imageMobDataOn.setVisibility(View.VISIBLE);
                    imageMobDataOn.setImageResource(R.drawable.switch_on6);

                } else if(mobileDataEnabled) {

                    Toast.makeText(OptionActivity.this, "Mobile Data is OFF now", Toast.LENGTH_SHORT).show();

                    try {

                        // Disabling instead looks up setMobileDataEnabled on ConnectivityManager
                        // itself and invokes it on dataManager. Failures are printed, and the
                        // icons below still switch to off.
                        Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                        setMobileDataEnabledMethod.setAccessible(true);
                        setMobileDataEnabledMethod.invoke(dataManager, false);

                    } catch (InvocationTargetException e) {

                        e.printStackTrace();

                    } catch (NoSuchMethodException e) {

                        e.printStackTrace();

                    } catch (IllegalAccessException e) {

                        e.printStackTrace();

                    }

                    imageMobDataOn.setVisibility(View.INVISIBLE);
                    imageMobDataOff.setVisibility(View.VISIBLE);
                    imageMobDataOff.setImageResource(R.drawable.switch_off6);

                }

            }catch (ActivityNotFoundException | SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

        }else {

            try {

                Intent dataIntent = new Intent();
                // An explicit component in the stock Settings app. A device without it throws
                // ActivityNotFoundException, which is caught, and nothing opens.
                dataIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                startActivity(dataIntent);

            }catch (ActivityNotFoundException | SecurityException | NullPointerException e) {

                Log.e("exception","" + e);

            } catch (RuntimeException e) {

                Log.e("exception","" + e);

            } catch (Exception e) {

                Log.e("exception","" + e);

            }

        }

    }

    /**
     * Writes 30 × 60 × 1000 = 1800000 ms, the longest value in the cycle; tapping its icon next
     * calls setScreenTime15s. In all six screen-time setters putInt runs first, so without
     * write-settings access it throws and the toast and icons stay unchanged.
     */
    public void setScreenTime30m(View view) {

        try {

            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
            Toast.makeText(OptionActivity.this, "Screen Timeout: 30 min", Toast.LENGTH_SHORT).show();
            imageScreenTime15s.setVisibility(View.INVISIBLE);
            imageScreenTime30s.setVisibility(View.INVISIBLE);
            imageScreenTime1m.setVisibility(View.INVISIBLE);
            imageScreenTime2m.setVisibility(View.INVISIBLE);
            imageScreenTime10m.setVisibility(View.INVISIBLE);
            imageScreenTime30m.setVisibility(View.VISIBLE);
            imageScreenTime30m.setImageResource(R.drawable.mm30);

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Writes 30 × 1000 = 30000 ms. It is reached by tapping the 15 s icon and hides the other five
     * views.
     */
    public void setScreenTime30s(View view) {

        try {

            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000);
            Toast.makeText(OptionActivity.this, "Screen Timeout: 30 sec", Toast.LENGTH_SHORT).show();
            imageScreenTime15s.setVisibility(View.INVISIBLE);
            imageScreenTime1m.setVisibility(View.INVISIBLE);
            imageScreenTime2m.setVisibility(View.INVISIBLE);
            imageScreenTime10m.setVisibility(View.INVISIBLE);
            imageScreenTime30m.setVisibility(View.INVISIBLE);
            imageScreenTime30s.setVisibility(View.VISIBLE);
            imageScreenTime30s.setImageResource(R.drawable.ss30);

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Writes 2 × 60 × 1000 = 120000 ms and is reached from the 1 min icon.
     */
    public void setScreenTime2m(View view) {

        try {

            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 120000);
            Toast.makeText(OptionActivity.this, "Screen Timeout: 2 min", Toast.LENGTH_SHORT).show();
            imageScreenTime15s.setVisibility(View.INVISIBLE);
            imageScreenTime30s.setVisibility(View.INVISIBLE);
            imageScreenTime1m.setVisibility(View.INVISIBLE);
            imageScreenTime10m.setVisibility(View.INVISIBLE);
            imageScreenTime30m.setVisibility(View.INVISIBLE);
            imageScreenTime2m.setVisibility(View.VISIBLE);
            imageScreenTime2m.setImageResource(R.drawable.mm2);

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Writes 10 × 60 × 1000 = 600000 ms and is reached from the 2 min icon.
     */
    public void setScreenTime10m(View view) {

        try {

            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 600000);
            Toast.makeText(OptionActivity.this, "Screen Timeout: 10 min", Toast.LENGTH_SHORT).show();
            imageScreenTime15s.setVisibility(View.INVISIBLE);
            imageScreenTime30s.setVisibility(View.INVISIBLE);
            imageScreenTime1m.setVisibility(View.INVISIBLE);
            imageScreenTime2m.setVisibility(View.INVISIBLE);
            imageScreenTime30m.setVisibility(View.INVISIBLE);
            imageScreenTime10m.setVisibility(View.VISIBLE);
            imageScreenTime10m.setImageResource(R.drawable.mm10);

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Writes 15 × 1000 = 15000 ms, the same value onCreate forces for any timeout that has no icon
     * of its own.
     */
    public void setScreenTime15s(View view) {

        try {

            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 15000);
            Toast.makeText(OptionActivity.this, "Screen Timeout: 15 sec", Toast.LENGTH_SHORT).show();
            imageScreenTime30s.setVisibility(View.INVISIBLE);
            imageScreenTime1m.setVisibility(View.INVISIBLE);
            imageScreenTime2m.setVisibility(View.INVISIBLE);
            imageScreenTime10m.setVisibility(View.INVISIBLE);
            imageScreenTime30m.setVisibility(View.INVISIBLE);
            imageScreenTime15s.setVisibility(View.VISIBLE);
            imageScreenTime15s.setImageResource(R.drawable.ss15);

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Writes 60 × 1000 = 60000 ms and is reached from the 30 s icon.
     */
    public void setScreenTime1m(View view) {

        try {

            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 60000);
            Toast.makeText(OptionActivity.this, "Screen Timeout: 1 min", Toast.LENGTH_SHORT).show();
            imageScreenTime15s.setVisibility(View.INVISIBLE);
            imageScreenTime30s.setVisibility(View.INVISIBLE);
            imageScreenTime2m.setVisibility(View.INVISIBLE);
            imageScreenTime10m.setVisibility(View.INVISIBLE);
            imageScreenTime30m.setVisibility(View.INVISIBLE);
            imageScreenTime1m.setVisibility(View.VISIBLE);
            imageScreenTime1m.setImageResource(R.drawable.mm1);

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Sets the normal ringer mode; it is reached by tapping the mute icon. On API 24+ it first
     * checks Do Not Disturb access, but the mode change is attempted right after either way. If
     * the change throws, the catch logs it and the icon swap and toast are skipped.
     */
    public void setSoundOn(View view) {

        try {

            if (Build.VERSION.SDK_INT >= 24) {

                requestDndAccess();

            }

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            imageVibrate.setVisibility(View.INVISIBLE);
            imageMute.setVisibility(View.INVISIBLE);
            imageSoundOn.setVisibility(View.VISIBLE);
            imageSoundOn.setImageResource(R.drawable.sound_on2);
            Toast.makeText(OptionActivity.this, "Sound: On", Toast.LENGTH_SHORT).show();

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Switches to vibrate without the Do Not Disturb check that the on and mute paths make. The
     * icon swap and toast follow only if setRingerMode returns normally.
     */
    public void setSoundVibrate(View view) {

        try {

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            imageSoundOn.setVisibility(View.INVISIBLE);
            imageMute.setVisibility(View.INVISIBLE);
            imageVibrate.setVisibility(View.VISIBLE);
            imageVibrate.setImageResource(R.drawable.sound_vibrate1);
            Toast.makeText(OptionActivity.this, "Sound: Vibrate", Toast.LENGTH_SHORT).show();

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Reached by tapping the vibrate icon, and follows the same check-then-set order as
     * setSoundOn.
     */
    public void setSoundMute(View view) {

        try {

            if (Build.VERSION.SDK_INT >= 24) {

                requestDndAccess();

            }

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Same rule as setSoundOn: without Do Not Disturb access this can throw
            // SecurityException, and the icons then stay as they were.
            audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            imageSoundOn.setVisibility(View.INVISIBLE);
            imageVibrate.setVisibility(View.INVISIBLE);
            imageMute.setVisibility(View.VISIBLE);
            imageMute.setImageResource(R.drawable.sound_mute1);
            Toast.makeText(OptionActivity.this, "Sound: Mute", Toast.LENGTH_SHORT).show();

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

    /**
     * Turns Wi‑Fi on or off depending on whether the radio is currently enabled. The connection
     * info is read before the change, so the off toast can name the network being left.
     */
    public void setWiFi(View view) {

        boolean wifiEnabled = false;

        try {

            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            wifiEnabled = wifiManager.isWifiEnabled();

            if (!wifiEnabled) {

                // Enable WiFi
                Toast.makeText(OptionActivity.this, "WiFi is ON now", Toast.LENGTH_SHORT).show();
                // setWifiEnabled only requests the change. The icon flips right away based on the
                // request, and its boolean result is not checked.
                wifiManager.setWifiEnabled(true);
                imageWiFiOff.setVisibility(View.INVISIBLE);
                imageWiFiOn.setVisibility(View.VISIBLE);
                imageWiFiOn.setImageResource(R.drawable.switch_on6);

            } else if(wifiEnabled) {

                // Disable WiFi
                Toast.makeText(OptionActivity.this, "WiFi is OFF now, Network: " + info.getSSID(), Toast.LENGTH_SHORT).show();
                wifiManager.setWifiEnabled(false);
                imageWiFiOn.setVisibility(View.INVISIBLE);
                imageWiFiOff.setVisibility(View.VISIBLE);
                imageWiFiOff.setImageResource(R.drawable.switch_off6);

            }

        }catch (SecurityException | NullPointerException e) {

            Log.e("exception","" + e);

        } catch (RuntimeException e) {

            Log.e("exception","" + e);

        } catch (Exception e) {

            Log.e("exception","" + e);

        }

    }

}

/*
 * Lets the user pick one of thirteen app languages from a radio group, stores the chosen code and
 * applies it to the app's resources. When the activity is created it binds the layout and loads a
 * banner ad. It then calls restoreSavedLanguage, which reads the stored code, applies it through
 * setAppLocale and checks the matching button, all before the change listener is attached. Picking
 * a button vibrates and calls setAppLocale, which saves the code and updates the base context's
 * configuration. The activity then restarts itself so its views are inflated again with the new
 * strings. The locale field is shared with onConfigurationChanged, which applies it again, and the
 * options menu leads to other screens, loads interstitial ads or asks before exiting.
 */
package com.jaldenia.batterypower;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.Locale;

public class LocaleActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Assigned in onCreate and used for a 50 ms buzz by the language listener, every handled menu
     * item and the exit dialog; it stays null until onCreate reaches the assignment.
     */
    Vibrator vibrator;
    /**
     * Stays null until setAppLocale gets a non-empty code in this instance, so with nothing saved
     * onConfigurationChanged leaves the system configuration alone.
     */
    Locale locale = null;

    /**
     * Bound by id in onCreate; restoreSavedLanguage and the change listener read them directly, so
     * they must be bound before either runs.
     */
    RadioButton radioEnglish, radioFrench, radioGerman,
            radioHindi, radioIndonesian, radioPolish, radioPortuguese, radioRussian,
            radioThai, radioSpanish, radioHungarian, radioSlovak, radioVietnamese;

    RadioGroup radioGroup;

    /**
     * Starts the target through an explicit intent, then calls the overridden finish, so this
     * screen leaves with the slide-right animation.
     */
    private void startActivityAndFinish(Class targetClass) {
        Intent intent = new Intent();
        intent.setClass(this, targetClass);
        startActivity(intent);
        finish();
    }

    /**
     * Applies a language code in three steps: it saves the code, makes the Locale the JVM default,
     * and puts it into the base context's resources through a fresh Configuration that carries
     * only the locale, using the current display metrics. Exceptions are logged and swallowed, so
     * callers never learn of a failure.
     */
    public void setAppLocale(String localeCode) {
        try {

            // An empty code, such as the default returned when nothing is saved, leaves the stored
            // preference, the locale field and the resources unchanged.
            if (localeCode.equalsIgnoreCase(""))
                return;

            // The code is used as a language alone, with no country; "pt" gives Portuguese without
            // a region.
            locale = new Locale(localeCode);
            // Saving comes before the resources are updated, so if a later step throws, the code
            // is still stored and is tried again the next time the activity is created.
            saveLanguagePreference(localeCode);
            Locale.setDefault(locale);
            Resources res = getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = new Configuration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);

        } catch (SecurityException | NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Stores the code that restoreSavedLanguage reads back. MODE_PRIVATE keeps the file private to
     * the app.
     */
    public void saveLanguagePreference(String language) {

        try {

            SharedPreferences settings = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("Language", language);
            // commit writes synchronously and its boolean result is ignored; the value is in place
            // before the language listener restarts the activity and the new instance reads it
            // back.
            editor.commit();

        } catch (SecurityException | NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        }
    }

    /**
     * Every call to this override plays the slide-in-right and slide-out-right pair. The menu
     * branches call super.finish() instead, which skips this pair so the slide-left options given
     * to startActivity can apply.
     */
    @Override
    public void finish() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        super.finish();
    }

    /**
     * Replaced by each call to showMoreAd or showOptionsAd; showInterstitialAd always reads
     * whichever instance was assigned last.
     */
    com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Reads "Language" from the same "CommonPrefs" file that saveLanguagePreference writes, with
     * "" as the default. An empty or unknown code matches no branch below, so no button is
     * checked. The codes compared here must match the ones the change listener passes to
     * setAppLocale.
     */
    public void restoreSavedLanguage() {

        SharedPreferences settings = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        String savedLang = settings.getString("Language", "");
        // Through setAppLocale this also writes the same code back to the preferences before the
        // matching button is checked.
        setAppLocale(savedLang);

        Log.e("Lang", savedLang + "");
        // Example: a saved "in" skips the "hi" test, matches the second branch and checks
        // radioIndonesian, the same code the listener stores for that button.
        if (savedLang.equals("hi"))
            radioHindi.setChecked(true);
        else if (savedLang.equals("in"))
            radioIndonesian.setChecked(true);
        else if (savedLang.equals("en"))
            radioEnglish.setChecked(true);
        else if (savedLang.equals("fr"))
            radioFrench.setChecked(true);
        else if (savedLang.equals("de"))
            radioGerman.setChecked(true);
        else if (savedLang.equals("pl"))
            radioPolish.setChecked(true);
        else if (savedLang.equals("pt"))
            radioPortuguese.setChecked(true);
        else if (savedLang.equals("ru"))
            radioRussian.setChecked(true);
        else if (savedLang.equals("es"))
            radioSpanish.setChecked(true);
        else if (savedLang.equals("th"))
            radioThai.setChecked(true);
        else if (savedLang.equals("vi"))
            radioVietnamese.setChecked(true);
        else if (savedLang.equals("hu"))
            radioHungarian.setChecked(true);
        else if (savedLang.equals("sk"))
            radioSlovak.setChecked(true);
    }

    /**
     * Builds a new interstitial for the "more" ad unit, starts loading it and registers a listener
     * that shows it through showInterstitialAd once onAdLoaded fires.
     */
    public void showMoreAd(){
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_more));

        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    /**
     * Same flow as showMoreAd, but it uses the "options" ad unit id.
     */
    public void showOptionsAd(){
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_options));

        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    /**
     * Back does not return to the previous entry on the stack: it opens FirstActivity and finishes
     * this screen, without calling super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        startActivityAndFinish(FirstActivity.class);
        super.finish();
    }

    /**
     * When this instance has a chosen locale, it writes that locale into the incoming
     * configuration and the resources, so an update delivered here does not replace the chosen
     * language with the system one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            Log.e("New Locale", "" + locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try; if a step throws, the error is logged, the remaining
        // steps are skipped and the activity keeps whatever was set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_locale);

            // getSupportActionBar returns null when the theme provides no action bar; the
            // NullPointerException that follows is caught below, and the rest of setup is then
            // skipped.
            android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
            mActionBar.setHomeAsUpIndicator(R.drawable.back_w);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(getString(R.string.title_activity_locale));
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07509C")));



        // The banner ad loads with a default request as soon as the layout is inflated.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            radioEnglish = (RadioButton) findViewById(R.id.radEn);
            radioFrench = (RadioButton) findViewById(R.id.radFr);
            radioGerman = (RadioButton) findViewById(R.id.radDe);
            radioHindi = (RadioButton) findViewById(R.id.radHi);
            radioHungarian = (RadioButton) findViewById(R.id.radHu);
            radioIndonesian = (RadioButton) findViewById(R.id.radIn);
            radioPolish = (RadioButton) findViewById(R.id.radPl);
            radioPortuguese = (RadioButton) findViewById(R.id.radPt);
            radioRussian = (RadioButton) findViewById(R.id.radRu);
            radioSlovak = (RadioButton) findViewById(R.id.radSk);
            radioSpanish = (RadioButton) findViewById(R.id.radEs);
            radioThai = (RadioButton) findViewById(R.id.radTh);
            radioVietnamese = (RadioButton) findViewById(R.id.radVi);

            radioGroup = (RadioGroup) findViewById(R.id.radGroup);

            // Runs after the buttons are bound, because it dereferences them. It also runs before
            // the listener is attached, so checking the saved button here does not start another
            // restart.
            restoreSavedLanguage();

            // Fires on every checked change in the group. A RadioGroup keeps at most one button
            // checked, so at most one of the tests below calls setAppLocale. Then the activity
            // restarts whether or not any call succeeded.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    try {
                        // The checked id passed in as i is not used; each button's isChecked state
                        // is tested in turn instead.
                        if (radioEnglish.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("en");

                        }

                        if (radioFrench.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("fr");
                        }

                        if (radioGerman.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("de");
                        }

                        if (radioHindi.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("hi");
                        }

                        if (radioHungarian.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("hu");
                        }

                        if (radioIndonesian.isChecked()) {
                            vibrator.vibrate(50L);
                            // Indonesian is stored as "in", the same literal that
                            // restoreSavedLanguage compares against.
                            setAppLocale("in");
                        }

                        if (radioPolish.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("pl");
                        }

                        if (radioPortuguese.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("pt");
                        }

                        if (radioRussian.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("ru");
                        }

                        if (radioSlovak.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("sk");
                        }

                        if (radioSpanish.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("es");
                        }

                        if (radioThai.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("th");
                        }

                        if (radioVietnamese.isChecked()) {
                            vibrator.vibrate(50L);
                            setAppLocale("vi");
                        }

                    } catch (Exception e) {
                    }

                    // The restart makes the new strings show up. Example: picking French buzzes,
                    // saves and applies "fr", then the new instance reads "fr" in
                    // restoreSavedLanguage and checks radioFrench before its own listener is
                    // attached, so it does not restart again.
                    Intent refresh = new Intent(LocaleActivity.this, LocaleActivity.class);
                    startActivity(refresh);
                    finish();
                }
            });
        } catch (NullPointerException | IllegalStateException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        } catch (Exception e) {
            Log.e("exception", e + "");
        } catch (Throwable throwable) {
            Log.e("exception", throwable + "");
            throwable.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu, then sets the icons for five items by id; returning true lets the
        // menu be shown.
        getMenuInflater().inflate(R.menu.menu_locale, menu);
        menu.findItem(R.id.action_report).setIcon(R.drawable.report_5);
        menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
        menu.findItem(R.id.menu_settings).setIcon(R.drawable.settings_icon_3);
        menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
        menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id buzzes and returns true; any other id, including items not listed here,
        // goes to the superclass.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_fb:
                vibrator.vibrate(50L);
                AppLinks.openFacebookPage(this);


                return true;

            case R.id.action_whatsapp:
                vibrator.vibrate(50L);
                AppLinks.shareOnWhatsApp(this);


                return true;

            case R.id.action_report:
                vibrator.vibrate(50L);

                // Only releases above ICE_CREAM_SANDWICH_MR1 (API 16 and later) get
                // ActivityOptions.makeCustomAnimation and its slide-left bundle; older ones start
                // ReportActivity with no options.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    try {
                    startActivity(new Intent(LocaleActivity.this, ReportActivity.class), ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                       super.finish();
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }

                } else {
                    startActivity(new Intent(LocaleActivity.this, ReportActivity.class));
                    super.finish();
                }

                return true;

            // The action bar's up arrow acts the same as the back button and goes to
            // FirstActivity.
            case android.R.id.home:
                vibrator.vibrate(50L);
                startActivityAndFinish(FirstActivity.class);
                super.finish();
                return true;

            case R.id.action_rateapp:
                vibrator.vibrate(50L);
                AppLinks.rateApp(this);

                return true;

            case R.id.menu_pro:
                vibrator.vibrate(50L);
                AppLinks.openProVersion(this);
                return true;

            case R.id.menu_report:

                vibrator.vibrate(50L);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    try {
                        startActivity(new Intent(LocaleActivity.this, ReportActivity.class), ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                        super.finish();
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }

                } else {
                    startActivity(new Intent(LocaleActivity.this, ReportActivity.class));
                    super.finish();
                }

                return true;

            case R.id.menu_more_app:

                vibrator.vibrate(50L);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    try {

                        Intent intent = new Intent(this, MoreActivity.class);
                        Bundle bundle = ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                        // The ad is requested just before MoreActivity starts and this activity
                        // finishes, and it is shown through the listener whenever loading
                        // completes.
                        showMoreAd();
                        startActivity(intent, bundle);
                        super.finish();
                    } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (RuntimeException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    } catch (Throwable throwable) {
                        Log.e("exception", throwable + "");
                        throwable.printStackTrace();
                    }

                } else {

                    try {
                        startActivity(new Intent(LocaleActivity.this, MoreActivity.class));
                        super.finish();
                    } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                        Log.e("exception", e + "");
                    } catch (RuntimeException e) {
                        Log.e("exception", e + "");
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    } catch (Throwable throwable) {
                        Log.e("exception", throwable + "");
                        throwable.printStackTrace();
                    }

                }


                return true;

            case R.id.menu_exit:
                vibrator.vibrate(50L);
                // Both dialog buttons share exitDialogListener, which tells them apart by the
                // which argument.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.exitSure)).setPositiveButton(getString(R.string.btnOk), exitDialogListener)
                        .setNegativeButton(getString(R.string.btnCancel), exitDialogListener).show();

                return true;

            case R.id.menu_about:

                vibrator.vibrate(50L);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    try {

                        startActivity(new Intent(LocaleActivity.this, AboutActivity.class), ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle());
                        super.finish();
                    } catch (Exception e) {
                        Log.e("exception", e + "");
                    }

                } else {
                    startActivity(new Intent(LocaleActivity.this, AboutActivity.class));
                    super.finish();
                }

                return true;

            case R.id.menu_settings:

                try {

                    vibrator.vibrate(50L);
                    // On the API 16 and later path showOptionsAd runs again a few lines below. The
                    // second call replaces interstitialAd, so whichever load callback fires checks
                    // the newer instance.
                    showOptionsAd();

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                        try {
                            Intent intent = new Intent(LocaleActivity.this, OptionActivity.class);
                            Bundle bundle = ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                            showOptionsAd();
                            startActivity(intent, bundle);
                            super.finish();
                        } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                            Log.e("exception", e + "");
                        } catch (RuntimeException e) {
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        } catch (Throwable throwable) {
                            Log.e("exception", throwable + "");
                            throwable.printStackTrace();
                        }


                    } else {

                        try {
                            startActivity(new Intent(LocaleActivity.this, OptionActivity.class));
                            super.finish();
                        } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                            Log.e("exception", e + "");
                        } catch (RuntimeException e) {
                            Log.e("exception", e + "");
                        } catch (Exception e) {
                            Log.e("exception", e + "");
                        } catch (Throwable throwable) {
                            Log.e("exception", throwable + "");
                            throwable.printStackTrace();
                        }

                    }

                } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                    Log.e("exception", e + "");
                } catch (RuntimeException e) {
                    Log.e("exception", e + "");
                } catch (Exception e) {
                    Log.e("exception", e + "");
                } catch (Throwable throwable) {
                    Log.e("exception", throwable + "");
                    throwable.printStackTrace();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Created when the activity is constructed, before onCreate runs. It reads vibrator only when
     * a button is clicked, by which time onCreate has normally assigned it.
     */
    DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                // OK shows a short thank-you toast and then finishes only this activity, through
                // the overridden finish and its slide-right animation.
                case DialogInterface.BUTTON_POSITIVE:
                    vibrator.vibrate(50L);
                    Toast.makeText(LocaleActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // Cancel only dismisses the dialog. Any other button value falls through the
                // switch and does nothing.
                case DialogInterface.BUTTON_NEGATIVE:
                    vibrator.vibrate(50L);
                    dialog.cancel();
                    break;
            }
        }
    };

    /**
     * Called from both ad listeners' onAdLoaded. Because it reads the current field and calls show
     * only when that instance reports it is loaded, a callback from a replaced ad does nothing
     * unless the newer one is also loaded.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}

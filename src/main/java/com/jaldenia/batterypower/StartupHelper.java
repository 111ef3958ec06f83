package com.jaldenia.batterypower;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

/**
 * Applies the language saved by LocaleActivity when the app starts.
 */
public class StartupHelper {

    /**
     * Reads the code LocaleActivity stored in "CommonPrefs" under "Language" and applies it to the
     * default Locale and to the resources of context, as LocaleActivity.setAppLocale does, without
     * saving it again. Nothing changes when no language has been saved.
     */
    public static void init(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String savedLang = settings.getString("Language", "");
            if (savedLang.equalsIgnoreCase(""))
                return;

            Locale locale = new Locale(savedLang);
            Locale.setDefault(locale);
            Resources res = context.getResources();
            Configuration conf = new Configuration();
            conf.locale = locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } catch (SecurityException | NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        }
    }
}

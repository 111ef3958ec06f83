/*
 * The language choice is checked in three places: the CommonPrefs "Language" entry, the JVM
 * default Locale and the activity's resource configuration. The code under test changes
 * Locale.getDefault(), which is shared by the whole process, so an After hook puts back the locale
 * captured before each test. The restart intent the screen fires is used to build the reopened
 * screen, which shows that the checked radio and locale come back from preferences. The last two
 * tests save a language first and check that it is applied again after a system configuration
 * change and when the dashboard starts.
 */
package com.jaldenia.batterypower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/**
 * Language: the choice saved in CommonPrefs/Language, applied, and the screen reopened
 * with it checked; the saved language applied again when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so this holds the locale from before that
     * test changed anything.
     */
    private final Locale deviceLocale = Locale.getDefault();

    /**
     * Without this, a language set by one test would remain the default in later tests running in
     * the same JVM.
     */
    @After
    public void restoreDeviceLocale() {
        Locale.setDefault(deviceLocale);
    }

    /**
     * Reading the same file name in private mode shows exactly what the activity wrote there.
     */
    private SharedPreferences commonPrefs() {
        return app.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void choosingALanguageSavesAppliesAndReopensWithItChecked() {
        LocaleActivity locale = Robolectric.buildActivity(LocaleActivity.class).setup().get();

        locale.findViewById(R.id.radFr).performClick();

        assertEquals("fr", commonPrefs().getString("Language", null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", locale.getResources().getConfiguration().locale.getLanguage());
        Intent restart = shadowOf(locale).getNextStartedActivity();
        assertEquals(LocaleActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(locale.isFinishing());

        // Passing the recorded intent makes the reopened screen start the way the restart would.
        LocaleActivity reopened = Robolectric.buildActivity(LocaleActivity.class, restart).setup().get();
        assertEquals(R.id.radFr, ((RadioGroup) reopened.findViewById(R.id.radGroup)).getCheckedRadioButtonId());
        assertEquals("fr", reopened.getResources().getConfiguration().locale.getLanguage());
        // The reopened screen stays open, so opening with a saved language does not restart it
        // once more.
        assertFalse(reopened.isFinishing());
    }

    @Test
    public void withNoSavedLanguageTheDeviceLanguageStays() {
        LocaleActivity locale = Robolectric.buildActivity(LocaleActivity.class).setup().get();

        // -1 is the value RadioGroup returns when no button is checked.
        assertEquals(-1, ((RadioGroup) locale.findViewById(R.id.radGroup)).getCheckedRadioButtonId());
        assertEquals(deviceLocale, Locale.getDefault());
        assertFalse(commonPrefs().contains("Language"));
        assertNull(shadowOf(locale).getNextStartedActivity());
    }

    @Test
    public void theChosenLanguageSurvivesASystemConfigurationChange() {
        // commit() writes synchronously, so "de" is already saved when the activity is created on
        // the next line.
        commonPrefs().edit().putString("Language", "de").commit();
        ActivityController<LocaleActivity> controller = Robolectric.buildActivity(LocaleActivity.class).setup();

        // Copies the current configuration and replaces only its locale with US, as if the user
        // switched the system language while the screen was open.
        Configuration system = new Configuration(controller.get().getResources().getConfiguration());
        system.locale = Locale.US;
        controller.configurationChange(system);

        // This passes only if the app applies its saved "de" again after the configuration change.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", controller.get().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void theSavedLanguageIsAppliedWhenTheDashboardStarts() {
        commonPrefs().edit().putString("Language", "hi").commit();
        // The sticky broadcast is sent before the dashboard is built, so when the dashboard
        // registers for battery changes it finds a level of 50.
        app.sendStickyBroadcast(Device.battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();

        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals("hi", first.getResources().getConfiguration().locale.getLanguage());
    }
}

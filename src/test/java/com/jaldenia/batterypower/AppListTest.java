/*
 * Robolectric tests of AppKillActivity. install registers fake packages in the shadow
 * PackageManager, some with a MAIN/LAUNCHER activity and some without. loaded idles the main
 * looper until the screen's background load has set the list adapter. The tests then read rows
 * through AppListAdapter.getView, click an item and the bottom icons, and check the recorded
 * intents, that the screen finishes, and how many dialogs the loading shows.
 */
package com.jaldenia.batterypower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app list (AppKillActivity with AppListAdapter): the launchable installed apps, a tap opening
 * one, and the bottom icons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheLaunchableAppsAndOpensTheTappedOne() throws InterruptedException {
        install("com.example.alpha", "Alpha", true);
        install("com.example.beta", "Beta", true);
        // This package has no launcher activity, so it must be left out of the rows.
        install("com.example.nolauncher", "No Launcher", false);
        AppKillActivity screen = Robolectric.buildActivity(AppKillActivity.class).setup().get();
        ListView list = screen.getListView();
        ListAdapter adapter = loaded(list);

        List<String> rows = new ArrayList<>();
        // getView with a null convertView inflates a fresh row each time, so every row is read on
        // its own.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textAppName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textAppPackage)).getText());
        }
        // This app itself takes position 0, which makes position 2 Beta for the click below.
        assertEquals(Arrays.asList("Battery Monitor and Saver com.jaldenia.batterypower",
                "Alpha com.example.alpha", "Beta com.example.beta"), rows);
        ImageView ownIcon = adapter.getView(0, null, list).findViewById(R.id.imageAppIcon);
        // getCreatedFromResId shows that the first row's icon came from this app's ic_launcher
        // resource through loadIcon.
        assertEquals(R.drawable.ic_launcher, shadowOf(ownIcon.getDrawable()).getCreatedFromResId());

        // Tapping position 2 must start Beta's launcher component with ACTION_MAIN.
        shadowOf(list).performItemClick(2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"), opened.getComponent());
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
    }

    @Test
    public void bottomIconsGoWhereTheySay() {
        AppKillActivity screen = Robolectric.buildActivity(AppKillActivity.class).setup().get();
        // Drops intents from setup so each getNextStartedActivity below matches one icon.
        shadowOf(app).clearNextStartedActivities();

        screen.findViewById(R.id.like_icon).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The like icon leads to this app's store page, the same address AppLinks.rateApp builds.
        assertEquals(Uri.parse("market://details?id=com.jaldenia.batterypower"), rate.getData());

        screen.findViewById(R.id.whatsapp_icon).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());

        screen.findViewById(R.id.settings_icon).performClick();
        assertEquals(OptionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Settings also finishes this screen, so a fresh screen is built before the last icon is
        // tried.
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(AppKillActivity.class).setup().get();
        screen.findViewById(R.id.app_icon).performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // Opening the screen loads the list once; coming back to it loads it again.
    @Test
    public void listLoadsOnceOnOpenAndAgainOnReturn() throws InterruptedException {
        // setup runs create, start and resume, which starts the first load.
        ActivityController<AppKillActivity> controller = Robolectric.buildActivity(AppKillActivity.class).setup();
        loaded(controller.get().getListView());
        // One dialog per load, so the count tracks how many times loading ran.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Pause then resume starts a second load. ShadowDialog keeps earlier dialogs in its list,
        // so the count reaches 2.
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** Installs a package, with a launcher activity or without one. */
    private void install(String packageName, String label, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, which gives the row text such as
        // "Alpha".
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        if (launcher) {
            // The launcher component is named package plus ".Main", which the click test expects
            // back.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            // An ACTION_MAIN filter with CATEGORY_LAUNCHER is what makes the package count as
            // launchable.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /** Idles the main thread until the list has its adapter from the loading task (at most 10 s). */
    private static ListAdapter loaded(ListView list) throws InterruptedException {
        // Polls every 2 ms. Each pass runs the queued main-thread work, so the task's result can
        // set the adapter. After 10,000 ms it stops and the caller gets null.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(2))
            shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter();
    }
}

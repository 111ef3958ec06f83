/*
 * Binds one ApplicationInfo per list row. getView reuses the recycled row when the list supplies
 * one and otherwise inflates the layout given at construction. It then fills the label, package
 * name and icon through the PackageManager captured once in the constructor.
 */
package com.jaldenia.batterypower;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each installed app in a row: its label, package name and icon, read through the
 * PackageManager.
 */
public class AppListAdapter extends ArrayAdapter<ApplicationInfo> {

    private int layout;
    /**
     * Taken from the constructor's context so every getView call reuses it for loadLabel and
     * loadIcon.
     */
    private PackageManager packageManager;

    public AppListAdapter(Context context, int layout, List<ApplicationInfo> appsList) {
        super(context, layout, appsList);
        this.layout = layout;
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the list adds the row itself; parent is passed only so
            // the row's layout params resolve.
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ApplicationInfo app = getItem(position);
        ((TextView) view.findViewById(R.id.textAppName)).setText(app.loadLabel(packageManager));
        ((TextView) view.findViewById(R.id.textAppPackage)).setText(app.packageName);
        ((ImageView) view.findViewById(R.id.imageAppIcon)).setImageDrawable(app.loadIcon(packageManager));
        return view;
    }
}

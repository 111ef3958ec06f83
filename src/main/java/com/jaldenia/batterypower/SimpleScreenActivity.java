package com.jaldenia.batterypower;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MenuItem;

/**
 * A plain screen opened from the menus: its action bar shows a title and an up arrow, and both up
 * and back return to FirstActivity with the slide-right transition.
 */
public abstract class SimpleScreenActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Sets the layout and styles the action bar as the other screens do.
     */
    protected void showScreen(int layout, int title) {
        setContentView(layout);
        try {
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.back_w);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(title));
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07509C")));
        } catch (NullPointerException e) {
            Log.e("exception", e + "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, FirstActivity.class));
        finish();
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        super.finish();
    }
}

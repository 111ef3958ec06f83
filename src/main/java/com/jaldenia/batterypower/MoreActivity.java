package com.jaldenia.batterypower;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Points to the publisher's other apps in the store.
 */
public class MoreActivity extends SimpleScreenActivity {

    /**
     * The publisher's name in the store.
     */
    static final String PUBLISHER = "Jaldenia";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_more, R.string.title_activity_more);

        findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER)));
                } catch (ActivityNotFoundException e) {
                    // No store app: the store's web address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + PUBLISHER)));
                }
            }
        });
    }
}

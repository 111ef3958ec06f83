package com.jaldenia.batterypower;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Dialog-like screen asking the user to rate the app or get the version without ads.
 */
public class LikeApp extends Activity {

    // Vibrator initialized
    Vibrator vibrator;

    // Initialized the button no adds
    Button noAdsButton;

    // Initialized the button rate  5*
    Button rateButton;

    // Initialized the button later
    Button laterButton;


    /**
     * Closes the activity with a slide animation
     */
    @Override
    public void finish() {
        // The transition must be set before super.finish(); every button closes through here.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
        super.finish();
    }

    /**
     * Creating activity
     *
     * @param savedInstanceState onCreate can have bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the platform throws. A caught
        // exception is only logged, and the code after this block still runs.
        try {

            super.onCreate(savedInstanceState);


            // Hide the title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Layout of item in LikeApp
            setContentView(R.layout.like_app);

            // Transparent window background
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        }

        // There is No Ads button
        noAdsButton = findViewById(R.id.btnnoads);

        // Rate 5*
        rateButton = findViewById(R.id.btnrate5);

        // Later
        laterButton = findViewById(R.id.btnlater);

        // Initialize vibrator service.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Rate the app
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start vibration
                vibrator.vibrate(50);
                AppLinks.rateApp(LikeApp.this);
                // Closes this screen after handing off to the rating link.
                finish();
            }
        });


        // Later only closes the screen
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start vibration
                vibrator.vibrate(50);
                finish();
            }
        });


        // Open the pro version
        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start vibration
                vibrator.vibrate(50);
                AppLinks.openProVersion(LikeApp.this);
                finish();
            }
        });

        // The window is sized to 90% of the screen width and 55% of its height, e.g. 1080x1920
        // pixels gives 972x1056.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // getting the widhth and height of screen
        int widthInPixel = dm.widthPixels;
        int heightInPixel = dm.heightPixels;

        // setting the width and height in pixel
        getWindow().setLayout((int) (widthInPixel * .9), (int) (heightInPixel * .55));
    }
}

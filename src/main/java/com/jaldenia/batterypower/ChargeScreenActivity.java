/*
 * Shows the charging screen. It inflates the layout and a banner ad, keeps each battery-related
 * view in a field, and registers a ChargeReceiver for battery-changed broadcasts, so the receiver
 * and its BatteryStateTracker can fill those views through the public getters. Tapping a
 * charge-stage icon opens a small explanation dialog, and menu items either open another screen
 * with a slide animation and close this one, or hand off to AppLinks. The enhance button kills
 * background processes of non-system apps, compares available memory in megabytes with the figure
 * taken in onCreate, and counts the gain up in a dialog from a worker thread. onCreate must run
 * first, because it sets the vibrator, the views and the starting memory figure that every later
 * handler reads.
 */
package com.jaldenia.batterypower;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Extends the support-library AppCompatActivity, so the action bar is reached through
 * getSupportActionBar and the menu callbacks come from that base class.
 */
public class ChargeScreenActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * These TextViews are filled from outside this class through the getters below. Each stays
	 * null until onCreate has run findViewById with the matching id.
	 */
	private TextView levelText, batteryStatusText, capacityText, standbyText,
			moviesText, musicText, fastText, fullText, trickleText,
			phoneCallText, mobileDataText, wifiText, timeFullText,
			chargingStatusText, boostedRamText;

	/**
	 * These buttons live inside dialogs, not in the activity layout. Each time a dialog opens, the
	 * field is set again from that dialog's own view tree, so a field only refers to the dialog
	 * built most recently.
	 */
	private Button noAdsButton, rate5Button, laterButton, enhanceButton;

	/**
	 * These ImageViews show the charge source, the battery, and the fast, full and trickle stages
	 * with the lines that join them. Each stage has two views, a plain one and one with a "1"
	 * suffix that the getters call the animation view, and both open the same dialog when tapped.
	 */
	private ImageView usbChargeImage, acChargeImage, wirelessChargeImage,
			batteryImage, chargeFastImage, chargeFast1Image, chargeFullImage,
			chargeFull1Image, chargeTrickleImage, chargeTrickle1Image,
			chargeFastLineGreyImage, chargeFastLineGreenImage,
			chargeFullLineGreyImage, chargeFullLineGreenImage;

	/**
	 * Static, so getBatteryStateImage can hand it out without an activity instance. Each onCreate
	 * replaces it with the view of the newest layout.
	 */
	private static ImageView batteryStateImage;

	/**
	 * Set in onCreate and used by every click handler for a 50 ms buzz, so no handler may run
	 * before onCreate has set it.
	 */
	Vibrator vibrator;

	/**
	 * Registered in onCreate and unregistered in onDestroy, and both calls must get this same
	 * instance.
	 */
	private ChargeReceiver batteryReceiver;

	/**
	 * Built from this activity and passed to the ChargeReceiver. The activity itself does not read
	 * it again.
	 */
	private BatteryStateTracker batteryStateTracker;

	// For Boost RAM benchmark

	int totalMemory, fallbackAvailMemory;
	/**
	 * Available memory in megabytes at onCreate on API 16 and newer. boostRam subtracts it from a
	 * fresh reading. On older APIs it stays 0, and fallbackAvailMemory holds the start figure
	 * instead.
	 */
	long startAvailMemory;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper. The counting threads post their text updates through it so that the views are only
	 * touched on the UI thread.
	 */
	final Handler handler = new Handler();

	/**
	 * The value the boost dialogs count up. It is reset to 0 at the start of each boost and
	 * incremented by the counting thread.
	 */
	private int boostCounter = 0;

	/**
	 * Order matters: the content view must exist before the findViewById calls, and the vibrator,
	 * the views and the starting memory must be set before the listeners and the receiver that use
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Failures in inflating the layout or loading the banner are caught and logged, so the
		// rest of onCreate still runs.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_charge_screen);

			// Banner Ad load from Google server
			AdView mAdView = (AdView) findViewById(R.id.adView);
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
			// Loading is asynchronous; the banner fills in whenever the ad library delivers a
			// response.
			mAdView.loadAd(adRequest);

		} catch (NullPointerException | IllegalStateException e) {
			Log.e("exception", "" + e);
		} catch (RuntimeException e) {
			Log.e("exception", "" + e);
		} catch (Exception e) {
			Log.e("exception", "" + e);
		} catch (Throwable e) {
			Log.e("exception", "" + e);
			e.printStackTrace();
		}

		// Action bar custom design and code
		try {
			// If the theme provides no action bar this is null, and the NullPointerException from
			// the next call is caught and logged below.
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setHomeAsUpIndicator(R.drawable.back_w);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// The up arrow, its handling and this background colour make up the custom bar;
			// android.R.id.home in onOptionsItemSelected handles the arrow.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#023376")));
			actionBar.setTitle(getString(R.string.title_activity_charge_screen));
		} catch (SecurityException | NullPointerException e) {
			Log.e("exception", "" + e);
		} catch (RuntimeException e) {
			Log.e("exception", "" + e);
		} catch (Exception e) {
			Log.e("exception", "" + e);
		}

		// initialize system service vibrator
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The tracker is made before the receiver because the receiver's constructor takes it.
		batteryStateTracker = new BatteryStateTracker(this);

		batteryReceiver = new ChargeReceiver(this, batteryStateTracker);

		// find all imageView and TextView id

		levelText = (TextView) findViewById(R.id.textViewLevel);
		batteryStatusText = (TextView) findViewById(R.id.textBatteryStatus);
		timeFullText = (TextView) findViewById(R.id.textViewTimeFull);
		chargingStatusText = (TextView) findViewById(R.id.textChargingStatus);
		// The static field is filled here, so getBatteryStateImage returns null before the first
		// onCreate.
		batteryStateImage = (ImageView) findViewById(R.id.imageViewBatteryState);

		chargeFastImage = (ImageView) findViewById(R.id.imageViewChargeFast);
		chargeFast1Image = (ImageView) findViewById(R.id.imageViewChargeFast1);

		chargeFullImage = (ImageView) findViewById(R.id.imageViewChargeFull);
		chargeFull1Image = (ImageView) findViewById(R.id.imageViewChargeFull1);

		chargeTrickleImage = (ImageView) findViewById(R.id.imageViewChargeTrickle);
		chargeTrickle1Image = (ImageView) findViewById(R.id.imageViewChargeTrickle1);

		chargeFastLineGreyImage = (ImageView) findViewById(R.id.imageViewChargeFastLineGrey);
		chargeFastLineGreenImage = (ImageView) findViewById(R.id.imageViewChargeFastLineGreen);

		chargeFullLineGreyImage = (ImageView) findViewById(R.id.imageViewChargeFullLineGrey);
		chargeFullLineGreenImage = (ImageView) findViewById(R.id.imageViewChargeFullLineGreen);

		usbChargeImage = (ImageView) findViewById(R.id.imgUsbCharge);
		acChargeImage = (ImageView) findViewById(R.id.imgAcCharge);
		wirelessChargeImage = (ImageView) findViewById(R.id.imgWirelessCharge);
		batteryImage = (ImageView) findViewById(R.id.imgBattery);

		capacityText = (TextView) findViewById(R.id.textViewBatteryCapacityVal);
		standbyText = (TextView) findViewById(R.id.textStandby);
		phoneCallText = (TextView) findViewById(R.id.textPhoneCall);
		mobileDataText = (TextView) findViewById(R.id.textMobileData);
		wifiText = (TextView) findViewById(R.id.textWifi);
		moviesText = (TextView) findViewById(R.id.textMovies);
		musicText = (TextView) findViewById(R.id.textMusic);
		fastText = (TextView) findViewById(R.id.textFast);
		fullText = (TextView) findViewById(R.id.textFull);
		trickleText = (TextView) findViewById(R.id.textTrickle);

		// The enhance button starts the whole boost flow: boostApps, then boostRam or
		// boostRamLegacy.
		enhanceButton = (Button) findViewById(R.id.btnEnhance);

		// read ram memory for boost ram feature
		readStartAvailMemory();

		// Set on click listener for enhance button
		enhanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				vibrator.vibrate(50);

				// Kills background processes of other apps, then shows the measured memory gain.
				boostApps();
			}
		});

		// Set on click listener for charging imageview
		chargeFastImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vibrator.vibrate(50);

				// A new Dialog is built on each tap, so no dialog state carries over from one tap
				// to the next.
				final Dialog dialog = new Dialog(ChargeScreenActivity.this);

				// requestWindowFeature has to be called before setContentView, or the window has
				// already been set up and the request fails.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
																		// title
																		// bar
				dialog.setContentView(R.layout.fast_charge);

				// A transparent window background lets the shape of the fast_charge layout show
				// instead of the default dialog frame.
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				// btnlater is looked up in this dialog's own layout, and the shared laterButton
				// field now points at it.
				laterButton = (Button) dialog.findViewById(R.id.btnlater);

				laterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						vibrator.vibrate(50);

						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		// The second fast-stage view gets a handler identical to the one above, so either view
		// opens the same fast_charge dialog.
		chargeFast1Image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vibrator.vibrate(50);

				final Dialog dialog = new Dialog(ChargeScreenActivity.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
																		// title
																		// bar
				dialog.setContentView(R.layout.fast_charge);

				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				laterButton = (Button) dialog.findViewById(R.id.btnlater);

				laterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						vibrator.vibrate(50);

						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		// The two full-stage views both open full_charge, built the same way as the fast-stage
		// dialog.
		chargeFullImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vibrator.vibrate(50);

				final Dialog dialog = new Dialog(ChargeScreenActivity.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
																		// title
																		// bar
				dialog.setContentView(R.layout.full_charge);

				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				laterButton = (Button) dialog.findViewById(R.id.btnlater);

				laterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						vibrator.vibrate(50);

						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		chargeFull1Image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vibrator.vibrate(50);

				final Dialog dialog = new Dialog(ChargeScreenActivity.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
																		// title
																		// bar
				dialog.setContentView(R.layout.full_charge);

				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				laterButton = (Button) dialog.findViewById(R.id.btnlater);

				laterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						vibrator.vibrate(50);

						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		// The two trickle-stage views both open trickle_charge, built the same way as the dialogs
		// above.
		chargeTrickleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vibrator.vibrate(50);

				final Dialog dialog = new Dialog(ChargeScreenActivity.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
																		// title
																		// bar
				dialog.setContentView(R.layout.trickle_charge);

				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				laterButton = (Button) dialog.findViewById(R.id.btnlater);

				laterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						vibrator.vibrate(50);

						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		chargeTrickle1Image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				vibrator.vibrate(50);

				final Dialog dialog = new Dialog(ChargeScreenActivity.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
																		// title
																		// bar
				dialog.setContentView(R.layout.trickle_charge);

				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				laterButton = (Button) dialog.findViewById(R.id.btnlater);

				laterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						vibrator.vibrate(50);

						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		// Listen for battery changes and send them to the ChargeReceiver.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state to the receiver at once and updates follow while the activity lives.
		registerReceiver(batteryReceiver, filter);

	}

	// Start the given activity and close this one
	private void openActivity(Class<?> activityClass) {

		// The target is set by class within this app, so no intent resolution is involved.
		Intent intent = new Intent();
		intent.setClass(ChargeScreenActivity.this, activityClass);
		startActivity(intent);
		// Calls this class's finish override, so the slide-out animation plays as the activity
		// closes.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes to FirstActivity rather than to whatever screen was below this one, and this
		// screen is closed.
		openActivity(FirstActivity.class);
		super.finish();
	}

	// menu resources code
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_first, menu);
		// The shared menu_first resource is reused here, and each found item gets this screen's
		// icon set.
		MenuItem itemAbReport = menu.findItem(R.id.action_report);
		itemAbReport.setIcon(R.drawable.report_5);
		MenuItem itemSettings = menu.findItem(R.id.menu_settings);
		menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
		itemSettings.setIcon(R.drawable.settings_icon_3);
		MenuItem itemFb = menu.findItem(R.id.action_fb);
		itemFb.setIcon(R.drawable.fo_logo);
		MenuItem itemWS = menu.findItem(R.id.action_whatsapp);
		itemWS.setIcon(R.drawable.ws);
		// Returning true makes the inflated menu visible.
		return true;

	}

	// Set animation on finish
	@Override
	public void finish() {
		// Animation on activity back to close
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		// overridePendingTransition has to run around finish for the slide-right exit animation to
		// apply to this close.
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item buzzes, then either opens a screen and finishes this one, or delegates to
		// AppLinks. Every handled id returns true, so the item is consumed here.
		switch (item.getItemId()) {

		case R.id.menu_more_app:

			try {
				vibrator.vibrate(50);

				// Starts an interstitial load; showInterstitialAd shows it only once it has
				// loaded, which can be after MoreActivity has already opened.
				loadMoreAd();

				// ActivityOptions.makeCustomAnimation needs API 16, so on 16 and newer the
				// slide-left animation travels with the intent, while older versions start the
				// screen with no custom transition.
				if (Build.VERSION.SDK_INT > 15) {

					try {
						startActivity(
								new Intent(ChargeScreenActivity.this,
										MoreActivity.class),
								ActivityOptions
										.makeCustomAnimation(
												ChargeScreenActivity.this,
												R.anim.slide_in_left,
												R.anim.slide_out_left)
										.toBundle());

						// super.finish skips this class's finish override, so the slide-right exit
						// is not applied over the slide-left entry supplied above.
						super.finish();

					} catch (SecurityException e) {
						Log.e("exception", "" + e);
					} catch (NullPointerException e) {
						Log.e("exception", "" + e);
					} catch (RuntimeException e) {
						Log.e("exception", "" + e);
					} catch (Exception e) {
						Log.e("exception", "" + e);
					}

				} else {

					try {
						startActivity(new Intent(ChargeScreenActivity.this,
								MoreActivity.class));
						super.finish();
					} catch (SecurityException e) {
						Log.e("exception", "" + e);
					} catch (NullPointerException e) {
						Log.e("exception", "" + e);
					} catch (RuntimeException e) {
						Log.e("exception", "" + e);
					} catch (Exception e) {
						Log.e("exception", "" + e);
					}
				}
			} catch (SecurityException | IllegalArgumentException
					| NullPointerException e) {
				Log.e("exception", "" + e);
			} catch (RuntimeException e) {
				Log.e("exception", "" + e);
			} catch (Exception e) {
				Log.e("exception", "" + e);
			} catch (Throwable e) {
				Log.e("exception", "" + e);
				e.printStackTrace();
			}
			return true;

		// Same flow as the more-apps entry, with the options ad unit and OptionActivity as the
		// target.
		case R.id.menu_settings:
			try {
				vibrator.vibrate(50);
				loadOptionsAd();
				if (Build.VERSION.SDK_INT > 15) {

					try {
						startActivity(
								new Intent(ChargeScreenActivity.this,
										OptionActivity.class),
								ActivityOptions
										.makeCustomAnimation(
												ChargeScreenActivity.this,
												R.anim.slide_in_left,
												R.anim.slide_out_left)
										.toBundle());

						super.finish();
					} catch (SecurityException e) {
						Log.e("exception", "" + e);
					} catch (NullPointerException e) {
						Log.e("exception", "" + e);
					} catch (RuntimeException e) {
						Log.e("exception", "" + e);
					} catch (Exception e) {
						Log.e("exception", "" + e);
					}

				} else {

					try {
						startActivity(new Intent(ChargeScreenActivity.this,
								OptionActivity.class));
						super.finish();
					} catch (SecurityException e) {
						Log.e("exception", "" + e);
					} catch (NullPointerException e) {
						Log.e("exception", "" + e);
					} catch (RuntimeException e) {
						Log.e("exception", "" + e);
					} catch (Exception e) {
						Log.e("exception", "" + e);
					}
				}

			} catch (SecurityException | IllegalArgumentException
					| NullPointerException e) {
				Log.e("exception", "" + e);
			} catch (RuntimeException e) {
				Log.e("exception", "" + e);
			} catch (Exception e) {
				Log.e("exception", "" + e);
			} catch (Throwable e) {
				Log.e("exception", "" + e);
				e.printStackTrace();
			}
			return true;

		// Method for report and feedback
		case R.id.menu_report:

			// menu_report and action_report below both open ReportActivity the same way.
			vibrator.vibrate(50);

			if (Build.VERSION.SDK_INT > 15) {

				try {
					startActivity(
							new Intent(ChargeScreenActivity.this,
									ReportActivity.class),
							ActivityOptions
									.makeCustomAnimation(
											ChargeScreenActivity.this,
											R.anim.slide_in_left,
											R.anim.slide_out_left)
									.toBundle());

					super.finish();
				} catch (SecurityException | IllegalArgumentException
						| NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (RuntimeException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				} catch (Throwable e) {
					Log.e("exception", "" + e);
					e.printStackTrace();
				}

			} else {
				try {
					startActivity(new Intent(ChargeScreenActivity.this,
							ReportActivity.class));
					super.finish();
				} catch (SecurityException | IllegalArgumentException
						| NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (RuntimeException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				} catch (Throwable e) {
					Log.e("exception", "" + e);
					e.printStackTrace();
				}
			}

			return true;

		// Open about screen
		case R.id.menu_about:

			// Opens AboutActivity with the same API-16 split as the other screen entries.
			vibrator.vibrate(50);

			if (Build.VERSION.SDK_INT > 15) {

				try {
					startActivity(
							new Intent(ChargeScreenActivity.this,
									AboutActivity.class),
							ActivityOptions
									.makeCustomAnimation(
											ChargeScreenActivity.this,
											R.anim.slide_in_left,
											R.anim.slide_out_left)
									.toBundle());

					super.finish();
				} catch (SecurityException | NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (RuntimeException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				}

			} else {
				try {
					startActivity(new Intent(ChargeScreenActivity.this,
							AboutActivity.class));
					super.finish();
				} catch (SecurityException | NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (RuntimeException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				}
			}

			return true;

		// Method for Choose Language
		case R.id.menu_language:

			// Opens LocaleActivity. On API 16 and newer a single catch of Exception covers the
			// start.
			vibrator.vibrate(50);

			if (Build.VERSION.SDK_INT > 15) {

				try {
					startActivity(
							new Intent(ChargeScreenActivity.this,
									LocaleActivity.class),
							ActivityOptions
									.makeCustomAnimation(
											ChargeScreenActivity.this,
											R.anim.slide_in_left,
											R.anim.slide_out_left)
									.toBundle());

					super.finish();
				} catch (Exception e) {
					Log.e("exception", "" + e);
				}

			} else {
				try {
					startActivity(new Intent(ChargeScreenActivity.this,
							LocaleActivity.class));
					super.finish();
				} catch (SecurityException | NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (RuntimeException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				}
			}

			return true;

		// Exit asks for confirmation first; dialogListener closes the screen only if the positive
		// button is pressed.
		case R.id.menu_exit:

			vibrator.vibrate(50);
			new android.support.v7.app.AlertDialog.Builder(this)
					.setMessage(getString(R.string.exitSure))
					.setPositiveButton(getString(R.string.btnOk), dialogListener)
					.setNegativeButton(getString(R.string.btnCancel), dialogListener).show();
			return true;

		// The AppLinks entries leave this screen open, unlike the entries that start one of this
		// app's activities.
		case R.id.menu_pro:

			vibrator.vibrate(50);
			AppLinks.openProVersion(ChargeScreenActivity.this);
			return true;

		case R.id.action_fb:

			vibrator.vibrate(50);
			AppLinks.openFacebookPage(ChargeScreenActivity.this);
			return true;

		case R.id.action_whatsapp:

			vibrator.vibrate(50);

			AppLinks.shareOnWhatsApp(ChargeScreenActivity.this);

			return true;

		case R.id.action_rateapp:

			vibrator.vibrate(50);

			AppLinks.rateApp(ChargeScreenActivity.this);

			return true;

		case R.id.action_report:

			vibrator.vibrate(50);

			if (Build.VERSION.SDK_INT > 15) {

				try {
					startActivity(
							new Intent(ChargeScreenActivity.this,
									ReportActivity.class),
							ActivityOptions
									.makeCustomAnimation(
											ChargeScreenActivity.this,
											R.anim.slide_in_left,
											R.anim.slide_out_left)
									.toBundle());
					super.finish();
				} catch (SecurityException | IllegalArgumentException
						| NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (RuntimeException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				} catch (Throwable e) {
					Log.e("exception", "" + e);
					e.printStackTrace();
				}

			} else {

				try {
					startActivity(new Intent(ChargeScreenActivity.this,
							ReportActivity.class));
					super.finish();
				} catch (SecurityException | IllegalArgumentException
						| NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (RuntimeException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				} catch (Throwable e) {
					Log.e("exception", "" + e);
					e.printStackTrace();
				}

			}

			return true;

		// The action-bar up arrow behaves like the back button: it opens FirstActivity and closes
		// this screen.
		case android.R.id.home:

			vibrator.vibrate(50);
			openActivity(FirstActivity.class);
			super.finish();

			return true;

		default:
			// Unhandled ids go to the base class, which returns false for items it does not know.
			return super.onOptionsItemSelected(item);
		}

	}

	// Exit confirmation dialog listener
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is a DialogInterface.BUTTON_* constant, so each button can be told apart
			// inside one listener.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				vibrator.vibrate(50);

				Toast.makeText(ChargeScreenActivity.this,
						getString(R.string.thanksExit), Toast.LENGTH_SHORT)
						.show();
				// The overridden finish is used here, so leaving through the exit dialog plays the
				// slide-right animation.
				finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:

				vibrator.vibrate(50);
				dialog.cancel();
				break;

			default:
				break;
			}
		}
	};

	// Unregister the ChargeReceiver when the Activity is destroyed.
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate, and runs before super.onDestroy so the receiver
		// gets no broadcasts for a destroyed screen.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	// Getters for the views updated by the ChargeReceiver

	public static ImageView getBatteryStateImage() {
		// Static, so the receiver can reach the battery state view without holding the activity.
		// It returns null before the first onCreate.
		return batteryStateImage;
	}

	public ImageView getWirelessIcon() {
		return wirelessChargeImage;
	}

	public ImageView getBatteryIcon() {
		return batteryImage;
	}

	public TextView getLevelText() {
		return levelText;
	}

	public TextView getStatusText() {
		return batteryStatusText;
	}

	public TextView getTimeText() {
		return timeFullText;
	}

	/**
	 * Returns chargingStatusText, the label that goes with the time-to-full text.
	 */
	public TextView getTimeLabel() {
		return chargingStatusText;
	}

	public TextView getCapacityText() {
		return capacityText;
	}

	public TextView getStandbyText() {
		return standbyText;
	}

	public TextView getPhoneCallText() {
		return phoneCallText;
	}

	public TextView getMobileDataText() {
		return mobileDataText;
	}

	public TextView getWifiText() {
		return wifiText;
	}

	public TextView getMoviesText() {
		return moviesText;

	}

	public TextView getMusicText() {
		return musicText;
	}

	public ImageView getUsbIcon() {
		return usbChargeImage;
	}

	public ImageView getAcIcon() {
		return acChargeImage;
	}

	/**
	 * The stage getters come in pairs: the StageIcon getter returns the plain view and the
	 * AnimationView getter returns its "1" counterpart.
	 */
	public ImageView getFastStageIcon() {
		return chargeFastImage;
	}

	public ImageView getFastAnimationView() {
		return chargeFast1Image;
	}

	public ImageView getFullStageIcon() {
		return chargeFullImage;
	}

	public ImageView getFullAnimationView() {
		return chargeFull1Image;
	}

	public ImageView getTrickleStageIcon() {
		return chargeTrickleImage;
	}

	public ImageView getTrickleAnimationView() {
		return chargeTrickle1Image;
	}

	/**
	 * The two joining lines each have a grey view and a green view; the green one is returned by
	 * the getter without the Grey suffix.
	 */
	public ImageView getFastToFullLineGrey() {
		return chargeFastLineGreyImage;
	}

	public ImageView getFastToFullLine() {
		return chargeFastLineGreenImage;
	}

	public ImageView getFullToTrickleLineGrey() {
		return chargeFullLineGreyImage;
	}

	public ImageView getFullToTrickleLine() {
		return chargeFullLineGreenImage;
	}

	public TextView getFastStageText() {
		return fastText;
	}

	public TextView getFullStageText() {
		return fullText;
	}

	public TextView getTrickleStageText() {
		return trickleText;
	}

	/*
	 * App Boost method and Calculation
	 * 
	 * Kills the background processes of installed non-system apps, then
	 * shows how much RAM became available.
	 */

	public void boostApps() {

		try {
			// Passing 0 asks for the basic ApplicationInfo of every installed package with no
			// extra metadata.
			final List<ApplicationInfo> packages = getPackageManager()
					.getInstalledApplications(0);
			ActivityManager am = (ActivityManager) ChargeScreenActivity.this
					.getSystemService(Context.ACTIVITY_SERVICE);
			String myPackage = getApplicationContext().getPackageName();

			for (ApplicationInfo packageInfo : packages) {
				// FLAG_SYSTEM is bit 0, so the masked value is 1 exactly for system apps, which
				// are skipped.
				if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					continue;
				}

				// This app is skipped, so its own process is never asked to die.
				if (packageInfo.packageName.equals(myPackage)) {
					continue;
				}

				// Needs the KILL_BACKGROUND_PROCESSES permission; without it a SecurityException
				// ends the loop and is logged, and boostRam is then not reached.
				am.killBackgroundProcesses(packageInfo.packageName);

			}
			// Measures only after the loop, so every kill request has been made before available
			// memory is read again.
			boostRam();
		} catch (ActivityNotFoundException | SecurityException
				| NullPointerException e) {
			Log.e("exception", e + "");
		} catch (RuntimeException e) {
			Log.e("exception", e + "");
		} catch (Exception e) {
			Log.e("exception", e + "");
		}

	}

	// boostRam directs to appropriate boost method for build version
	public void boostRam() {

		// Resets the shared counter so the new dialog counts up from 0.
		boostCounter = 0;

		try {

			MemoryInfo mi = new MemoryInfo();

			final ActivityManager activityManager = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);

			// API 16 and newer compare against startAvailMemory; older versions go to
			// boostRamLegacy, which compares against fallbackAvailMemory.
			if (Build.VERSION.SDK_INT > 15) {

				activityManager.getMemoryInfo(mi);
				// 0x100000 is 1,048,576 bytes, so this is whole megabytes rounded down; availMem
				// of 1,572,864,000 bytes gives 1500.
				long availableMegs = mi.availMem / 0x100000L;

				// Gain in megabytes since onCreate; for example a start of 1500 and a current 1512
				// give a diff of 12.
				final long diff = availableMegs - startAvailMemory;

				// Only a positive gain opens the counting dialog; zero or less shows the msg_boost
				// alert instead.
				if ((int) diff > 0) {

					Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide
																			// title
																			// bar

					dialog.setContentView(R.layout.boosted_ram);

					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					// These views come from this dialog's layout, so the fields now point into the
					// dialog just built.
					boostedRamText = (TextView) dialog
							.findViewById(R.id.textBoostedRam);
					rate5Button = (Button) dialog.findViewById(R.id.btnrate5);
					laterButton = (Button) dialog.findViewById(R.id.btnlater);
					noAdsButton = (Button) dialog.findViewById(R.id.btnnoads);

					// The count runs on a worker thread so that the 30 ms sleeps never block the
					// UI thread; it posts each step through the main-thread handler.
					new Thread(new Runnable() {

						@Override
						public void run() {

							try {
								// The loop runs while boostCounter is at most diff, so 0 through
								// diff are all posted; a diff of 12 gives 13 steps, about 390 ms
								// at 30 ms each.
								while (boostCounter <= diff) {

									// Taken when posted, so a runnable that runs late still shows
									// its own step and the count ends at diff.
									final int shownCounter = boostCounter;
									handler.post(new Runnable() {
										@Override
										public void run() {

											try {
												boostedRamText
														.setText(String
																.valueOf(shownCounter));

											} catch (SecurityException
													| IllegalStateException
													| IllegalArgumentException
													| NullPointerException e) {
												Log.e("exception", e + "");
											} catch (RuntimeException e) {
												Log.e("exception", e + "");
											} catch (Exception e) {
												Log.e("exception", e + "");
											} catch (Throwable e) {
												Log.e("exception", "" + e);
												e.printStackTrace();
											}
										}
									});

									try {
										Thread.sleep(30); // thread to sleep for 30 milliseconds
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// Incremented only after the step has been posted and the
									// sleep has ended, so each step is shown before the next
									// begins.
									boostCounter++;
								}
							} catch (SecurityException
									| IllegalStateException
									| IllegalArgumentException
									| NullPointerException e) {
								Log.e("exception", e + "");
							} catch (RuntimeException e) {
								Log.e("exception", e + "");
							} catch (Exception e) {
								Log.e("exception", e + "");
							} catch (Throwable e) {
								Log.e("exception", "" + e);
								e.printStackTrace();
							}
						} // end of run

					}).start();

					// The rate button opens the rating flow through AppLinks and closes the
					// dialog.
					rate5Button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							vibrator.vibrate(50);

							AppLinks.rateApp(ChargeScreenActivity.this);
							dialog.dismiss();
						}
					});

					// The later button starts an interstitial load, which shows itself once
					// loaded, and closes the dialog at once.
					laterButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							vibrator.vibrate(50);

							loadChargeAd();
							dialog.dismiss();
						}
					});

					// The no-ads button opens the pro version through AppLinks and closes the
					// dialog.
					noAdsButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							vibrator.vibrate(50);

							AppLinks.openProVersion(ChargeScreenActivity.this);
							dialog.dismiss();
						}
					});
					// The dialog is shown after the counting thread has started; posted steps that
					// run before it appears still set the text of its view.
					dialog.show();

				} else {
					// Shown when available memory did not rise since onCreate.
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							ChargeScreenActivity.this);
					builder.setIcon(R.drawable.exclamation_4).setTitle(
							R.string.alert);
					builder.setMessage(R.string.msg_boost)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).show();
				}

			} else {
				// Older API path; it also reads /proc/meminfo.
				boostRamLegacy();
			}

		} catch (ActivityNotFoundException | SecurityException
				| NullPointerException e) {
			Log.e("exception", e + "");
		} catch (RuntimeException e) {
			Log.e("exception", e + "");
		} catch (Exception e) {
			Log.e("exception", e + "");
		}

	}

	/**
	 * Memory-gain check for API 15 and below. It compares against fallbackAvailMemory from
	 * readAvailMemory and shows the same dialogs as boostRam.
	 */
	public void boostRamLegacy() {

		boostCounter = 0;

		try {

			// / Initialize the memory manager
			final ActivityManager activityManager = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);

			MemoryInfo mi = new MemoryInfo();
			activityManager.getMemoryInfo(mi);

			// Whole megabytes, as in boostRam; the cast to int matches the int held in
			// fallbackAvailMemory.
			int availableMegs = (int) (mi.availMem / 0x100000L);

			BufferedReader reader = null;
			
			// All of the result handling below sits inside this check, so without /proc/meminfo no
			// dialog or alert is shown.
			if (new File("/proc/meminfo").exists()) {
				try {
					reader = new BufferedReader(new FileReader("/proc/meminfo"));

					String line = null;
					// Every line is scanned; if MemTotal appeared more than once, the last match
					// would win.
					while ((line = reader.readLine()) != null) {
						if (line.contains("MemTotal")) {
							// For a line such as "MemTotal:    3844712 kB", splitting on " kB"
							// keeps the part before the unit, the text after ':' is taken, and
							// removing whitespace leaves "3844712".
							String[] stringAfterSplit = line.split(" kB");
							String memTotal = stringAfterSplit[0];
							String totalMem = memTotal.substring(
									memTotal.indexOf(":") + 1,
									memTotal.length());
							totalMem = totalMem.replaceAll("\\s", "");
							// totalMemory holds kilobytes as read from the file; the gain below is
							// computed only from ActivityManager megabytes.
							totalMemory = Integer.parseInt(totalMem);
						}
					}


				// Gain in megabytes since readAvailMemory ran in onCreate; for example 700 now
				// against a start of 690 gives 10.
				final int diff = availableMegs - fallbackAvailMemory;

				if (diff > 0) {

					final Dialog dialog = new Dialog(this);
					dialog.setContentView(R.layout.boosted_ram);

					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					boostedRamText = (TextView) dialog
							.findViewById(R.id.textBoostedRam);
					rate5Button = (Button) dialog.findViewById(R.id.btnrate5);
					laterButton = (Button) dialog.findViewById(R.id.btnlater);
					noAdsButton = (Button) dialog.findViewById(R.id.btnnoads);

					new Thread(new Runnable() {

						@Override
						public void run() {

							try {

								// Same count as in boostRam: 0 through diff, one step every 30 ms.
								while (boostCounter <= diff) {

									handler.post(new Runnable() {
										@Override
										public void run() {

											try {
												// Reads boostCounter when this runnable runs on the
												// main thread, not when it was posted, so the text
												// shows whatever the counter holds at that moment.
												boostedRamText
														.setText(String
																.valueOf(boostCounter));

											} catch (SecurityException
													| IllegalStateException
													| IllegalArgumentException
													| NullPointerException e) {
												Log.e("exception", e + "");
											} catch (RuntimeException e) {
												Log.e("exception", e + "");
											} catch (Exception e) {
												Log.e("exception", e + "");
											} catch (Throwable e) {
												Log.e("exception", "" + e);
												e.printStackTrace();
											}
										}
									});

									try {
										Thread.sleep(30); // thread to sleep for 30 milliseconds
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									boostCounter++;
								}

							} catch (SecurityException
									| IllegalStateException
									| IllegalArgumentException
									| NullPointerException e) {
								Log.e("exception", e + "");
							} catch (RuntimeException e) {
								Log.e("exception", e + "");
							} catch (Exception e) {
								Log.e("exception", e + "");
							} catch (Throwable e) {
								Log.e("exception", "" + e);
								e.printStackTrace();
							}

						} // end of run

					}).start();

					rate5Button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							vibrator.vibrate(50);

							AppLinks.rateApp(ChargeScreenActivity.this);
							dialog.dismiss();
						}
					});

					laterButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							vibrator.vibrate(50);

							loadChargeAd();
							dialog.dismiss();
						}
					});

					noAdsButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							vibrator.vibrate(50);

							AppLinks.openProVersion(ChargeScreenActivity.this);
							dialog.dismiss();
						}
					});

					dialog.show();

				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							ChargeScreenActivity.this);
					builder.setIcon(R.drawable.exclamation_4).setTitle(
							R.string.alert);
					builder.setMessage(R.string.msg_boost)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).show();
				}
				
				// The reader is closed only after the dialogs are set up; an IOException from
				// reading or closing is logged in the catch below.
				if (reader != null)
				{
					reader.close();
				}
			} catch (IOException e) {

				Log.e("exception", e + "");

			}

		}
		} catch (ActivityNotFoundException | SecurityException
				| NullPointerException e) {
			Log.e("exception", e + "");
		} catch (RuntimeException e) {
			Log.e("exception", e + "");
		} catch (Exception e) {
			Log.e("exception", e + "");
		}

	}

	// Get start available memory method. it directs to appropriate method for
	// build version.
	public void readStartAvailMemory() {

		try {

			ActivityManager am = (ActivityManager) ChargeScreenActivity.this
					.getSystemService(Context.ACTIVITY_SERVICE);
			MemoryInfo mi = new MemoryInfo();

			// The start figure goes to startAvailMemory on API 16 and newer, and to
			// fallbackAvailMemory through readAvailMemory on older ones, matching what each boost
			// path compares against.
			if (Build.VERSION.SDK_INT > 15) {
				am.getMemoryInfo(mi);
				// Megabytes rounded down, as in boostRam, so both readings use the same unit.
				startAvailMemory = mi.availMem / 0x100000L;

			} else {
				readAvailMemory();
			}
		} catch (ActivityNotFoundException | SecurityException
				| NullPointerException e) {
			Log.e("exception", e + "");
		} catch (RuntimeException e) {
			Log.e("exception", e + "");
		} catch (Exception e) {
			Log.e("exception", e + "");
		}
	}

	// Get available memory in Legacy build
	public void readAvailMemory() {

		try {

			ActivityManager am = (ActivityManager) ChargeScreenActivity.this
					.getSystemService(Context.ACTIVITY_SERVICE);
			MemoryInfo mi = new MemoryInfo();

			am.getMemoryInfo(mi);
			// Stored as int megabytes, so boostRamLegacy subtracts this from an int reading of its
			// own.
			fallbackAvailMemory = (int) (mi.availMem / 0x100000L);

		} catch (ActivityNotFoundException | SecurityException
				| NullPointerException e) {
			Log.e("exception", e + "");
		} catch (RuntimeException e) {
			Log.e("exception", e + "");
		} catch (Exception e) {
			Log.e("exception", e + "");
		}
	}

	// Method for creating an interstitial ad object and loading it.
	public void loadChargeAd() {
		// Each call builds a new InterstitialAd and replaces the field, so showInterstitialAd acts
		// on the ad requested most recently.
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAd
				.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_charge));
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);

		// The listener shows the ad as soon as it loads, so the interstitial may appear over
		// whatever screen is in front at that moment.
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitialAd();
			}
		});
	}

	// Method for creating an interstitial ad object and loading it.
	public void loadOptionsAd() {
		// Same as loadChargeAd but with the options ad unit, and any failure here is logged
		// instead of thrown to the menu handler.
		try {
			interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
			interstitialAd
					.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_options));
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

			interstitialAd.loadAd(adRequest);

			interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {
					showInterstitialAd();
				}
			});

		} catch (SecurityException | IllegalArgumentException
				| NullPointerException e) {
			Log.e("exception", e + "");
		} catch (RuntimeException e) {
			Log.e("exception", e + "");
		} catch (Exception e) {
			Log.e("exception", e + "");
		} catch (Throwable e) {
			Log.e("exception", "" + e);
			e.printStackTrace();
		}

	}

	// Method for creating an interstitial ad object and loading it.
	public void loadMoreAd() {
		// Same as loadChargeAd but with the more-apps ad unit; it is called from the more-apps
		// menu entry.
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAd
				.setAdUnitId(getString(R.string.banner_ad_unit_id_banishbhaskar_window_more));
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitialAd();
			}
		});
	}

	// Method for display an interstitial ad object
	public void showInterstitialAd() {
		try {
			// Shows the ad only once loading is done; if no load method has run yet the field is
			// null, and the NullPointerException is caught and logged.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();

			}
		} catch (SecurityException | IllegalArgumentException
				| NullPointerException e) {
			Log.e("exception", e + "");
		} catch (RuntimeException e) {
			Log.e("exception", e + "");
		} catch (Exception e) {
			Log.e("exception", e + "");
		} catch (Throwable e) {
			Log.e("exception", "" + e);
			e.printStackTrace();
		}

	}

	/**
	 * Shared by the three load methods and showInterstitialAd; it holds whichever interstitial was
	 * created last, or null before the first load.
	 */
	com.google.android.gms.ads.InterstitialAd interstitialAd;

}

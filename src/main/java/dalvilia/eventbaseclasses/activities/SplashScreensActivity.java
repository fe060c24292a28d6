/*
 * Shows a splash screen made of a local asset web page plus the first configured image, background
 * colour and scale style, and sets the launcher badge to the unread notification count. Leaving
 * the splash always goes through moveToMainMenu, which starts the configured navigation activity
 * and finishes this one. Leaving is triggered by the close or skip buttons, or by timers that
 * setup schedules. The static arrays are the configuration, and only their first entries are read.
 * onPause cancels the pending timers, and onResume re-arms them.
 */
package dalvilia.eventbaseclasses.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.settings.Classes;
import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.utils.FontChangeCrawler;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashScreensActivity extends AppCompatActivity {

  private static final String TAG = "SplashScreensActivity";
  /**
   * Delays in milliseconds that are summed in setup, so { 1000, 5000 } posts the exit at 1000 ms
   * and again at 6000 ms.
   */
  protected static long[] SPLASH_TIMES = new long[] { 1000, 5000 };

  public enum ImageStyle {
    FULLSCREEN, CENTER
  }

  /**
   * The list of splash images. If none, simply go directly to the default activity. The first image is displayed.
   */
  protected static int[] IMAGES_RESOURCES = new int[] {};
  /**
   * The background color of the splash screen, for each splash image.
   */
  protected static int[] BACKGROUND_COLORS = new int[] {};

  /**
   * The scale style for each splash image. Can be null.
   */
  protected static ImageStyle[] IMAGES_STYLES = new ImageStyle[] {};

  private Handler handler;
  private Runnable runnable;
  private Button mSplashCloseButton;
  private ImageView mSplashImage;
  private Button mSplashSkipButton;
  private View mBackGround;
  /**
   * Makes setup run once per activity instance, even though onResume calls it twice and on every
   * resume.
   */
  private boolean alreadySetup = false;

  @Override
  protected void onPause() {
    // Drops every pending post of the exit runnable, so the splash does not navigate away while it
    // is paused.
    handler.removeCallbacks(runnable);
    super.onPause();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      FontChangeCrawler.replaceFonts(this, findViewById(android.R.id.content), R.font.proxima_nova);
    } else {
      FontChangeCrawler.replaceFonts(this, findViewById(android.R.id.content), R.font.proxima_nova_600_normal);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutInflater().inflate(R.layout.splashscreen_layout, null));
    mBackGround = findViewById(R.id.background);
    mSplashImage = findViewById(R.id.splash_image);
    mSplashSkipButton = findViewById(R.id.skip_ad_button);
    mSplashCloseButton = findViewById(R.id.close_ad_button);
    WebView splashWebView = findViewById(R.id.splash_webview);
    splashWebView.setWebViewClient(new OpenUrlWebViewClient(this));
    // Links in this page that are not asset pages open in an external viewer through
    // OpenUrlWebViewClient.
    splashWebView.loadUrl(FilesManager.getAssetsPath() + "/splash.html");

    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    int result = googleAPI.isGooglePlayServicesAvailable(this);
    if (result != ConnectionResult.SUCCESS) {
      googleAPI.makeGooglePlayServicesAvailable(this);
      // Returning here skips the images, colours and badge, but onResume still runs setup, so the
      // exit timers are armed anyway.
      return;//Play services are not available
    }

    if(IMAGES_RESOURCES==null || IMAGES_RESOURCES.length<=0){
      // With no images the splash is left at once, and the remaining setup still runs on the
      // finishing activity.
      moveToMainMenu();
    }
    else {
      mSplashImage.setImageResource(IMAGES_RESOURCES[0]);
    }
    if (BACKGROUND_COLORS != null && BACKGROUND_COLORS.length > 0) {
      mBackGround.setBackgroundColor(BACKGROUND_COLORS[0]);
    }
    if (IMAGES_STYLES != null && IMAGES_STYLES.length > 0) {
      ImageStyle style = IMAGES_STYLES[0];
      switch (style) {
        case CENTER:
          mSplashImage.setScaleType(ImageView.ScaleType.CENTER);
          break;

        case FULLSCREEN:
          // FULLSCREEN scales the image to fit inside the view while keeping its aspect ratio, and
          // CENTER leaves it unscaled.
          mSplashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
          break;
      }
    }
    initBadge();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if(handler!=null){
      // The handler only exists once setup has run, so this re-arms a one-second exit after a
      // pause.
      handler.postDelayed(runnable, 1000);
    }
    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    int result = googleAPI.isGooglePlayServicesAvailable(this);
    if (result == ConnectionResult.SUCCESS) {
      setup();
    }
    else {
      googleAPI.makeGooglePlayServicesAvailable(this);
    }
    // This second call returns immediately because of alreadySetup.
    setup();
  }

  private void initBadge(){
    int numberOfNotifs = FilesManager.getUnreadNotificationsCount(this);
    if (numberOfNotifs == 0) {
      ShortcutBadger.removeCount(this);
    }
    else {
      ShortcutBadger.applyCount(this, numberOfNotifs);
    }
  }
  private void setup() {
    if (alreadySetup) {
      return;
    }
    alreadySetup = true;
    mSplashCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moveToMainMenu();
      }
    });
    mSplashSkipButton.setOnClickListener(new SkipAdClickListener(this));

    SharedPreferences prefs = getSharedPreferences("MyCountFile", MODE_PRIVATE);
    int runCount = prefs.getInt("run_count", 1);
    // The stored counter starts at 1 and stops at 2: the first run reads 1 and writes 2, and later
    // runs read 2 and write nothing.
    if (runCount < 2) {
      prefs.edit().putInt("run_count", ++runCount).commit();
    }

    long delay = 0;
    handler = new Handler();
    runnable = new Runnable() {
      @Override
      public void run() {

        moveToMainMenu();
      }
    };
    for (int i = 0; i < SPLASH_TIMES.length; i++) {
      delay += SPLASH_TIMES[i];
      // The same runnable is posted once per entry, and repeated exits are harmless because
      // moveToMainMenu ignores calls once finishing.
      handler.postDelayed(runnable, delay);
    }
  }

  final void skipAd() {
    // Ads are turned off before leaving, so the setting is saved even though the activity finishes
    // right after.
    Settings.setDisplayAds(this, false);
    moveToMainMenu();
  }

  // Open the navigation activity and close the splash screen
  private void moveToMainMenu() {
    // Already finishing, the navigation activity was started before
    if (isFinishing()) {
      // This guard lets the close button, the skip button and several timers all call here without
      // starting the navigation activity twice.
      return;
    }
    Intent intent = new Intent(SplashScreensActivity.this, Classes.getNavigationActivityClass());
    startActivity(intent);
    finish();
  }
}

/*
 * Forwards a click to SplashScreensActivity.skipAd, which turns ads off in the settings and leaves
 * the splash screen.
 */
package dalvilia.eventbaseclasses.activities;

import android.view.View;

/** Skips the splash ad when clicked. */
final class SkipAdClickListener implements View.OnClickListener {
  private final SplashScreensActivity activity;

  SkipAdClickListener(SplashScreensActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.skipAd();
  }
}

package dalvilia.eventbaseclasses.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps local asset pages in the WebView and opens other links outside. */
class OpenUrlWebViewClient extends WebViewClient {
  private final SplashScreensActivity activity;

  OpenUrlWebViewClient(SplashScreensActivity activity) {
    super();
    this.activity = activity;
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Local asset pages are loaded by the WebView itself.
    if (url.contains("android_asset")) {
      return false;
    }

    Intent startBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    activity.startActivity(startBrowser);
    return true;
  }
}

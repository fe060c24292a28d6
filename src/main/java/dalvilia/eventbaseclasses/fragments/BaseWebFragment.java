/*
 * Shows website pages inside a fragment using two stacked WebViews, and falls back to a cached
 * copy, a precached copy or an empty asset page when the network is slow or missing. onCreateView
 * finds the views, and onCreateOptionsMenu then configures both WebViews and calls
 * switchArguments, which turns the fragment arguments into one of the navigateTo* calls.
 * navigateTo chooses a source for the front view and then asks the back view for a fresh online
 * copy; when that copy becomes visible, the two views swap roles. The shared WebViewClient handles
 * in-app link schemes, adds the bearer token to website requests, serves precache files and starts
 * the timeout and error fallbacks. It also offers picture upload: a chooser, then the camera or a
 * picker, then onActivityResult, then UploadFileTask.
 */
package dalvilia.eventbaseclasses.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.api.WebAPI;
import dalvilia.eventbaseclasses.data.UserInformations;
import dalvilia.eventbaseclasses.security.Crypter;
import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.settings.Website;
import dalvilia.eventbaseclasses.utils.AnalyticsUtils;
import dalvilia.eventbaseclasses.utils.WebUtils;
import dalvilia.eventbaseclasses.workers.CreateCacheCopyTask;
import dalvilia.eventbaseclasses.workers.LoginTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class BaseWebFragment extends Fragment
{
    private static final String TAG = "BaseWebFragment";
    /**
     * Bundle keys that the getInstance factories write and switchArguments reads. GROUP_UID_FIELD
     * and PERSON_UID_FIELD are written by a factory but never read in this class.
     */
    protected static final String PAGENAME_FIELD = "pagename";
    protected static final String BACKPAGENAME_FIELD = "backpagename";
    protected static final String ADD_PAGE_TO_LIST_FIELD = "add_page_to_list";
    protected static final String MENUITEM_FIELD = "menuitem";
    protected static final String GROUP_UID_FIELD = "group_uid";
    protected static final String PERSON_UID_FIELD = "person_uid";

    private static final String TEL_PREFIX = "tel:";
    /**
     * Tell the two results apart when they arrive in onActivityResult: picking an existing image,
     * or taking a new picture with the camera.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int TAKE_PICTURE_REQUEST_CODE = 2;

    /**
     * Set by createImageFile just before the camera is started, and read when the
     * TAKE_PICTURE_REQUEST_CODE result arrives, so the camera result depends on this value being
     * filled first.
     */
    private String mCurrentPhotoPath;
    /**
     * Menu item whose icon and title navigateTo replaces on each page. It stays null until
     * onCreateOptionsMenu runs, and findItem may also leave it null, which is why navigateTo
     * checks it.
     */
    private MenuItem currentNavigationIcon;
    private View mRootView;

    /**
     * The view the user sees. It is swapped with mBackWebView in onPageCommitVisible, so over time
     * these two fields point at both widgets in turn, and callbacks compare against them rather
     * than against a fixed view.
     */
    private WebView mWebView;
    /**
     * Loads a fresh online copy of the current page behind the front view, and becomes the front
     * view once that copy is committed.
     */
    private WebView mBackWebView;

    private ProgressBar mLoadingProgressBar;
    /**
     * Banner that setLastCacheDate fills and shows whenever a cached or precached page is
     * displayed. It is hidden on every online or raw load and whenever the back view takes over.
     */
    private View mCacheDateLayout;
    private TextView mCacheDateText;
    private Button mRefreshDataButton;

    /**
     * When true, shouldInterceptRequest answers every request of the front view from the precache
     * files. It is set true only by the three precache fallbacks, and every other load path resets
     * it to false.
     */
    private boolean loadPrecache;
    /**
     * Runs the delayed retry that follows a cache miss. It is cleared on online navigation, on a
     * file-not-found error and in onDetach, and removeCallbacksAndMessages(null) drops every
     * pending runnable at once.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the load timeout posted in onPageStarted. onPageFinished of either view clears all of
     * it, so one finishing page also cancels a timeout pending for the other view.
     */
    private final Handler mHandlerWebviewTimeout = new Handler();

    /**
     * One-shot flag. When false, the next navigation skips NavigationActivity.addPage and sets the
     * flag back to true, so only the first page of this fragment is kept off the list.
     */
    private boolean addPageToList = true;
    /**
     * A value of -1 means no saved position. The saved position is taken from the front view
     * during loading and on refresh, and onPageCommitVisible puts it back so the page keeps its
     * place across a reload or a swap.
     */
    private int scrollX = -1;
    private int scrollY = -1;


    public BaseWebFragment()
    {
        // Required empty public constructor
    }

    /**
     * Uploads one picture. The constructor opens the file descriptor and reads the user id on the
     * calling thread; doInBackground decodes, scales, compresses and posts the image;
     * onPostExecute shows a toast. The context is held weakly, so a running task does not keep the
     * activity reachable.
     */
    private static class UploadFileTask extends AsyncTask<Uri, Void, Boolean>
    {
        private final WeakReference<Context> mContext;
        private final String userId;
        private final ParcelFileDescriptor parcelFileDescriptor;

        private UploadFileTask(final Context context, final Uri uri)
        {
            mContext = new WeakReference<>(context);
            userId = User.getInformations(context).getUserId();

            // If the uri cannot be opened, the field stays null, getBitmapFromFileDescriptor
            // returns null, and the task reports failure instead of throwing.
            ParcelFileDescriptor tmpParcelFileDescriptor = null;
            try
            {
                tmpParcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

            parcelFileDescriptor = tmpParcelFileDescriptor;
        }

        @Override
        protected Boolean doInBackground(final Uri... params)
        {
            // onActivityResult calls execute with no arguments, so params arrives as an empty
            // array and passes both checks. The uri given to the constructor is the only image
            // source used.
            if (params == null)
            {
                return false;
            }

            if (params.length > 1)
            {
                return false;
            }

            try
            {
                // Decoding closes the descriptor, so a task instance can read its image only once.
                Bitmap bitmap = getBitmapFromFileDescriptor(parcelFileDescriptor);
                bitmap = scaleImage(bitmap);

                if (bitmap == null)
                {
                    return false;
                }

                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect on the result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);

                final byte[] byteArray = byteArrayOutputStream.toByteArray();

                Map<String, String> arguments = new HashMap<>();
                arguments.put("uid", Crypter.encode(userId));

                Map<String, byte[]> fileStreams = new HashMap<>();
                // The server sees a name built from the current time in milliseconds, in the form
                // File_<millis>.png, so two uploads in the same millisecond would share a name.
                fileStreams.put(String.format(Locale.ENGLISH, "File_%d.png", Calendar.getInstance().getTime().getTime()), byteArray);

                // Success means only that a response came back at all; its content is logged but
                // not checked.
                String response = WebAPI.connectToWebserviceMultipart(Website.getPictureUploaderUrl(), arguments, fileStreams);

                Log.d(TAG, "Response :\n" + response);

                return response != null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns null for a null descriptor. BitmapFactory also returns null when the data is not
         * a decodable image, and scaleImage passes that null along.
         */
        private Bitmap getBitmapFromFileDescriptor(final ParcelFileDescriptor parcelFileDescriptor) throws IOException
        {
            if (parcelFileDescriptor == null)
            {
                return null;
            }

            final Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
            return image;
        }

        /**
         * Fits the longer side to 400 pixels and keeps the ratio, truncating with integer
         * division. For example, 1200x800 becomes 400x266 (800*400/1200 = 266.67), and 800x1200
         * becomes 266x400. A square image takes the else branch and becomes 400x400. Smaller
         * images are scaled up, so 100x50 becomes 400x200. The multiplication comes before the
         * division so the fraction is not lost.
         */
        private Bitmap scaleImage(final Bitmap bitmap)
        {
            if (bitmap == null)
            {
                return null;
            }

            final int maxSize = 400;
            final int imageWidth = bitmap.getWidth();
            final int imageHeight = bitmap.getHeight();

            int resizeWidth;
            int resizeHeight;

            if (imageWidth > imageHeight)
            {
                resizeWidth = maxSize;
                resizeHeight = (imageHeight * maxSize) / imageWidth;
            }
            else
            {
                resizeHeight = maxSize;
                resizeWidth = (imageWidth * maxSize) / imageHeight;
            }

            return Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, false);
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);

            if (mContext.get() == null)
            {
                return;
            }

            if (aBoolean)
            {
                Toast.makeText(mContext.get(), R.string.upload_picture_success, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(mContext.get(), R.string.upload_picture_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Without this, onCreateOptionsMenu would never run, and that method is where the WebViews are
     * configured and the first page is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Does far more than build the menu. It wires the refresh button, configures both WebViews and
     * starts navigation through switchArguments. It reads the views found in onCreateView, so it
     * must run after them. Each time the menu is rebuilt, the clients are installed again and the
     * page is navigated again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        currentNavigationIcon = menu.findItem(R.id.navigation_icon);

        // Refresh bypasses every cache and reloads the current page online. Without a network
        // connection, or with an empty URL, nothing happens.
        mRefreshDataButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (getActivity() != null && Settings.hasNetworkConnection(getActivity()))
                {
                    loadPrecache = false;
                    mCacheDateLayout.setVisibility(View.GONE);
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                    String url = mWebView.getUrl();
                    if (url == null || url.length() == 0)
                    {
                        return;
                    }

                    // Saved so that onPageCommitVisible restores the scroll position after the
                    // reload.
                    scrollX = mWebView.getScrollX();
                    scrollY = mWebView.getScrollY();

                    // A precache address is turned back into a website address through silent
                    // login. The "aspx_" to "aspx?" replacement undoes the '?' to '_' mapping done
                    // in navigateTo: precache path + "/agenda.aspx_f_lang=en" becomes
                    // "/agenda.aspx?f_lang=en", which is then used as the ReturnUrl. Underscores
                    // inside parameter names such as f_lang are left alone because only "aspx_" is
                    // matched.
                    if (url.startsWith(FilesManager.getPrecachePath()))
                    {
                        String relativeUrl = url.replace(FilesManager.getPrecachePath(), "").replace("aspx_", "aspx?");
                        url = String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), relativeUrl);
                    }

                    mWebView.loadUrl(url);
                }
            }
        });

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;

        // Both views get identical clients and settings; each callback tells the views apart by
        // comparing the view it receives with the current fields.
        configureWebView(mWebView);
        configureWebView(mBackWebView);

        // Runs after the views are configured, so the very first load already uses the
        // interception and fallback clients.
        switchArguments();
    }

    /**
     * Decides the first page from the arguments. A non-zero menu id wins and is routed by sign-in
     * state. A page name is offered first to customSwitchArguments and otherwise mapped through a
     * fixed set of names. With no arguments at all, the fragment goes home when signed in and to
     * login otherwise. A bundle with menu id 0 and no page name loads nothing.
     */
    private void switchArguments()
    {
        if (getArguments() != null)
        {
            addPageToList = getArguments().getBoolean(ADD_PAGE_TO_LIST_FIELD, true);

            // Navigation among application pages
            if (getArguments().getInt(MENUITEM_FIELD, 0) != 0)
            {
                final int itemMenu = getArguments().getInt(MENUITEM_FIELD, 0);

                if (User.isSignIn(getActivity()))
                {
                    switchItemSelectedOnline(itemMenu);
                }
                else
                {
                    switchItemSelectedOffline(itemMenu);
                }
            }
            // Navigation by page name
            else if (getArguments().getString(PAGENAME_FIELD, null) != null)
            {
                final String pageName = getArguments().getString(PAGENAME_FIELD, "None");

                if (customSwitchArguments(pageName))
                {
                    return;
                }

                // The name is first turned into a number and then dispatched. An unknown name
                // leaves arg at -1, which falls into the logging default. "None" maps to 7, which
                // deliberately does nothing.
                int arg = -1;
                switch (pageName)
                {
                    case "Login":
                        arg = 0;
                        break;
                    case "PasswordForgot":
                        arg = 1;
                        break;
                    case "Scan":
                        arg = 2;
                        break;
                    case "RawPage":
                        arg = 3;
                        break;
                    case "MyAgenda":
                        arg = 4;
                        break;
                    case "Notifications":
                        arg = 5;
                        break;
                    case "None":
                        arg = 7;
                        break;
                    default:
                        break;
                }

                switch (arg)
                {
                    case 0:
                        navigateToLogin();
                        break;
                    case 1:
                    {
                        // For PasswordForgot, the back page name is passed on as the f_email value
                        // of the recovery page.
                        String backPageName = getArguments().getString(BACKPAGENAME_FIELD, "");
                        navigateToPasswordForgot(backPageName);
                        break;
                    }
                    case 2:
                        navigateToScan();
                        break;
                    case 3:
                    {
                        // For RawPage, the back page name is the address itself: it is loaded
                        // unchanged with menu item 0, and it also appears in the analytics label.
                        String backPageName = getArguments().getString(BACKPAGENAME_FIELD, null);
                        navigateToRaw(0, "RawLink: " + backPageName, backPageName);
                        break;
                    }
                    case 4:
                        navigateToMyAgenda();
                        break;
                    case 5:
                        navigateToNotifications();
                        break;
                    case 7:
                        break;
                    default:
                        Log.e(TAG, "The arguments '" + pageName + "' needs to be defined in your WebFragment");
                        break;
                }
            }
        }
        else if (User.isSignIn(getActivity()))
        {
            navigateToHome();
        }
        else
        {
            navigateToLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The views are only looked up here. onCreateOptionsMenu, which runs later, depends on
        // these fields being set.
        mRootView = inflater.inflate(R.layout.webfragment_layout, container, false);

        mLoadingProgressBar = mRootView.findViewById(R.id.loading_progressbar);
        mCacheDateLayout = mRootView.findViewById(R.id.cache_date_layout);
        mCacheDateText = mRootView.findViewById(R.id.cache_date_text);
        mRefreshDataButton = mRootView.findViewById(R.id.refresh_data_button);

        mWebView = mRootView.findViewById(R.id.webView);
        mBackWebView = mRootView.findViewById(R.id.backWebView);

        return mRootView;
    }

    /**
     * Installs the progress reporter, the navigation and interception client and the settings on
     * one view. The anonymous classes read the fragment's fields at call time, so they follow the
     * front/back swaps.
     */
    private void configureWebView(final WebView webView)
    {
        // The bar runs from 0 to 100, driven by onProgressChanged, and onPageFinished resets it to
        // 0.
        mLoadingProgressBar.setIndeterminate(false);

        // Show the loading progress of the page
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(final WebView view, final int progress)
            {
                super.onProgressChanged(view, progress);

                // The scroll position is always read from the current front view, even when the
                // progress event comes from the back view.
                scrollX = mWebView.getScrollX();
                scrollY = mWebView.getScrollY();

                // Progress from the back view is ignored, so the bar only follows the page the
                // user is looking at.
                if (view == mBackWebView && view != mWebView)
                {
                    return;
                }

                // From Android N the bar animates itself. Before that, an 80 ms animation moves it
                // by interpolation: going from 20 to 60, an interpolatedTime of 0.5 sets 20 + 40 *
                // 0.5 = 40.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    mLoadingProgressBar.setProgress(progress, true);
                }
                else
                {
                    int from = mLoadingProgressBar.getProgress();

                    Animation loadingAnimation = new Animation()
                    {
                        @Override
                        protected void applyTransformation(final float interpolatedTime, final Transformation transformation)
                        {
                            super.applyTransformation(interpolatedTime, transformation);

                            float result = from + (progress - from) * interpolatedTime;
                            mLoadingProgressBar.setProgress((int) result);
                        }
                    };
                    loadingAnimation.setDuration(80);
                    loadingAnimation.setInterpolator(new DecelerateInterpolator());
                    mLoadingProgressBar.startAnimation(loadingAnimation);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            // When the option is on, every resource the page loads is also copied to external
            // storage on the thread pool.
            @Override
            public void onLoadResource(final WebView view, final String url)
            {
                super.onLoadResource(view, url);

                // Store webContent in External Storage
                if (Settings.isStoreCopyOfCacheInExternalStorage() && getActivity() != null)
                {
                    new CreateCacheCopyTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url)
            {
                final FragmentActivity activity = getActivity();
                if (activity == null)
                {
                    return true;
                }

                if (url.startsWith("mailto:"))
                {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    mailIntent.setData(Uri.parse(url));
                    startActivity(mailIntent);
                    return true;
                }
                else if (url.startsWith(TEL_PREFIX))
                {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(url));
                    startActivity(dialIntent);
                    return true;
                }
                else if (url.startsWith("sms:"))
                {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO expects the smsto: scheme, so for example "sms:12345" is sent
                    // as "smsto:12345".
                    smsIntent.setData(Uri.parse(url.replaceFirst("sms:", "smsto:")));
                    startActivity(smsIntent);
                    return true;
                }
                else if (url.startsWith("inapp://back"))
                {
                    activity.onBackPressed();
                    return true;
                }
                else if (url.startsWith("inapp://reconnect"))
                {
                    // The page is blanked first so the stale content is not left visible.
                    // f_message and f_url are read from the query. Online, the stored credentials
                    // are replayed through LoginTask with those two values. Offline, the session
                    // data is wiped and login is shown with the message, if there is one.
                    webView.loadUrl("about:blank");
                    UserInformations informations = User.getInformations(activity);

                    String errorMsg = WebUtils.getParametersInUrl(url).get("f_message");
                    String returnUrl = WebUtils.getParametersInUrl(url).get("f_url");
                    if (Settings.hasNetworkConnection(activity))
                    {
                        // Silent Login avec Username, Password, ReturnUrl et errorMsg
                        new LoginTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, informations.getUsername(), informations.getUserEncoded(), errorMsg, returnUrl);
                    }
                    else
                    {
                        // Vider les variables de l'application concernant l'utilisateur
                        if (activity instanceof NavigationActivity)
                        {
                            ((NavigationActivity) activity).clearBackPages();
                        }
                        Settings.clearCache(activity);
                        Settings.clearAllSettings(activity);

                        if (errorMsg != null)
                        {
                            navigateToLogin(errorMsg);
                        }
                        else
                        {
                            navigateToLogin();
                        }
                    }
                    return true;
                }
                else if (url.startsWith("inapp://logout"))
                {
                    // Vider les variables de l'application concernant l'utilisateur
                    if (activity instanceof NavigationActivity)
                    {
                        ((NavigationActivity) activity).clearBackPages();
                    }
                    Settings.clearCache(activity);
                    // The username is read before clearAllSettings and then written back in a new
                    // UserInformations, so it survives the wipe while the other user fields are
                    // cleared.
                    String username = User.getInformations(activity).getUsername();
                    Settings.clearAllSettings(activity);
                    User.setUserInformations(activity, new UserInformations(null, username, null));

                    final String errorMsg = WebUtils.getParametersInUrl(url).get("f_message");
                    if (errorMsg != null)
                    {
                        navigateToLogin(errorMsg);
                    }
                    else
                    {
                        navigateToLogin();
                    }
                    return true;
                }
                else if (url.startsWith("inapp://dinner-palais"))
                {
                    // Both dinner links open the same page, and the second argument selects the
                    // anchor inside it.
                    navigateToDinners("", "palais");
                    return true;
                }
                else if (url.startsWith("inapp://dinner-halles"))
                {
                    navigateToDinners("", "halles");
                    return true;
                }
                else if (url.startsWith("inapp://file"))
                {
                    // Take a picture or pick one; onActivityResult uploads it
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.upload_picture_title)
                            .setItems(new CharSequence[]{getString(R.string.take_picture), getString(R.string.pick_picture)}, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    // Index 0 is the first dialog item, the "take picture" entry;
                                    // any other index opens the image picker.
                                    if (which == 0)
                                    {
                                        dispatchTakePictureIntent();
                                    }
                                    else
                                    {
                                        pickImage();
                                    }
                                }
                            })
                            .show();
                    return true;
                }
                else if (url.startsWith(TEL_PREFIX))
                {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(url));
                    startActivity(dialIntent);
                    return true;
                }

                // Returns false for ordinary links, so the WebView loads them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The framework calls this off the main thread. There are three outcomes. A website
            // request from a signed-in user is fetched here with the bearer token. A request is
            // left to the network when precache mode is off or it comes from the back view.
            // Otherwise it is answered from the precache files. If the token fetch throws
            // IOException, the code falls through to the other two paths.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                if (getActivity() == null)
                {
                    return super.shouldInterceptRequest(view, url);
                }

                // If user is logged, we pass the token in navigation request to the website
                String userToken = User.getToken(getActivity());
                // isWebsiteRequest limits the token to https requests to the website's own host
                // and port.
                if (userToken != null && isWebsiteRequest(url))
                {
                    try
                    {
                        URL mainUrl = new URL(url);
                        // The cast holds because isWebsiteRequest has already required the https
                        // scheme.
                        HttpsURLConnection urlConnection = (HttpsURLConnection) mainUrl.openConnection();

                        urlConnection.addRequestProperty("Accept", "application/json");
                        urlConnection.addRequestProperty("Content-Type", "application/x-www-urlencoded");
                        urlConnection.addRequestProperty("AUTHORIZATION", "Bearer " + userToken);

                        InputStream inputStream = urlConnection.getInputStream();
                        String contentType = urlConnection.getContentType();
                        // Only the MIME part of the content type is kept, so "text/html;
                        // charset=utf-8" becomes "text/html", and the encoding is always declared
                        // as UTF-8.
                        return new WebResourceResponse(contentType == null ? null : contentType.split(";")[0].trim(), "UTF-8", inputStream);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (!loadPrecache || webView == mBackWebView)
                {
                    return super.shouldInterceptRequest(view, url);
                }

                if (getActivity() != null)
                {
                    if (url.startsWith(Website.getWebsiteUrl().toString()))
                    {
                        url = url.replace(Website.getWebsiteUrl().toString(), "");
                    }

                    String assetsPath = FilesManager.getAssetsPath();
                    if (url.startsWith(assetsPath + "/"))
                    {
                        url = url.replace(assetsPath + "/", "");
                    }

                    if (url.startsWith("file:///"))
                    {
                        url = url.replace("file:///", "");
                    }

                    url = url.replace('?', '_');
                    return FilesManager.getPrecacheFile(getActivity(), url);
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                // When the back view starts loading, the refresh button is hidden, since a fresh
                // copy is already on its way. The front view shows the progress bar instead.
                if (view == mBackWebView)
                {
                    mRefreshDataButton.setVisibility(View.GONE);
                }
                else
                {
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                }

                // If the online page takes too long to load, fall back to a cached or precached copy
                if (view.getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE && url.startsWith(Website.getWebsiteUrl().toString()) && Settings.hasNetworkConnection(getActivity()))
                {
                    mHandlerWebviewTimeout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String relativeUrl = url;
                            if (relativeUrl.startsWith(Website.getWebsiteUrl().toString()))
                            {
                                relativeUrl = relativeUrl.substring(Website.getWebsiteUrl().toString().length());
                            }

                            String webPath = relativeUrl;
                            // Silent login addresses carry the real page after ReturnUrl=, and 10
                            // is the length of that marker. For example,
                            // "/login.aspx?lpec=...&ReturnUrl=/agenda.aspx" gives "/agenda.aspx",
                            // which is the key used for cache dates and precache files.
                            if (webPath.contains("ReturnUrl="))
                            {
                                webPath = webPath.substring(webPath.indexOf("ReturnUrl=") + 10);
                            }

                            String fileDate = FilesManager.getCacheFileDate(getActivity(), webPath);
                            // A dated cache entry wins: the same website address is reloaded in
                            // LOAD_CACHE_ONLY mode. Otherwise, with precache enabled, the precache
                            // file is loaded, and loadPrecache routes its sub-resources.
                            if (Settings.isCacheEnabled() && fileDate != null)
                            {
                                loadPrecache = false;
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                                String.format("%s/%s", FilesManager.getCachePath(getActivity()), relativeUrl);
                                setLastCacheDate(fileDate);

                                webView.loadUrl(String.format("%s%s", Website.getWebsiteUrl(), relativeUrl));
                            }
                            else if (Settings.isPreCacheEnabled())
                            {
                                loadPrecache = true;
                                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                String filePath = String.format("%s%s", FilesManager.getPrecachePath(), webPath);
                                String strFileDate = FilesManager.getPreCacheFileDate(getActivity(), webPath);
                                setLastCacheDate(strFileDate);
                                filePath = filePath.replace('?', '_');

                                webView.loadUrl(filePath);
                            }
                        }
                    }, Settings.getLoadUrlTimeout());

                    // Store WebContent in ExternalStorage
                    if (Settings.isStoreCopyOfCacheInExternalStorage() && getActivity() != null)
                    {
                        new CreateCacheCopyTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    }
                }
            }

            // The framework calls this from API level 23 on. It puts back the saved scroll
            // position, and when the back view commits, the fresh online copy replaces the cached
            // one: the fields swap, the banner hides and the new front view is raised.
            @Override
            public void onPageCommitVisible(WebView view, String url)
            {
                super.onPageCommitVisible(view, url);

                if (scrollX != -1)
                {
                    webView.setScrollX(scrollX);
                }
                if (scrollY != -1)
                {
                    webView.setScrollY(scrollY);
                }

                if (view == mBackWebView)
                {
                    mCacheDateLayout.setVisibility(View.GONE);
                    // The two views swap roles, and the page just shown comes on top
                    mBackWebView = mWebView;
                    mWebView = view;
                    mWebView.bringToFront();
                }
            }

            // Cancels every pending timeout and resets the bar. An online website page that
            // finishes has its cache date set to now, keyed by the address without the website
            // prefix; for example, website + "/agenda.aspx" is stored under "/agenda.aspx".
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                mHandlerWebviewTimeout.removeCallbacksAndMessages(null);
                mLoadingProgressBar.setVisibility(View.GONE);
                mLoadingProgressBar.setProgress(0);

                final int cacheMode = view.getSettings().getCacheMode();
                if (url.startsWith(Website.getWebsiteUrl().toString()) && cacheMode == WebSettings.LOAD_NO_CACHE && getActivity() != null)
                {
                    FilesManager.setCacheDate(getActivity(), url.replace(Website.getWebsiteUrl().toString(), ""), FilesManager.getCacheDateFormatStorage().format(Calendar.getInstance().getTime()));
                }
            }

            // The view is blanked first, and then the error text chooses the recovery. A missing
            // file shows the empty asset page. A cache miss in LOAD_CACHE_ONLY mode retries after
            // 500 ms. A host lookup failure with precache enabled reuses the cache-then-precache
            // fallback of the timeout.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.e(TAG, "onReceivedError(" + view.getUrl() + ") : " + description);
                webView.loadUrl("about:blank");

                switch (description)
                {
                    case "net::ERR_FILE_NOT_FOUND":
                        loadPrecache = false;
                        mCacheDateLayout.setVisibility(View.GONE);
                        // Drops any pending cache-miss retry, so it cannot replace the empty page
                        // afterwards.
                        mHandler.removeCallbacksAndMessages(null);
                        webView.loadUrl(FilesManager.getAssetsPath() + "/empty.html");
                        break;
                    case "net::ERR_CACHE_MISS":
                    {
                        if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY)
                        {
                            mCacheDateLayout.setVisibility(View.GONE);
                            mHandler.removeCallbacksAndMessages(null);
                            final String finalFailingUrl = failingUrl;
                            // After the delay, the retry goes online when connected. Otherwise it
                            // loads the precache file for the ReturnUrl-stripped path, naming it
                            // with the same '?' to '_' rule as navigateTo.
                            mHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // If user has network connection, we try to download the online page again
                                    if (getActivity() != null && Settings.hasNetworkConnection(getActivity()))
                                    {
                                        loadPrecache = false;
                                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                        webView.loadUrl(finalFailingUrl);
                                    }
                                    else // Else we check if there is a precached version of the page available
                                    {
                                        loadPrecache = true;
                                        String webPath = finalFailingUrl.replace(Website.getWebsiteUrl().toString(), "");
                                        if (webPath.contains("ReturnUrl="))
                                        {
                                            webPath = webPath.substring(webPath.indexOf("ReturnUrl=") + 10);
                                        }

                                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                        String filePath = String.format("%s%s", FilesManager.getPrecachePath(), webPath);
                                        String strFileDate = FilesManager.getPreCacheFileDate(getActivity(), webPath);
                                        setLastCacheDate(strFileDate);
                                        filePath = filePath.replace('?', '_');

                                        webView.loadUrl(filePath);
                                    }
                                }
                            }, 500);
                        }

                        break;
                    }
                    default:
                        // Only DNS failures get the cache or precache fallback; other errors leave
                        // the blank page.
                        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP && Settings.isPreCacheEnabled() && getActivity() != null)
                        {
                            String relativeUrl = failingUrl;
                            if (relativeUrl.startsWith(Website.getWebsiteUrl().toString()))
                            {
                                relativeUrl = relativeUrl.substring(Website.getWebsiteUrl().toString().length());
                            }

                            String webPath = relativeUrl;
                            if (webPath.contains("ReturnUrl="))
                            {
                                webPath = webPath.substring(webPath.indexOf("ReturnUrl=") + 10);
                            }

                            String fileDate = FilesManager.getCacheFileDate(getActivity(), webPath);
                            if (Settings.isCacheEnabled() && fileDate != null)
                            {
                                loadPrecache = false;
                                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                                String.format("%s/%s", FilesManager.getCachePath(getActivity()), relativeUrl);
                                setLastCacheDate(fileDate);

                                webView.loadUrl(String.format("%s%s", Website.getWebsiteUrl(), relativeUrl));
                            }
                            else if (Settings.isPreCacheEnabled())
                            {
                                loadPrecache = true;
                                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                String filePath = String.format("%s%s", FilesManager.getPrecachePath(), webPath);
                                String strFileDate = FilesManager.getPreCacheFileDate(getActivity(), webPath);
                                setLastCacheDate(strFileDate);
                                filePath = filePath.replace('?', '_');

                                webView.loadUrl(filePath);
                            }
                        }
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Before Jelly Bean these two setters do not exist. Pages loaded from file URLs are still
        // given access to local files and content providers through the settings below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        // Both branches start the view in LOAD_NO_CACHE; navigateTo and the fallbacks change the
        // mode for each load. The flag only decides whether the app cache is on and where it is
        // stored.
        if (Settings.isCacheEnabled())
        {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(FilesManager.getCachePath(getActivity()));
        }
        else
        {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);
        }
    }

    private static boolean isWebsiteRequest(final String url)
    {
        final Uri requestUri = Uri.parse(url);
        final Uri websiteUri = Uri.parse(Website.getWebsiteUrl().toString());
        return "https".equalsIgnoreCase(requestUri.getScheme())
                && requestUri.getHost() != null
                && requestUri.getHost().equalsIgnoreCase(websiteUri.getHost())
                && requestUri.getPort() == websiteUri.getPort();
    }

    /**
     * Both methods act on the current front view, so after a swap they follow the freshly loaded
     * history.
     */
    public boolean canGoBack()
    {
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBack()
    {
        if (mWebView != null)
        {
            mWebView.goBack();
        }
    }

    /**
     * Only the front view is resumed or paused here; the back view's timers are left as they are.
     */
    @Override
    public void onResume()
    {
        if (mWebView != null)
        {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mWebView != null)
        {
            mWebView.onPause();
        }
    }


    //////////////////////////////////////
    //
    // METHODS
    //
    //////////////////////////////////////

    protected void navigateTo(final int menuItemId, final String analyticsLabel, final String pageAddress, final Map<String, String> parameters, @DrawableRes int titleBarIcon, @StringRes int titleBarString)
    {
        final FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // Hidden up front; the cache and precache branches show the banner again through
        // setLastCacheDate.
        mCacheDateLayout.setVisibility(View.GONE);

        if (activity instanceof NavigationActivity)
        {
            if (analyticsLabel != null)
            {
                AnalyticsUtils.sendGoogleAnalytics(activity, analyticsLabel);
            }

            // NavigationActivity records the menu id, unless the one-shot flag asks to skip this
            // page.
            if (addPageToList)
            {
                ((NavigationActivity) activity).addPage(menuItemId);
            }
            else
            {
                addPageToList = true;
            }
        }

        if (currentNavigationIcon != null)
        {
            // Passing 0 clears the icon or title rather than leaving the previous page's values.
            if (titleBarIcon != 0)
            {
                currentNavigationIcon.setIcon(titleBarIcon);
            }
            else
            {
                currentNavigationIcon.setIcon(null);
            }

            if (titleBarString != 0)
            {
                currentNavigationIcon.setTitle(titleBarString);
            }
            else
            {
                currentNavigationIcon.setTitle(null);
            }
        }

        if (activity instanceof NavigationActivity && ((NavigationActivity) activity).getTitleBarStyle() == NavigationActivity.TitleBarStyle.TEXT_AND_ICON_RIGHT)
        {
            activity.setTitle(titleBarString);
        }

        final NavigationView navigationView = activity.findViewById(R.id.nav_view);
        if (navigationView != null)
        {
            navigationView.setCheckedItem(menuItemId);
        }

        // An absolute website address is reduced to its path. Silent login addresses do not start
        // with the website prefix in this form, so they stay absolute, and the "http" checks below
        // load them as they are.
        String relativeUrl = pageAddress;
        if (relativeUrl.startsWith(Website.getWebsiteUrl().toString()))
        {
            relativeUrl = relativeUrl.substring(Website.getWebsiteUrl().toString().length());
        }

        // The parameters go before the page's anchor, which is never sent to the server
        String anchor = "";
        // For example, "/dinner.aspx#palais" splits into "/dinner.aspx" and the anchor "#palais",
        // which is appended again after the query.
        if (relativeUrl.contains("#"))
        {
            anchor = relativeUrl.substring(relativeUrl.indexOf('#'));
            relativeUrl = relativeUrl.substring(0, relativeUrl.indexOf('#'));
        }

        Map<String, String> parametersMap;

        // A map given by the caller is used directly, so the caller's map receives f_lang, and its
        // null values are replaced with "" below.
        if (parameters == null)
        {
            parametersMap = new HashMap<>(1);
        }
        else
        {
            parametersMap = parameters;
        }

        // f_lang is always present, so the map is never empty and both the separator and the
        // trailing '&' removal always apply.
        parametersMap.put("f_lang", Settings.getLanguage());


        // Remplir la StringBuilder avec les paramètres
        StringBuilder stringBuilder = new StringBuilder(relativeUrl);
        // Choosing the separator: "/agenda.aspx" has neither '?' nor ReturnUrl=, and -1 > -1 is
        // false, so '?' is used. "/page.aspx?id=1" has '?' at 10 > -1, so '&' is used. A silent
        // login address whose ReturnUrl target has no query gets '?', which places the parameters
        // on the target page. An address ending in '&' gets no separator.
        if (parametersMap.size() > 0 && !relativeUrl.endsWith("&"))
        {
            // A page address that has its own query (after ReturnUrl= on a silent login) goes on with '&'
            stringBuilder.append(relativeUrl.lastIndexOf('?') > relativeUrl.indexOf("ReturnUrl=") ? "&" : "?");
        }

        // The entries come in HashMap order, so the parameters appear in no fixed order. Values
        // are form-encoded (a space becomes "+"), but keys are used as given.
        for (Map.Entry<String, String> argument : parametersMap.entrySet())
        {
            try
            {
                if (argument.getValue() == null)
                {
                    argument.setValue("");
                }

                final String value = URLEncoder.encode(argument.getValue(), "UTF-8");

                stringBuilder.append(argument.getKey());
                stringBuilder.append('=');
                stringBuilder.append(value);
                stringBuilder.append('&');
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        // Removes the last '&'. For example, the result could be
        // "/dinner.aspx?f_back=&f_lang=en#palais".
        if (parametersMap.size() > 0)
        {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append(anchor);

        String webPath = stringBuilder.toString();
        // webPath is the page path without any silent login prefix. It is the key for the cache
        // date, the precache file name and the ReturnUrl of the back view.
        if (webPath.contains("ReturnUrl="))
        {
            webPath = webPath.substring(webPath.indexOf("ReturnUrl=") + 10);
        }

        // On regarde si le WebView contient la page en cache.
        String fileDate = FilesManager.getCacheFileDate(activity, webPath);

        // Only the target path is logged, never the silent login credentials
        Log.d(TAG, "navigateTo " + webPath);

        if (Settings.isCacheEnabled() && fileDate != null)
        {
            loadPrecache = false;
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

            setLastCacheDate(fileDate);

            // Absolute addresses, such as silent login ones, are loaded as they are; relative ones
            // are prefixed with the website URL.
            if (stringBuilder.toString().startsWith("http"))
            {
                mWebView.loadUrl(stringBuilder.toString());
            }
            else
            {
                mWebView.loadUrl(String.format("%s%s", Website.getWebsiteUrl(), stringBuilder.toString()));
            }

        }
        else if (Settings.isPreCacheEnabled() && FilesManager.getPrecacheFile(activity, webPath.replace('?', '_')) != null)
        {
            loadPrecache = true;
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            String filePath = String.format("%s%s", FilesManager.getPrecachePath(), webPath);
            String strFileDate = FilesManager.getPreCacheFileDate(activity, webPath);
            setLastCacheDate(strFileDate);
            filePath = filePath.replace('?', '_');

            mWebView.loadUrl(filePath);
        }
        else // Sinon on l'affiche depuis internet
        {
            if (Settings.hasNetworkConnection(activity))
            {
                // Pending cache-miss retries are dropped, so they cannot override this fresh
                // online load.
                mHandler.removeCallbacksAndMessages(null);
                loadPrecache = false;
                mCacheDateLayout.setVisibility(View.GONE);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                if (stringBuilder.toString().startsWith("http"))
                {
                    mWebView.loadUrl(stringBuilder.toString());
                }
                else
                {
                    mWebView.loadUrl(String.format("%s%s", Website.getWebsiteUrl(), stringBuilder.toString()));
                }
            }
            else
            {
                loadPrecache = false;
                mCacheDateLayout.setVisibility(View.GONE);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                mWebView.loadUrl(FilesManager.getAssetsPath() + "/empty.html");
            }
        }


        // Signed-in users reach the page through silent login with webPath as the ReturnUrl;
        // others load it directly. Without a network connection, navigateToBackWebView does
        // nothing and the front view keeps what it was given.
        if (User.isSignIn(activity))
        {
            navigateToBackWebView(String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(activity).getUserEncoded(), webPath));
        }
        else
        {
            navigateToBackWebView(String.format("%s%s", Website.getWebsiteUrl(), webPath));
        }
    }

    /**
     * Overload without parameters; f_lang is still added by the full method.
     */
    protected void navigateTo(final int menuItemId, final String analyticsLabel, final String pageAddress, @DrawableRes int titleBarIcon, @StringRes int titleBarString)
    {
        navigateTo(menuItemId, analyticsLabel, pageAddress, null, titleBarIcon, titleBarString);
    }

    /**
     * Overload without icon or title; passing 0 for both clears the menu item's icon and title.
     */
    protected void navigateTo(final int menuItemId, final String analyticsLabel, final String pageAddress, final Map<String, String> parameters)
    {
        navigateTo(menuItemId, analyticsLabel, pageAddress, parameters, 0, 0);
    }

    protected void navigateTo(final int menuItemId, final String analyticsLabel, final String pageAddress)
    {
        navigateTo(menuItemId, analyticsLabel, pageAddress, null);
    }

    /**
     * Always an online load. When the page commits, onPageCommitVisible makes this view the front
     * one.
     */
    private void navigateToBackWebView(final String pageAddress)
    {
        if (getActivity() != null && Settings.hasNetworkConnection(getActivity()))
        {
            mBackWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mBackWebView.loadUrl(pageAddress);
        }
    }

    /**
     * Loads an arbitrary address with no cache, no precache, no f_lang, no website prefix and no
     * back-view copy. The title item is not updated. Offline, the empty asset page is shown
     * instead.
     */
    protected void navigateToRaw(final int menuItemId, final String analyticsLabel, final String pageAddress, final Map<String, String> parameters)
    {
        final FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        mCacheDateLayout.setVisibility(View.GONE);

        if (activity instanceof NavigationActivity)
        {
            if (analyticsLabel != null)
            {
                AnalyticsUtils.sendGoogleAnalytics(getActivity(), analyticsLabel);
            }

            if (addPageToList)
            {
                ((NavigationActivity) activity).addPage(menuItemId);
            }
            else
            {
                addPageToList = true;
            }
        }

        final NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        if (navigationView != null)
        {
            navigationView.setCheckedItem(menuItemId);
        }

        StringBuilder builder = new StringBuilder(pageAddress);
        if (parameters != null && parameters.size() > 0)
        {
            // '?' is always added, even when the address already has a query, and the last '&' is
            // removed after the loop.
            builder.append("?");
            for (Map.Entry<String, String> argument : parameters.entrySet())
            {
                try
                {
                    if (argument.getValue() == null)
                    {
                        argument.setValue("");
                    }

                    String value = URLEncoder.encode(argument.getValue(), "UTF-8");

                    builder.append(argument.getKey());
                    builder.append('=');
                    builder.append(value);
                    builder.append('&');
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }

            builder.deleteCharAt(builder.length() - 1);
        }

        String url = builder.toString();

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadPrecache = false;
        mCacheDateLayout.setVisibility(View.GONE);

        if (Settings.hasNetworkConnection(getActivity()))
        {
            mWebView.loadUrl(url);
        }
        else
        {
            mWebView.loadUrl(FilesManager.getAssetsPath() + "/empty.html");
        }
    }

    protected void navigateToRaw(final int menuItemId, final String analyticsLabel, final String pageAddress)
    {
        navigateToRaw(menuItemId, analyticsLabel, pageAddress, null);
    }

    //////////////////////////////////////
    //
    // Others
    //
    //////////////////////////////////////

    public void navigateToDinners(String backPage, String anchor)
    {
        // f_back always goes in the query, and navigateTo keeps the "#anchor" at the end after the
        // parameters; for example, "/dinner.aspx#halles" becomes
        // "/dinner.aspx?f_back=&f_lang=en#halles".
        Map<String, String> arguments = new HashMap<>(2);
        arguments.put("f_back", backPage);

        if (anchor == "")
        {
            navigateTo(R.id.nav_dinner, "Soirées", "/dinner.aspx", arguments, R.drawable.info_menu_white, R.string.useful_information);
        }
        else
        {
            navigateTo(R.id.nav_dinner, "Soirées", "/dinner.aspx#" + anchor, arguments, R.drawable.info_menu_white, R.string.useful_information);
        }
    }

    /**
     * Shows the banner. A stored date is converted from the storage format to the display format,
     * and if parsing fails the raw string is shown. A null date shows the offline label. Calls are
     * ignored while the fragment is being removed or has no activity, for example from a delayed
     * runnable.
     */
    protected void setLastCacheDate(@Nullable final String strFileDate)
    {
        if (isRemoving() || isDetached() || getActivity() == null)
        {
            return;
        }

        mCacheDateLayout.setVisibility(View.VISIBLE);

        if (strFileDate != null)
        {
            try
            {
                Date fileDate = FilesManager.getCacheDateFormatStorage().parse(strFileDate);
                String finalDate = FilesManager.getCacheDateFormatDisplay().format(fileDate);
                mCacheDateText.setText(String.format("%s : %s", getString(R.string.cache_date), finalDate));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                mCacheDateText.setText(String.format("%s : %s", getString(R.string.cache_date), strFileDate));
            }
        }
        else
        {
            mCacheDateText.setText(String.format("%s", getString(R.string.offline)));
        }
    }

    /**
     * Hook for subclasses to handle page names before the built-in set. Returning true stops
     * switchArguments; the base version claims nothing.
     */
    protected boolean customSwitchArguments(String pageName)
    {
        return false;
    }

    /**
     * The ids here match the menu ids that the navigation methods pass to addPage: 1 login, 2
     * password recovery, 3 home, 4 agenda, 5 scan, 6 notifications, 7 search. Any other id shows
     * login.
     */
    protected void switchItemSelectedOnline(final int itemId)
    {
        switch (itemId)
        {
            case 1:
                navigateToLogin();
                break;
            case 2:
                navigateToPasswordForgot();
                break;
            case 3:
                navigateToHome();
                break;
            case 4:
                navigateToMyAgenda();
                break;
            case 5:
                navigateToScan();
                break;
            case 6:
                navigateToNotifications();
                break;
            case 7:
                navigateToSearch("");
                break;
            default:
                navigateToLogin();
                break;
        }
    }

    /**
     * Chosen by switchArguments when the user is not signed in. It routes the same ids the same
     * way as the online version; home and search still fall back to login on their own.
     */
    protected void switchItemSelectedOffline(final int itemId)
    {
        switch (itemId)
        {
            case 1:
                navigateToLogin();
                break;
            case 2:
                navigateToPasswordForgot();
                break;
            case 3:
                navigateToHome();
                break;
            case 4:
                navigateToMyAgenda();
                break;
            case 5:
                navigateToScan();
                break;
            case 6:
                navigateToNotifications();
                break;
            case 7:
                navigateToSearch("");
                break;
            default:
                navigateToLogin();
                break;
        }
    }

    /**
     * Hands over to a native screen. Only a NavigationActivity host records the page and replaces
     * this fragment; any other host just gets its drawer item checked.
     */
    protected void navigateToNativeFragment(final int menuItemId, final String analyticsLabel, final NativeFragment fragment)
    {
        final FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        mCacheDateLayout.setVisibility(View.GONE);

        if (activity instanceof NavigationActivity)
        {
            if (analyticsLabel != null)
            {
                AnalyticsUtils.sendGoogleAnalytics(getActivity(), analyticsLabel);
            }

            if (addPageToList)
            {
                ((NavigationActivity) activity).addPage(menuItemId);
            }
            else
            {
                addPageToList = true;
            }

            ((NavigationActivity) activity).removePreviousFragmentAndPush(fragment);
        }

        final NavigationView navigationView = activity.findViewById(R.id.nav_view);
        if (navigationView != null)
        {
            navigationView.setCheckedItem(menuItemId);
        }
    }

    /**
     * The cache is cleared before login is shown, so no pages of the previous session stay
     * available offline.
     */
    protected void navigateToLogin()
    {
        if (getActivity() != null)
        {
            Settings.clearCache(getActivity());
        }

        navigateToNativeFragment(1, "Login", BaseLoginFragment.getInstance(R.drawable.ic_login, R.string.login));
    }

    protected void navigateToLogin(final String errorMsg)
    {
        if (getActivity() != null)
        {
            Settings.clearCache(getActivity());
        }

        // Same as the overload above, with the message passed to the login screen.
        navigateToNativeFragment(1, "Login", BaseLoginFragment.getInstance(errorMsg, R.drawable.ic_login, R.string.login));
    }

    /**
     * Requires sign-in and otherwise shows login. The page goes through silent login, and
     * f_keyword and f_lang are attached to the /msearch.aspx target with '?'.
     */
    public void navigateToSearch(String keyword)
    {
        Map<String, String> arguments = new HashMap<>(2);
        arguments.put("f_keyword", keyword);

        if (User.isSignIn(getActivity()))
        {
            String content = String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msearch.aspx");
            navigateTo(7, "Recherche", content, arguments, R.drawable.ic_search, R.string.search);
        }
        else
        {
            navigateToLogin();
        }
    }

    protected void navigateToPasswordForgot()
    {
        if (User.isSignIn(getActivity()))
        {
            String content = String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/" + "recoverpasswordmobile.aspx?f_email=" + Uri.encode(Settings.getTempUsername()) + "&");
            navigateTo(2, "Password forgot", content);
        }
        else
        {
            navigateTo(2, "Password forgot", "/recoverpasswordmobile.aspx?f_email=" + Uri.encode(Settings.getTempUsername()) + "&");
        }
    }

    /**
     * Without a trailing '&', navigateTo sees the '?' of the recovery page and joins with '&',
     * giving "...?f_email=x&f_lang=en", in both the signed-in and the anonymous form.
     */
    protected void navigateToPasswordForgot(String backPageName)
    {
        if (User.isSignIn(getActivity()))
        {
            String content = String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/" + "recoverpasswordmobile.aspx?f_email=" + Uri.encode(backPageName));
            navigateTo(2, "Password forgot", content);
        }
        else
        {
            navigateTo(2, "Password forgot", "/recoverpasswordmobile.aspx?f_email=" + Uri.encode(backPageName));
        }
    }

    protected void navigateToHome()
    {
        if (User.isSignIn(getActivity()))
        {
            // Home is shown only to signed-in users; others are sent to login.
            BaseHomeFragment baseHomeFragment = BaseHomeFragment.getInstance(R.drawable.ic_home, R.string.home);
            navigateToNativeFragment(3, "Home", baseHomeFragment);
        }
        else
        {
            navigateToLogin();
        }
    }


    protected void navigateToMyAgenda()
    {
        // Agenda, scan and notifications open their native screens whatever the sign-in state,
        // with menu ids 4, 5 and 6.
        BaseAgendaFragment baseAgendaFragment = BaseAgendaFragment.getInstance(R.drawable.ic_agenda, R.string.my_agenda);
        navigateToNativeFragment(4, "My Agenda", baseAgendaFragment);
    }

    protected void navigateToScan()
    {
        BaseScanFragment baseScanFragment = BaseScanFragment.getInstance(R.drawable.ic_camera, R.string.scan);
        navigateToNativeFragment(5, "Scan", baseScanFragment);
    }

    protected void navigateToNotifications()
    {
        BaseNotificationsFragment baseNotificationsFragment = BaseNotificationsFragment.getInstance(R.drawable.ic_notifications, R.string.notifications);
        navigateToNativeFragment(6, "Notifications", baseNotificationsFragment);
    }

    //////////////////////////////////////
    //
    // FILE CHOOSER
    //
    //////////////////////////////////////
    public void pickImage()
    {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        }
        else
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A picked image arrives as the intent's uri. A taken picture arrives with no data, so the
        // path saved by createImageFile is used. Other request codes and cancelled results are
        // ignored.
        switch (requestCode)
        {
            // If the returning request is the PICK_IMAGE_REQUEST_CODE, and successfully got something back.
            case PICK_IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    Uri uri = data.getData();

                    UploadFileTask task = new UploadFileTask(getActivity(), uri);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;

            case TAKE_PICTURE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK)
                {
                    UploadFileTask task = new UploadFileTask(getActivity(), Uri.fromFile(new File(mCurrentPhotoPath)));
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    private void dispatchTakePictureIntent()
    {
        // The camera writes to a FileProvider uri created for the temp file. The authority string
        // has to match a FileProvider declared for the app, or getUriForFile throws. When no
        // camera app resolves the intent, nothing happens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                photoFile = createImageFile();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "dalvilia.eventbaseclasses.fileprovider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST_CODE);
            }
        }
    }

    /**
     * Creates an empty file in the app cache directory named with the prefix
     * "JPEG_yyyyMMdd_HHmmss_"; createTempFile adds a unique number and ".jpg". Returns null when
     * no activity is attached.
     */
    private File createImageFile() throws IOException
    {
        if (getActivity() == null)
        {
            return null;
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getActivity().getCacheDir()         /* directory */
        );

        // Keep the path for the upload once the picture is taken
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Only forwards to the superclass; this fragment adds no handling of permission results.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Pending timeout and retry runnables call getActivity and load pages, so they are removed
     * before the fragment loses its activity.
     */
    @Override
    public void onDetach()
    {
        mHandler.removeCallbacksAndMessages(null);
        mHandlerWebviewTimeout.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    //////////////////////////////////////
    //
    // INSTANCES
    //
    //////////////////////////////////////

    public static BaseWebFragment getInstance()
    {
        return new BaseWebFragment();
    }

    /**
     * The id is routed through switchItemSelectedOnline or switchItemSelectedOffline. An id of 0
     * is treated as absent, and with no page name such a fragment loads nothing.
     */
    public static BaseWebFragment getInstance(final int menuItemId)
    {
        Bundle args = new Bundle();
        args.putInt(MENUITEM_FIELD, menuItemId);

        BaseWebFragment webFragmentInstance = getInstance();
        webFragmentInstance.setArguments(args);

        return webFragmentInstance;
    }

    /**
     * Passing false for addPageToList keeps the first page of this fragment off the activity's
     * page list.
     */
    public static BaseWebFragment getInstance(final int menuItemId, final boolean addPageToList)
    {
        Bundle args = new Bundle();
        args.putInt(MENUITEM_FIELD, menuItemId);
        args.putBoolean(ADD_PAGE_TO_LIST_FIELD, addPageToList);

        BaseWebFragment webFragmentInstance = getInstance();
        webFragmentInstance.setArguments(args);

        return webFragmentInstance;
    }

    /**
     * The name is matched in switchArguments after customSwitchArguments has had the first chance;
     * "None" loads nothing.
     */
    public static BaseWebFragment getInstance(final String pageName)
    {
        Bundle args = new Bundle();
        args.putString(PAGENAME_FIELD, pageName);

        BaseWebFragment webFragmentInstance = getInstance();
        webFragmentInstance.setArguments(args);
        return webFragmentInstance;
    }

    /**
     * The second value is used as the email for PasswordForgot and as the address for RawPage.
     */
    public static BaseWebFragment getInstance(final String pageName, final String backPageName)
    {
        Bundle args = new Bundle();
        args.putString(PAGENAME_FIELD, pageName);
        args.putString(BACKPAGENAME_FIELD, backPageName);

        BaseWebFragment webFragmentInstance = getInstance();
        webFragmentInstance.setArguments(args);
        return webFragmentInstance;
    }

    /**
     * The group and person ids are stored in the bundle, but switchArguments reads only the page
     * name.
     */
    public static BaseWebFragment getInstance(String pageName, String groupUid, String personUid)
    {
        Bundle args = new Bundle();
        args.putString(PAGENAME_FIELD, pageName);
        args.putString(GROUP_UID_FIELD, groupUid);
        args.putString(PERSON_UID_FIELD, personUid);

        BaseWebFragment webFragmentInstance = getInstance();
        webFragmentInstance.setArguments(args);
        return webFragmentInstance;
    }
}

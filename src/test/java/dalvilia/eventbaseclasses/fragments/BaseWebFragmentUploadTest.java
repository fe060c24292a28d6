package dalvilia.eventbaseclasses.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import dalvilia.eventbaseclasses.settings.User;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseWebFragmentUploadTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity startOnFileLink()
    {
        AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        MainActivity activity = AppTestSupport.startMain();
        activity.switchTo("Program");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) AppTestSupport.page(activity).getView().findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "inapp://file"));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent choose(MainActivity activity, int choice)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void pickOpensAnImageChooserAndAnUnreadablePictureShowsTheFailure()
    {
        MainActivity activity = startOnFileLink();

        Intent request = choose(activity, 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("image/*", request.getType());

        Uri missing = Uri.fromFile(new File(context.getCacheDir(), "missing.png"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(missing));
        String failed = context.getString(R.string.upload_picture_failed);
        AppTestSupport.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(website.server.received("/ws/pictureuploader").isEmpty());
    }

    @Test
    public void takeStartsTheCameraWithAFileProviderOutput()
    {
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
        MainActivity activity = startOnFileLink();

        Intent request = choose(activity, 0);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("dalvilia.eventbaseclasses.fileprovider", output.getAuthority());
        assertTrue(new File(context.getCacheDir(), output.getLastPathSegment()).exists());
    }
}

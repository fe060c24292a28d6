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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseWebFragmentUploadTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Signs in as a participant with the given uid, so the uid sent with the upload can be
     * compared later. The first idle lets the page fragment build its view before its WebView is
     * looked up. The second idle lets the chooser dialog that the link opens appear.
     */
    private MainActivity startOnFileLink(String uid)
    {
        AppTestSupport.signIn(context, "alice@example.org", "secret1", uid, User.UserSubType.PARTICIPANT);
        MainActivity activity = AppTestSupport.startMain();
        activity.switchTo("Program");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) AppTestSupport.page(activity).getView().findViewById(R.id.webView);
        // A true result means the page's WebViewClient handles the inapp link itself instead of
        // letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "inapp://file"));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Expects exactly two entries. After the click, idling lets the activity start its request for
     * a result; the returned intent is the same object later handed back to receiveResult.
     */
    private static Intent choose(MainActivity activity, int choice)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void writePicture(File file) throws IOException
    {
        // An 800x600 solid blue image; the first test expects 400x300 on the server, so each side
        // arrives halved.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Replies RESULT_OK to the given request, then blocks until the latest toast equals the
     * expected success or failure text, which signals the upload attempt finished.
     */
    private static void finish(MainActivity activity, Intent request, Intent result, String toast)
    {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        AppTestSupport.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickedPictureIsUploadedForTheUser() throws IOException
    {
        MainActivity activity = startOnFileLink("1001");

        Intent request = choose(activity, 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("image/*", request.getType());

        File picture = File.createTempFile("picked", ".png", context.getCacheDir());
        writePicture(picture);
        finish(activity, request, new Intent().setData(Uri.fromFile(picture)), context.getString(R.string.upload_picture_success));

        // The first call recorded on that path, with its form fields as a map.
        Map<String, String> upload = website.server.received("/ws/pictureuploader").get(0);
        assertEquals("1001", upload.get("uid"));
        assertTrue(upload.get("FileName").endsWith(".png"));
        // Decodes the bytes the server received: the 800x600 source must arrive as 400x300.
        Bitmap sent = BitmapFactory.decodeByteArray(website.server.lastUpload(), 0, website.server.lastUpload().length);
        assertEquals(400, sent.getWidth());
        assertEquals(300, sent.getHeight());
    }

    @Test
    public void uploadRefusedByTheWebsiteShowsTheFailure() throws IOException
    {
        // With uid 4242 the expected toast is the failure string, while the request still reaches
        // the server carrying that uid.
        MainActivity activity = startOnFileLink("4242");
        Intent request = choose(activity, 1);
        File picture = File.createTempFile("picked", ".png", context.getCacheDir());
        writePicture(picture);

        finish(activity, request, new Intent().setData(Uri.fromFile(picture)), context.getString(R.string.upload_picture_failed));
        assertEquals("4242", website.server.received("/ws/pictureuploader").get(0).get("uid"));
    }

    @Test
    public void takenPictureIsSavedThroughTheFileProviderAndUploaded() throws IOException
    {
        // Registers a fake camera activity for ACTION_IMAGE_CAPTURE with the DEFAULT category, so
        // the capture intent resolves in the shadow package manager before the page is opened.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.camera", "org.example.camera.Capture"));
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.camera", "org.example.camera.Capture"), filter);
        MainActivity activity = startOnFileLink("1001");

        Intent request = choose(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The capture request carries a content Uri from the app's FileProvider authority as its
        // output target.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("dalvilia.eventbaseclasses.fileprovider", output.getAuthority());

        // Writes the picture where the test maps the output Uri: a cache-directory file named
        // after its last path segment. The result intent is null because the app reads the picture
        // from that output file.
        writePicture(new File(context.getCacheDir(), output.getLastPathSegment()));
        finish(activity, request, null, context.getString(R.string.upload_picture_success));
        assertEquals("1001", website.server.received("/ws/pictureuploader").get(0).get("uid"));
    }
}

/*
 * Opens the scan page for a signed-in participant and feeds decoded texts straight into the
 * fragment's private barcode callback, read by reflection, so no real camera frames are needed. A
 * contact card or an "A-" code adds a contact after a confirmation dialog. A "D-" code adds a
 * document once even when read twice. An unknown code shows a toast, and a web link opens in the
 * app's web page. Server calls go to the WebsiteRule server, and their recorded parameters are
 * compared with the scanned id and the signed-in id 1001.
 */
package dalvilia.eventbaseclasses.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.data.MeCard;
import dalvilia.eventbaseclasses.settings.User;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseScanFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * Only when cameraGranted is true does the test grant CAMERA and register one camera before
     * startup; otherwise the fragment has to request the permission. The activity that
     * MainActivity starts at launch is answered with RESULT_CANCELED before the switch to the Scan
     * page.
     */
    private BaseScanFragment openScan(boolean cameraGranted)
    {
        if (cameraGranted)
        {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        }
        AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        activity = AppTestSupport.startMain();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        activity.switchTo("Scan");
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseScanFragment) AppTestSupport.page(activity);
    }

    /**
     * getDeclaredField searches only the given class, so type must be the class that declares the
     * field itself, not a subclass or superclass.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String decodeMode(BaseScanFragment fragment) throws Exception
    {
        BarcodeView view = ((CompoundBarcodeView) fragment.getView().findViewById(R.id.scan_view)).getBarcodeView();
        // decodeMode is a private BarcodeView enum field. Its name is "NONE" while decoding is off
        // and "CONTINUOUS" while the view scans.
        return field(BarcodeView.class, view, "decodeMode").toString();
    }

    private static void scan(BaseScanFragment fragment, String text) throws Exception
    {
        BarcodeCallback callback = (BarcodeCallback) field(BaseScanFragment.class, fragment, "callback");
        // The Result carries only the text and the QR format, with no raw bytes or result points.
        // Idling afterwards lets the dialog or toast appear.
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm()
    {
        // Clicks the positive button of the most recent dialog and idles so the confirmed action
        // starts its request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, String> call(String service, int count)
    {
        // Waits until exactly count calls reached the service and exactly count toasts were shown,
        // then returns the parameters of the latest call. Count starts at 1; 0 would index -1.
        AppTestSupport.until(() -> website.server.received(service).size() == count && ShadowToast.shownToastCount() == count);
        return website.server.received(service).get(count - 1);
    }

    @Test
    public void cameraPermissionIsAskedWhenNotGranted() throws Exception
    {
        BaseScanFragment scan = openScan(false);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without the grant the fragment requests CAMERA and leaves decoding off.
        assertEquals("NONE", decodeMode(scan));
    }

    @Test
    public void scannedContactIsAddedAfterConfirmation() throws Exception
    {
        BaseScanFragment scan = openScan(true);
        assertEquals("CONTINUOUS", decodeMode(scan));

        // The contact text is the MeCard's toString form. Its last argument, 1002, is what the
        // server receives as id, while id_user is the signed-in 1001.
        scan(scan, new MeCard("Leroy", "Bruno", "Bruno Leroy", "0600000002", "bruno@example.org", "Directeur", "Exemple SA",
                "www.example.com", "1 quai", "Paris", "IDF", "75001", "France", "false", "1002").toString());
        confirm();
        Map<String, String> params = call("/ws/scanuser", 1);
        assertEquals("1002", params.get("id"));
        assertEquals("1001", params.get("id_user"));
        assertEquals(context.getString(R.string.contact_successfully_scanned), ShadowToast.getTextOfLatestToast());

        // A short "A-" code with the same id adds the same contact, giving a second call and a
        // second toast.
        scan(scan, "A-1002");
        confirm();
        assertEquals("1002", call("/ws/scanuser", 2).get("id"));
    }

    @Test
    public void documentCodeAddsDocumentOnceWhenReadTwice() throws Exception
    {
        BaseScanFragment scan = openScan(true);
        scan(scan, "D-7");
        scan(scan, "D-7");
        // Reading the same document code twice shows a single dialog, so a repeat read while the
        // dialog is pending adds nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        confirm();
        Map<String, String> params = call("/ws/scandocument", 1);
        // The number after "D-" is sent as id_exhibitor.
        assertEquals("7", params.get("id_exhibitor"));
        assertEquals("1001", params.get("id_user"));
        assertEquals(context.getString(R.string.document_successfully_scanned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCodeShowsToastAndLinkOpensPage() throws Exception
    {
        BaseScanFragment scan = openScan(true);
        scan(scan, "HELLO-42");
        assertEquals(context.getString(R.string.barcode_unknown), ShadowToast.getTextOfLatestToast());

        scan(scan, "https://www.example.org/stand.aspx?id=12");
        confirm();
        // A web link is opened only after confirmation, loading that exact address in the app's
        // web view.
        assertEquals("https://www.example.org/stand.aspx?id=12", AppTestSupport.loadedUrl(activity));
    }
}

/*
 * Scans barcodes with the camera and acts on each decoded text by its form: contact cards, web
 * links, or codes with an A- or D- prefix. onActivityCreated builds a CaptureManager over the scan
 * view and, once camera permission is present, starts continuous decoding into callback; the later
 * lifecycle calls are forwarded to that manager. A new result of a known form opens a confirmation
 * dialog, and any other form gets a short toast. A confirmed contact or document code goes to
 * AddUserAndDocumentTask, which pauses decoding, posts the id to a web service off the main
 * thread, shows a toast on success and resumes decoding with the same callback.
 */
package dalvilia.eventbaseclasses.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.api.WebAPI;
import dalvilia.eventbaseclasses.data.MeCard;
import dalvilia.eventbaseclasses.security.Crypter;
import dalvilia.eventbaseclasses.settings.Permissions;
import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.settings.Website;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class BaseScanFragment extends NativeFragment {

    private static final String TAG = "BaseScanFragment";

    /**
     * The combined camera preview and decoder view from the layout. The capture manager, the
     * callback and the background task all drive it.
     */
    private CompoundBarcodeView mScanView;

    /**
     * Null until onActivityCreated, which is why each lifecycle forward below checks it first.
     */
    private CaptureManager mCapture;


    // === FRAGMENT CALLBACKS ===

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.scan_layout, container, false);

        mScanView = mRootView.findViewById(R.id.scan_view);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initCamera(savedInstanceState);
    }

    // === CAMERA ===

    private void initCamera(Bundle savedInstanceState) {
        mCapture = new CaptureManager(getActivity(), mScanView);
        // The manager reads its options from the hosting activity's intent and restores any saved
        // capture state.
        mCapture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);

        // When this check returns false the camera is not started here. onRequestPermissionsResult
        // starts it later if the permission is granted.
        if (Permissions.checkCameraPermission(getActivity())) {
            startCamera();
        }
    }

    private void startCamera() {
        // Autofocus and the barcode scene mode are enabled on a fresh settings object, which is
        // then applied to the barcode view before continuous decoding begins.
        CameraSettings settings = new CameraSettings();
        settings.setAutoFocusEnabled(true);
        settings.setBarcodeSceneModeEnabled(true);

        mCapture.decode();
        mScanView.getBarcodeView().setCameraSettings(settings);
        // Continuous mode delivers every decoded result to callback until decoding is stopped.
        // AddUserAndDocumentTask stops it and restarts it.
        mScanView.decodeContinuous(callback);
    }

    // === CALLBACKS ===

    private String previousData = null;

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            final String data = result.getText();

            // Continuous decoding reports the same code again on every frame, so a code equal to
            // the previous one is ignored. Example: reading A-7 three times in a row opens one
            // dialog and drops the next two reads. Pressing a dialog button resets previousData to
            // null, so the same code can then prompt again.
            if (previousData == null || !data.equals(previousData)) {
                previousData = data;
            } else {
                previousData = data;

                return;
            }

            // setCancelable(false) forces a button press, and each button resets previousData. If
            // the dialog could be dismissed another way, the same code would stay ignored until a
            // different one was read.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            previousData = null;
                        }
                    })
                    .setCancelable(false);

            // The order of the tests matters. A text containing MECARD: anywhere is taken as a
            // contact card, even if it also starts with A- or D-.
            if (data.contains("MECARD:")) {
                final MeCard meCard = new MeCard(data);

                builder.setTitle(R.string.add_contact_title)
                        .setMessage(String.format(getString(R.string.add_contact_mecard_message), meCard.getNickName()))
                        .setPositiveButton(R.string.add_contact, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                previousData = null;

                                // previousData is cleared before the request, so the same card can
                                // be scanned again once decoding resumes.
                                addContact(meCard);
                            }
                        })
                        .show();
            } else if (data.startsWith("http://") || data.startsWith("https://")) {
                builder.setTitle(R.string.navigate_to_title)
                        .setMessage(String.format(getString(R.string.navigate_to_message), data))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                previousData = null;

                                // The scanned URL is passed with RawPage to
                                // BaseWebFragment.getInstance, and the result goes to the
                                // inherited switchTo.
                                switchTo(BaseWebFragment.getInstance("RawPage", data));
                            }
                        })
                        .show();
            } else if (data.startsWith("A-")) {
                builder.setTitle(R.string.add_contact_title)
                        .setMessage(getString(R.string.add_contact_message))
                        .setPositiveButton(R.string.add_contact, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                previousData = null;

                                // The task takes the whole scanned text, A- prefix included, and
                                // uses the prefix to choose the user request.
                                new AddUserAndDocumentTask(getActivity(), mScanView, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                            }
                        })
                        .show();
            } else if (data.startsWith("D-")) {
                builder.setTitle(R.string.add_document_title)
                        .setMessage(R.string.add_document_message)
                        .setPositiveButton(R.string.add_document, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                previousData = null;

                                new AddUserAndDocumentTask(getActivity(), mScanView, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                            }
                        })
                        .show();
            } else {
                // Unknown codes get a toast instead of a dialog. previousData keeps the code, so
                // repeated reads of it stay silent until a different code is read.
                Toast.makeText(getActivity(), R.string.barcode_unknown, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    private void addContact(MeCard meCard) {
        // With a null card there is no request and decoding is left running.
        if (meCard == null)
            return;

        // The card's uid gets the A- prefix so the task sends it through the same user request as
        // a scanned A- code.
        new AddUserAndDocumentTask(getActivity(), mScanView, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "A-" + meCard.getUid());
    }


    // === ASYNC TASK ===
    private static class AddUserAndDocumentTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Read on the main thread when the task is created, so the background work never touches
         * the context.
         */
        private final String userId;

        /**
         * Held weakly so a pending request does not keep the view alive after the fragment is
         * gone. onPostExecute checks for that case.
         */
        private WeakReference<CompoundBarcodeView> scanView;

        /**
         * The same callback is restored once the request ends, so the duplicate filter and dialogs
         * keep working.
         */
        private BarcodeCallback callback;

        /**
         * Built in the constructor on the main thread, because onPostExecute only changes its text
         * and shows it.
         */
        private Toast toast;

        AddUserAndDocumentTask(Context context, CompoundBarcodeView scanView, BarcodeCallback callback) {
            userId = User.getInformations(context).getUserId();

            this.scanView = new WeakReference<>(scanView);
            this.callback = callback;

            toast = Toast.makeText(context, R.string.contact_successfully_scanned, Toast.LENGTH_LONG);

            // Decoding stops for the duration of the request so no new dialog can open.
            // onPostExecute restarts it.
            scanView.getBarcodeView().stopDecoding();
        }

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes writes made in
         * doInBackground visible in onPostExecute.
         */
        private ScanType scanType = ScanType.NONE;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;
            // Only the first parameter is read; every caller here passes exactly one code.
            String code = params[0];

            // A text with neither prefix maps to NONE, which sends no request and returns false.
            if (code.startsWith("A-")) {
                scanType = ScanType.USER;
            } else if (code.startsWith("D-")) {
                scanType = ScanType.DOCUMENT;
            } else {
                scanType = ScanType.NONE;
            }

            switch (scanType) {
                case USER:
                    success = scanUser(code);
                    break;
                case DOCUMENT:
                    success = scanDocument(code);
                    break;
                default:
                    break;
            }

            return success;
        }

        private boolean scanUser(String code) {
            HashMap<String, String> params = new HashMap<>();
            // substring(2) drops the two-character prefix, so A-42 sends 42 as the scanned id,
            // alongside the current user's id.
            params.put("id", Crypter.encode(code.substring(2)));
            params.put("id_user", Crypter.encode(userId));

            String response = WebAPI.connectToWebservice(Website.getScanUserUrl(), params);

            Log.d(TAG, "Response : " + response);

            // Success means only that a response arrived; its content is logged but not checked.
            return response != null;
        }


        private boolean scanDocument(String code) {
            HashMap<String, String> params = new HashMap<>();
            // A D- code is sent under the id_exhibitor key, with the prefix removed in the same
            // way, for example D-5 sends 5.
            params.put("id_exhibitor", Crypter.encode(code.substring(2)));
            params.put("id_user", Crypter.encode(userId));

            String response = WebAPI.connectToWebservice(Website.getScanDocumentUrl(), params);

            Log.d(TAG, "Response : " + response);

            return response != null;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            // A failed request shows nothing. A successful one shows the toast text that matches
            // the scan type.
            if (success) {
                switch (scanType) {
                    case USER:
                        toast.setText(R.string.contact_successfully_scanned);
                        toast.show();
                        break;
                    case DOCUMENT:
                        toast.setText(R.string.document_successfully_scanned);
                        toast.show();
                        break;
                    default:
                        break;
                }
            }

            // Decoding resumes whether or not the request succeeded, as long as the view still
            // exists.
            if (scanView.get() != null) {
                scanView.get().decodeContinuous(callback);
            }
        }
    }


    // === LIFECYCLE ===

    @Override
    public void onResume() {
        super.onResume();

        // Resume and pause are forwarded only once onActivityCreated has created the manager.
        if (mCapture != null) mCapture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mCapture != null) mCapture.onPause();
    }

    @Override
    public void onDestroy() {
        // The manager is released before super.onDestroy so it shuts down while the fragment is
        // still in a valid state.
        if (mCapture != null) mCapture.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCapture != null) mCapture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        FragmentActivity activity = getActivity();

        // Empty results mean a cancelled request, as Android answers at once to a request made
        // while another is pending (the capture manager asks for the camera again in onResume).
        if (activity == null || grantResults.length == 0)
            return;

        // A granted camera permission starts decoding here, covering the case where the check in
        // initCamera returned false.
        if (Permissions.hasCameraPermission(getActivity())) {
            startCamera();
        } else {
            // When the permission is refused the screen is left, through the navigation activity's
            // own back handling when available, otherwise through the activity's back press.
            if (activity instanceof NavigationActivity) {
                ((NavigationActivity) activity).goBack();
            } else {
                activity.onBackPressed();
            }
        }
    }

    // === CONSTRUCTOR ===

    public static BaseScanFragment getInstance() {
        // Both factories hand a new instance to the inherited getInstance; the second also passes
        // the menu icon and title resource ids.
        return getInstance(new BaseScanFragment());

    }

    public static BaseScanFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(new BaseScanFragment(), icon_menu_res, text_menu_res);
    }

    /**
     * NONE is both the initial value of scanType and the result for a code with neither prefix.
     */
    private enum ScanType {
        USER,
        DOCUMENT,
        NONE;
    }
}

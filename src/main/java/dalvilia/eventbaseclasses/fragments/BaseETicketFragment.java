/*
 * Shows the signed-in user's e-ticket: name, organisation and a QR code built from the user id.
 * onCreateView looks up the three views, and onActivityCreated fills them from data that User
 * stores for the activity. With no stored MeCard, the views keep their layout content.
 */
package dalvilia.eventbaseclasses.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.data.MeCard;
import dalvilia.eventbaseclasses.settings.User;

/**
 * Base ETicket fragment for displaying userData.
 */
public class BaseETicketFragment extends NativeFragment {
    private TextView mName;
    private TextView mOrganisation;
    private ImageView mQrCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.eticket_layout, container, false);
        mName = mRootView.findViewById(R.id.eticket_name);
        mOrganisation = mRootView.findViewById(R.id.eticket_organisation);
        mQrCode = mRootView.findViewById(R.id.eticket_qr_code);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
    }

    // Populate UI
    private void initUI() {
        // Obtain user data
        MeCard meCard = User.getMeCard(getActivity());

        // No stored contact card leaves the name, organisation and QR views as the layout defines
        // them.
        if(meCard == null)
            return;

        // Set Name and Organisation text
        mName.setText(String.format("%s %s", meCard.getFirstName(), meCard.getLastName()));
        // The name line joins first and last name with one space; String.format renders a null
        // part as the text "null".
        mOrganisation.setText(meCard.getOrganisation());

        // Create QR code
        mQrCode.setImageBitmap(createBarcode(User.getInformations(getActivity()).getUserId()));
    }

    /**
     * Encodes the user id as a 1200 by 1200 QR bitmap. It returns null for a null or empty id, or
     * when encoding throws. Passing null to setImageBitmap clears the image view.
     */
    private static Bitmap createBarcode(String userId) {
        if(userId == null || userId.equals("")) {
            return null;
        }

        final String prefix = "A-";
        // The code carries the prefix, so the id "42" is encoded as "A-42".
        String code = prefix + userId;

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try {
            // Width and height are given in pixels, so the bitmap is generated at that size,
            // whatever the size of the view.
            BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 1200, 1200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

            return barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            // The failure is only logged; the method falls through and returns null, so the QR
            // view ends up empty.
            e.printStackTrace();
        }

        return null;
    }

    public static BaseETicketFragment getInstance() {
        return getInstance(new BaseETicketFragment());
    }
}

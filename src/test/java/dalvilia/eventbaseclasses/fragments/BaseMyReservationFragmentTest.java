/*
 * Checks that the reservation page, opened for a signed-in participant, has three tabs and opens
 * on its e-ticket tab. The ticket must show the holder's name and organisation and a QR code. The
 * QR bitmap is decoded back with ZXing and must read "A-1001", the letter A, a dash and the
 * signed-in user id.
 */
package dalvilia.eventbaseclasses.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.settings.User;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseMyReservationFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    @Test
    public void eTicketIsShownFirstWithNameOrganisationAndQrCode() throws Exception
    {
        // Signs the user in through AppTestSupport without going through the login screen, so the
        // page has a user id and card to build the ticket from.
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        MainActivity activity = AppTestSupport.startMain();
        // Replaces the current page with a new reservation fragment. Idling the main looper then
        // lets the fragment transaction and the pager setup run.
        activity.removePreviousFragmentAndPush(BaseMyReservationFragment.getInstance());
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.agenda_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.participation_dates), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.e_ticket), tabs.getTabAt(2).getText());
        // Pager item 2 is the third tab, the e-ticket, so the page opens on the last tab rather
        // than on the participation dates.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.agenda_viewpager)).getCurrentItem());

        assertEquals("Alice Moreau", ((TextView) activity.findViewById(R.id.eticket_name)).getText().toString());
        assertEquals("Atelier Exemple", ((TextView) activity.findViewById(R.id.eticket_organisation)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.eticket_qr_code)).getDrawable()).getBitmap();
        // Copies the bitmap into an ARGB int array, the form RGBLuminanceSource takes.
        // HybridBinarizer then turns it into the black-and-white matrix that MultiFormatReader
        // decodes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals("A-1001", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}

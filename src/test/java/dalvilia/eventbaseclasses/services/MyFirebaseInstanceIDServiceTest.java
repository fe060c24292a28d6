/*
 * Tests how MyFirebaseInstanceIDService reports refreshed tokens to the fake website at
 * /ws/firebase. A normal refresh posts the current token with the app id, sender id and device
 * language. When the server is stopped, the failed attempt leaves a task queued on the main
 * looper. Once the server restarts at a new address, that retry registers under a token different
 * from the first.
 */
package dalvilia.eventbaseclasses.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import dalvilia.eventbaseclasses.settings.Website;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    /**
     * A fresh service is built and created through Robolectric for each test instance.
     */
    private final MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();

    @Test
    public void newTokenIsSentToTheWebsite()
    {
        // Read before the refresh so it can be compared with the posted value.
        String token = FirebaseInstanceId.getInstance().getToken();
        service.onTokenRefresh();
        AppTestSupport.until(() -> website.server.received("/ws/firebase").size() == 1);

        Map<String, String> call = website.server.received("/ws/firebase").get(0);
        assertEquals(token, call.get("token"));
        assertEquals(service.getString(R.string.google_app_id), call.get("googleapid"));
        assertEquals(service.getString(R.string.gcm_defaultSenderId), call.get("senderid"));
        assertEquals(Locale.getDefault().getLanguage(), call.get("lang"));
    }

    @Test
    public void failedRegistrationIsRetriedWithANewInstanceId() throws Exception
    {
        String token = FirebaseInstanceId.getInstance().getToken();
        // Drains already queued main-looper work, so the idle check below only sees what the
        // failed attempt posts.
        shadowOf(Looper.getMainLooper()).idle();
        website.server.stop();
        service.onTokenRefresh();
        // Polls every 20 ms for up to 10 seconds until the main looper has a pending task; the
        // assertion then confirms one appeared rather than the wait timing out.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

        // start() returns the restarted server's address, which is stored as the website URL so
        // the retry reaches it.
        Website.setWebsiteUrl(website.server.start());
        AppTestSupport.until(() -> website.server.received("/ws/firebase").size() == 1);
        // The retry ran under a new instance id, so the current token differs from the first and
        // is the one the server received.
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), website.server.received("/ws/firebase").get(0).get("token"));
    }
}

/*
 * Tests the signed-out login screen under Robolectric. Each test starts MainActivity on the login
 * page, fills the two fields and clicks a button. It then polls with AppTestSupport.until until
 * the page, a toast or the message view changes, because the login result arrives asynchronously.
 * The WebsiteRule server answers the web-service calls and records their parameters, so tests can
 * check both what the app stored and what it sent. The cases are a successful sign-in, a rejected
 * password, an unreachable server, blank fields, no network, a LoginTask with no message view, and
 * password recovery.
 */
package dalvilia.eventbaseclasses.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import dalvilia.eventbaseclasses.data.UserInformations;
import dalvilia.eventbaseclasses.security.Crypter;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.settings.Website;
import dalvilia.eventbaseclasses.workers.LoginTask;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;
import event.app.imediasummit.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseLoginFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private MainActivity activity;

    /**
     * Runs before every test and fails it at once unless the app opens on BaseLoginFragment, which
     * type() and all the assertions rely on.
     */
    @Before
    public void startSignedOut()
    {
        activity = AppTestSupport.startMain();
        assertTrue(AppTestSupport.page(activity) instanceof BaseLoginFragment);
    }

    /**
     * Sets both fields but only returns the login button, so a test can check whether it is
     * enabled before clicking. The ids are found through the activity, so they must belong to the
     * page currently shown.
     */
    private View type(String login, String password)
    {
        ((EditText) activity.findViewById(R.id.login_field)).setText(login);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        return activity.findViewById(R.id.login_button);
    }

    @Test
    public void goodCredentialsSignInAndShowHome() throws Exception
    {
        // The click starts the login in the background, and the page switches to HomeFragment only
        // when that finishes, hence the polling before any assertion.
        type("bruno@example.org", "secret2").performClick();
        AppTestSupport.until(() -> AppTestSupport.page(activity) instanceof HomeFragment);

        assertEquals(activity.getString(R.string.connected_message), ShadowToast.getTextOfLatestToast());
        UserInformations user = User.getInformations(activity);
        assertEquals("bruno@example.org", user.getUsername());
        assertEquals("1002", user.getUserId());
        // The stored encoded user is URL-encoded around a Crypter-encoded value. Undoing both
        // layers gives the login and the password joined by a vertical bar.
        assertEquals("bruno@example.org|secret2", Crypter.decode(URLDecoder.decode(user.getUserEncoded(), "UTF-8")));
        assertEquals("Démo Partenaires", User.getMeCard(activity).getOrganisation());
        assertEquals(User.UserSubType.PARTNER, User.getUserSubType(activity));
        assertTrue(User.getShowLeads(activity));
        // The first call to the token endpoint must carry the new user id and the current Firebase
        // token, so the token is registered against the signed-in user.
        Map<String, String> tokenCall = website.server.received("/ws/tokenuserid").get(0);
        assertEquals("1002", tokenCall.get("uid_person"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tokenCall.get("token"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage()
    {
        type("alice@example.org", "wrong").performClick();
        TextView message = activity.findViewById(R.id.server_message_text);
        AppTestSupport.until(() -> message.getVisibility() == View.VISIBLE);

        // For a rejected password the server's own text goes into the message view, and the user
        // stays signed out on the login page.
        assertEquals("Mot de passe incorrect.", message.getText().toString());
        assertFalse(User.isSignIn(activity));
        assertTrue(AppTestSupport.page(activity) instanceof BaseLoginFragment);
    }

    @Test
    public void noAnswerFromTheWebsiteShowsTheIncorrectToast()
    {
        // With the server stopped the request gets no answer. The app then falls back to the
        // generic incorrect-password toast and leaves the server message view hidden.
        website.server.stop();
        type("alice@example.org", "secret1").performClick();
        String incorrect = activity.getString(R.string.user_password_incorrect);
        AppTestSupport.until(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(User.isSignIn(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.server_message_text).getVisibility());
    }

    @Test
    public void blankFieldsShowTheirErrorsAndOfflineShowsNoConnection()
    {
        // An empty login keeps the button disabled. Whitespace-only fields do enable it, but the
        // click rejects them with a per-field error, so the click check treats blank text as empty
        // while the enable check does not.
        View button = type("", "secret1");
        assertFalse(button.isEnabled());

        type("  ", " ");
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(activity.getString(R.string.empty_login), ((EditText) activity.findViewById(R.id.login_field)).getError().toString());
        assertEquals(activity.getString(R.string.empty_password), ((EditText) activity.findViewById(R.id.password_field)).getError().toString());

        type("alice@example.org", "secret1");
        // Clearing the active network makes the click show the no-connection toast. The empty list
        // of validity calls shows the network check runs before any request is sent.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(website.server.received("/ws/getisvalid").isEmpty());
    }

    @Test
    public void loginWithoutMessageFieldShowsTheServerMessage()
    {
        // Builds LoginTask directly with null in place of the message view and other optional
        // arguments. The server's wrong-password text must then appear as a toast instead.
        new LoginTask(activity, new ProgressBar(activity), null, null, new Button(activity), null, null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "alice@example.org", "wrong");
        AppTestSupport.until(() -> "Mot de passe incorrect.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordForgottenKeepsTheLoginAndOpensTheRecoverPage()
    {
        // The login has surrounding spaces and a plus sign. The stored temporary username is
        // trimmed, and the recovery address carries it URL-encoded, with the plus and at signs
        // escaped, followed by the current language.
        type(" alice+1@example.org ", "");
        activity.findViewById(R.id.password_forget_button).performClick();
        // Runs the queued main-looper work so the page switch and web load happen before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("alice+1@example.org", Settings.getTempUsername());
        assertEquals(Website.getWebsiteUrl() + "/recoverpasswordmobile.aspx?f_email=alice%2B1%40example.org&f_lang=" + Settings.getLanguage(), AppTestSupport.loadedUrl(activity));
    }
}

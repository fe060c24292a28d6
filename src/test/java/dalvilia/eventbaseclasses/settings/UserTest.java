/*
 * Tests User's stored subtype and sign-in state. setUserType accepts "partner" and rejects null or
 * unknown names without overwriting the stored value. Storing informations without encoded
 * credentials or uid counts as signed out but keeps the username. Settings.clearAllSettings
 * forgets the username, the me card and the subtype.
 */
package dalvilia.eventbaseclasses.settings;

import static org.junit.Assert.*;

import android.content.Context;

import dalvilia.eventbaseclasses.data.UserInformations;

import event.app.imediasummit.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userTypeRefusesMissingOrUnknownValues()
    {
        // The lowercase name is accepted and read back below as PARTNER.
        assertTrue(User.setUserType(context, "partner"));
        assertFalse(User.setUserType(context, null));
        assertFalse(User.setUserType(context, "EXHIBITOR"));
        // The two refused calls left the earlier PARTNER value in place.
        assertEquals(User.UserSubType.PARTNER, User.getUserSubType(context));
    }

    @Test
    public void logoutKeepsUsernameAndClearingForgetsUser()
    {
        // The sign-in helper also stores a me card, whose organisation is read back here.
        AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        assertTrue(User.isSignIn(context));
        assertEquals("Atelier Exemple", User.getMeCard(context).getOrganisation());

        // Null encoded credentials and uid make isSignIn false while the username is still
        // available, as after a logout.
        User.setUserInformations(context, new UserInformations(null, "alice@example.org", null));
        assertFalse(User.isSignIn(context));
        assertEquals("alice@example.org", User.getInformations(context).getUsername());

        Settings.clearAllSettings(context);
        assertNull(User.getInformations(context).getUsername());
        assertNull(User.getMeCard(context));
        assertNull(User.getUserSubType(context));
    }
}

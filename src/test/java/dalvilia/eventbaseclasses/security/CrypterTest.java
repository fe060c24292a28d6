/*
 * Checks that Crypter output is unchanged by URL encoding and decodes back to its input, that null
 * maps to null both ways, and that text encoded under another password does not decode to the
 * original under the app's resource password.
 */
package dalvilia.eventbaseclasses.security;

import static org.junit.Assert.*;

import dalvilia.eventbaseclasses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class CrypterTest
{
    @Test
    public void encodedValuePassesThroughUrlsAndDecodesOnlyWithItsPassword() throws Exception
    {
        String encoded = Crypter.encode("alice@example.org|secret1");
        // Equality with URLEncoder's output proves the encoded string contains only characters
        // that URL encoding leaves untouched.
        assertEquals(encoded, URLEncoder.encode(encoded, "UTF-8"));
        assertEquals("alice@example.org|secret1", Crypter.decode(encoded));
        assertNull(Crypter.encode(null));
        assertNull(Crypter.decode(null));

        Crypter.setPassword("another-password");
        String other = Crypter.encode("alice@example.org|secret1");
        // The app password from resources is restored before decoding, so the mismatch is shown
        // and later Crypter calls use the normal password again.
        Crypter.setPassword(RuntimeEnvironment.getApplication().getString(R.string.crypter_password));
        assertNotEquals("alice@example.org|secret1", Crypter.decode(other));
    }
}

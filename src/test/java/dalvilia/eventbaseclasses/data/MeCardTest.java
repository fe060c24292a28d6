/*
 * Round-trip tests of MeCard's text form. A full MECARD string is parsed into fields and written
 * back unchanged, and a card built from fifteen values with empty entries is written and parsed
 * again.
 */
package dalvilia.eventbaseclasses.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeCardTest
{
    @Test
    public void meCardTextIsReadAndWrittenBack()
    {
        // N holds the last name, then the first name, separated by a comma; ECID holds the uid.
        String text = "MECARD:N:Leroy,Bruno;NICKNAME:Bruno Leroy;TEL:0600000002;EMAIL:bruno@example.org;NOTE:Directeur,Exemple SA;"
                + "URL:http://www.example.com;ADR:1 quai,Paris,IDF,75001,France;ORG:Exemple SA;ECNFC:false;ECID:1002;;";
        MeCard card = new MeCard(text);
        assertEquals("Leroy", card.getLastName());
        assertEquals("Bruno", card.getFirstName());
        assertEquals("Exemple SA", card.getOrganisation());
        assertEquals("www.example.com", card.getWebsite());
        assertEquals("1002", card.getUid());
        assertEquals(text, card.toString());
    }

    @Test
    public void emptyFirstNameOrganisationAndTrailingAddressPartsAreRead()
    {
        MeCard card = new MeCard("Leroy", "", "Bruno Leroy", "0600000002", "bruno@example.org", "Directeur", "",
                "www.example.com", "1 quai", "Paris", "", "", "", "false", "1002");
        MeCard read = new MeCard(card.toString());
        // Empty values come back as empty strings, not null, and the uid after them keeps its
        // place.
        assertEquals("", read.getFirstName());
        assertEquals("", read.getOrganisation());
        assertEquals("", read.getCountry());
        assertEquals("1002", read.getUid());
        assertEquals(card.toString(), read.toString());
    }
}

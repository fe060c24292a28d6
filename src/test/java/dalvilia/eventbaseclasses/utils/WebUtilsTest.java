/*
 * Checks WebUtils parsing of tag-delimited web service answers and of URL query parameters,
 * including empty, missing and flag-only cases.
 */
package dalvilia.eventbaseclasses.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest
{
    @Test
    public void fieldIsReadBetweenItsTags()
    {
        // getFieldFromTag returns the text between <tag> and </tag>; an absent tag or a null
        // answer gives null.
        String answer = "<value>false</value><message>Mot de passe incorrect.</message>";
        assertEquals("false", WebUtils.getFieldFromTag(answer, "value"));
        assertEquals("Mot de passe incorrect.", WebUtils.getFieldFromTag(answer, "message"));
        assertNull(WebUtils.getFieldFromTag(answer, "uid_person"));
        assertNull(WebUtils.getFieldFromTag(null, "value"));
    }

    @Test
    public void parametersAreReadFromTheQuery()
    {
        Map<String, String> params = WebUtils.getParametersInUrl("inapp://dinner?f_back=Home&anchor=palais&f_lang=fr");
        assertEquals(3, params.size());
        assertEquals("Home", params.get("f_back"));
        assertEquals("palais", params.get("anchor"));
        assertEquals("fr", params.get("f_lang"));
        // A trailing "&" adds no empty entry, so the count stays 1; a URL without "?" gives an
        // empty map.
        assertEquals(1, WebUtils.getParametersInUrl("/page.aspx?f_back=Home&").size());
        assertTrue(WebUtils.getParametersInUrl("/page.aspx").isEmpty());

        // Names without "=" (debug, cache) map to an empty string; values keep their spaces and
        // slashes as written.
        Map<String, String> flags = WebUtils.getParametersInUrl("inapp://reconnect?debug&f_message=Hors ligne&cache&f_url=/map2.aspx");
        assertEquals("", flags.get("debug"));
        assertEquals("Hors ligne", flags.get("f_message"));
        assertEquals("", flags.get("cache"));
        assertEquals("/map2.aspx", flags.get("f_url"));
    }
}

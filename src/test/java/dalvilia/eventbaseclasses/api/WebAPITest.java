/*
 * Tests WebAPI against the server held by WebsiteRule. A failed agenda download must leave the
 * stored agenda in place, and a web service call with no parameters must still get the server's
 * reply.
 */
package dalvilia.eventbaseclasses.api;

import static org.junit.Assert.*;

import android.content.Context;

import dalvilia.eventbaseclasses.data.ComplexAgendaItem;
import dalvilia.eventbaseclasses.database.DatabaseManager;
import dalvilia.eventbaseclasses.settings.Website;

import event.app.imediasummit.WebsiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebAPITest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    @Test
    public void failedDownloadKeepsStoredAgenda()
    {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(WebAPI.getAgenda(context));
        // The first download fills the database; stopping the server makes the second download
        // fail.
        website.server.stop();

        assertFalse(WebAPI.getAgenda(context));
        ComplexAgendaItem item = new DatabaseManager(context).getComplexAgendaItems("2026-05-28").get(0);
        assertEquals("Atelier innovation", item.getTitle());
        assertEquals(ComplexAgendaItem.ComplexAgendaItemType.ESCALATOR_DOWN, item.getType());
    }

    @Test
    public void callWithoutParametersPostsAnEmptyBody()
    {
        // An empty map sends an empty body; the reply is the server's message that the login data
        // cannot be read.
        String answer = WebAPI.connectToWebservice(Website.getGetIsValidUrl(), new HashMap<>());
        assertTrue(answer, answer.startsWith("<value>false</value><message>Les données de connexion sont illisibles."));
    }
}

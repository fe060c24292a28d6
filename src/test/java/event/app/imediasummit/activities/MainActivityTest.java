/*
 * Robolectric tests of MainActivity against the local website server that WebsiteRule starts. One
 * test starts the activity, waits until the agenda download has filled the database, then checks
 * the rows read back and the storage permission requested. The other test puts a cached file and
 * its date in place and follows what resume does to them on first start, on a plain pause and
 * resume, and after the stored version code is reset.
 */
package event.app.imediasummit.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import dalvilia.eventbaseclasses.data.ComplexAgendaItem;
import dalvilia.eventbaseclasses.database.DatabaseManager;
import dalvilia.eventbaseclasses.settings.FilesManager;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    /**
     * The application context, shared by the DatabaseManager and FilesManager calls; the rule and
     * the activity use the same one.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startDownloadsAgendaAndAsksStoragePermission()
    {
        MainActivity activity = AppTestSupport.startMain();
        assertSame(ResourcesCompat.getFont(activity, R.font.proxima_nova), ((TextView) activity.findViewById(R.id.search_bar)).getTypeface());
        // The test treats a non-null complex list for 2026-05-28 as the end of the download. Each
        // poll opens a new DatabaseManager and closes it again, so no connection stays open across
        // polls.
        AppTestSupport.until(() ->
        {
            DatabaseManager database = new DatabaseManager(context);
            boolean done = database.getComplexAgendaItems("2026-05-28") != null;
            database.close();
            return done;
        });

        DatabaseManager database = new DatabaseManager(context);
        assertEquals("Accueil des participants", database.getBasicAgendaItems("2026-05-27").get(0).getTitle());
        assertEquals(1, database.getBasicAgendaItems("2026-05-27").size());
        List<ComplexAgendaItem> complex = database.getComplexAgendaItems("2026-05-27");
        assertEquals(2, complex.size());
        assertEquals(ComplexAgendaItem.ComplexAgendaItemType.ESCALATOR_UP, complex.get(1).getType());
        assertEquals("Hall d'exposition", complex.get(1).getLocation().getTitle());
        assertEquals("Petit-déjeuner networking", database.getBasicAgendaItems("2026-05-28").get(0).getTitle());

        // Only the first permission of the last request is checked; that request may hold more.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
    }

    @Test
    public void resumeClearsCacheOnFirstRunAndAfterUpdateOnly() throws Exception
    {
        // Creates an empty page.html in the cache folder and stores a date for /page.html, so the
        // test can see whether a resume wipes both.
        File cached = new File(FilesManager.getCachePath(context), "page.html");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        FilesManager.setCacheDate(context, "/page.html", "27 mai");

        // First start: no version code is stored yet, so the activity is expected to clear the
        // cached files and their dates.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertNull(FilesManager.getCacheFileDate(context, "/page.html"));

        cached.getParentFile().mkdirs();
        cached.createNewFile();
        FilesManager.setCacheDate(context, "/page.html", "27 mai");
        // The matching version code is now stored, so a plain pause and resume must keep both the
        // file and its date.
        controller.pause().resume();
        assertTrue(cached.exists());
        assertEquals("27 mai", FilesManager.getCacheFileDate(context, "/page.html"));

        // Setting the stored version_code to 0 makes it differ from the app's own. The next resume
        // treats this as an update and clears the cache again.
        context.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("version_code", 0).commit();
        controller.pause().resume();
        assertFalse(cached.exists());
        assertNull(FilesManager.getCacheFileDate(context, "/page.html"));
    }
}

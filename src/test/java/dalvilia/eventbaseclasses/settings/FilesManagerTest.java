/*
 * Checks that FilesManager keeps one cache date per page, that clearCacheDates removes only those
 * dates and leaves other default preferences, and that an absent precache asset yields null.
 */
package dalvilia.eventbaseclasses.settings;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesManagerTest
{
    @Test
    public void cacheDatesAreKeptPerPageUntilCleared()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Stored without a leading slash but read with one: "mvendors.aspx" is found again as
        // "/mvendors.aspx", so both forms refer to the same page.
        FilesManager.setCacheDate(context, "mvendors.aspx", "27 mai 2026");
        FilesManager.setCacheDate(context, "/mspeakers.aspx", "28 mai 2026");
        // An unrelated preference is set so the test can show that clearing cache dates leaves it
        // at 2.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_agenda_page", 2).commit();
        assertEquals("27 mai 2026", FilesManager.getCacheFileDate(context, "/mvendors.aspx"));
        assertEquals("28 mai 2026", FilesManager.getCacheFileDate(context, "/mspeakers.aspx"));

        FilesManager.clearCacheDates(context);
        assertNull(FilesManager.getCacheFileDate(context, "/mvendors.aspx"));
        assertNull(FilesManager.getCacheFileDate(context, "/mspeakers.aspx"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("current_agenda_page", 0));
    }

    @Test
    public void missingPrecacheAssetGivesNull()
    {
        // No asset exists for this page key, so the lookup returns null rather than failing.
        assertNull(FilesManager.getPrecacheFile(RuntimeEnvironment.getApplication(), "/program.aspx_f_lang=fr"));
    }
}

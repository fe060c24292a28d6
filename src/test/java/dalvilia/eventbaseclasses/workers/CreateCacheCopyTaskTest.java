/*
 * Checks that CreateCacheCopyTask copies a page from the fake website into the cache copy
 * directory only when Permissions reports external storage permission. The private static flag is
 * switched through reflection, and the task runs on the thread pool while get() blocks for its
 * boolean result.
 */
package dalvilia.eventbaseclasses.workers;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.AsyncTask;

import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.Permissions;
import dalvilia.eventbaseclasses.settings.Website;

import event.app.imediasummit.WebsiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CreateCacheCopyTaskTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    @Test
    public void pageIsCopiedOnlyWithExternalPermission() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        String url = Website.getWebsiteUrl() + "/ws/agenda";
        // The field is static, so reflection reads and writes it with a null target.
        Field flag = Permissions.class.getDeclaredField("hasExternalPermission");
        flag.setAccessible(true);
        flag.set(null, false);
        // Without the permission the task reports false.
        assertFalse(new CreateCacheCopyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get());

        flag.set(null, true);
        try
        {
            assertTrue(new CreateCacheCopyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get());
            // The copy is stored under the cache copy path at the URL's path, "/ws/agenda".
            File copy = new File(FilesManager.getCacheCopyPath(context), "/ws/agenda");
            // The saved bytes are decoded as Cp1252 before checking for the page's French text.
            assertTrue(new String(Files.readAllBytes(copy.toPath()), "Cp1252").contains("Accueil des participants"));
        }
        finally
        {
            // Reset in finally because the static flag would otherwise carry into later tests.
            flag.set(null, false);
        }
    }
}

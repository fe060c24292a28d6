/*
 * Two successive calls to Settings.getNotificationId return different values, so notifications
 * posted with them get distinct ids.
 */
package dalvilia.eventbaseclasses.settings;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    @Test
    public void notificationIdsDifferAtEachCall()
    {
        Context context = RuntimeEnvironment.getApplication();
        assertNotEquals(Settings.getNotificationId(context), Settings.getNotificationId(context));
    }
}

/*
 * Drives the launch from SplashActivity to MainActivity and checks the first page shown: the login
 * fragment when signed out, the home fragment when user informations with encoded credentials and
 * a uid are stored. startAndReachPage advances the main looper one second so the splash's pending
 * start runs. It then checks that MainActivity was started and the splash is finishing. Finally it
 * builds MainActivity from the captured intent and returns the fragment in frame_layout.
 */
package event.app.imediasummit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import dalvilia.eventbaseclasses.data.UserInformations;
import dalvilia.eventbaseclasses.fragments.BaseLoginFragment;
import dalvilia.eventbaseclasses.settings.User;

import org.robolectric.RuntimeEnvironment;

import event.app.imediasummit.activities.MainActivity;
import event.app.imediasummit.activities.SplashActivity;
import event.app.imediasummit.fragments.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private Fragment startAndReachPage()
    {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Runs tasks scheduled within the next 1000 ms of looper time, which must include the
        // splash's start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the captured intent keeps whatever extras the splash attached.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Prints the launch path for the test log; it does not affect the assertions.
        System.out.println("Launcher -> " + splash.getClass().getSimpleName() + " -> " + controller.get().getClass().getSimpleName() + " -> " + page.getClass().getSimpleName());
        return page;
    }

    @Test
    public void launcherReachesLoginScreenSignedOut()
    {
        assertTrue(startAndReachPage() instanceof BaseLoginFragment);
    }

    @Test
    public void launcherReachesHomeScreenSignedIn()
    {
        // Non-null encoded credentials and uid are what make the app treat the user as signed in
        // at start.
        User.setUserInformations(RuntimeEnvironment.getApplication(), new UserInformations("encoded", "alice@example.org", "1001"));
        assertTrue(startAndReachPage() instanceof HomeFragment);
    }
}

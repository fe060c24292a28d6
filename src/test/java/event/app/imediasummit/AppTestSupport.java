package event.app.imediasummit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import dalvilia.eventbaseclasses.data.MeCard;
import dalvilia.eventbaseclasses.data.UserInformations;
import dalvilia.eventbaseclasses.security.Crypter;
import dalvilia.eventbaseclasses.settings.User;

import event.app.imediasummit.activities.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests.
 */
public class AppTestSupport
{
    /**
     * Runs the main looper until the condition holds, letting background work (tasks, threads,
     * the website stand-in) finish; fails after 10 s.
     */
    public static void until(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not reached in 10 s");
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Stores a user of the website stand-in's data as the login task does.
     */
    public static void signIn(Context context, String login, String password, String uid, User.UserSubType type)
    {
        User.setUserInformations(context, new UserInformations(Crypter.encode(login + "|" + password), login, uid));
        User.setUserType(context, type.name());
        User.setMecard(context, new MeCard("Moreau", "Alice", "Alice Moreau", "0600000001", login, "Chargée de projet",
                "Atelier Exemple", "www.example.org", "12 rue des Lilas", "Bordeaux", "Nouvelle-Aquitaine", "33000", "France", "false", uid));
    }

    public static MainActivity startMain()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Fragment page(MainActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * The URL last loaded by the front web view of the page shown.
     */
    public static String loadedUrl(MainActivity activity)
    {
        return shadowOf((WebView) page(activity).getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }
}

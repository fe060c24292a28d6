/*
 * Fills the base library's static registries before any activity runs. It registers the app's
 * concrete activity and fragment classes, then the crypter password, the website URL and the
 * Firebase ids, all read from string resources.
 */
package event.app.imediasummit.application;

import event.app.imediasummit.R;
import event.app.imediasummit.activities.MainActivity;
import event.app.imediasummit.activities.SplashActivity;
import event.app.imediasummit.fragments.AgendaFragment;
import event.app.imediasummit.fragments.HomeFragment;
import event.app.imediasummit.fragments.LoginFragment;
import event.app.imediasummit.fragments.WebFragment;

import dalvilia.eventbaseclasses.application.AnalyticsApplication;
import dalvilia.eventbaseclasses.security.Crypter;
import dalvilia.eventbaseclasses.settings.Classes;
import dalvilia.eventbaseclasses.settings.Website;

// Registre les classes de l'application et la configure avant qu'une activité ne démarre
public class EventApplication extends AnalyticsApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        Classes.setNavigationActivityClass(MainActivity.class);
        Classes.setSplashScreensActivityClass(SplashActivity.class);
        Classes.setWebFragmentClass(WebFragment.class);
        Classes.setHomeFragmentClass(HomeFragment.class);
        Classes.setLoginFragmentClass(LoginFragment.class);
        Classes.setAgendaFragmentClass(AgendaFragment.class);

        // Set here, before any activity can encrypt or decrypt.
        Crypter.setPassword(getString(R.string.crypter_password));
        // A malformed website_url resource makes this throw IllegalArgumentException, stopping the
        // app at start.
        Website.setWebsiteUrl(getString(R.string.website_url));
        Website.setAppId(getString(R.string.google_app_id));
        Website.setSenderId(getString(R.string.gcm_defaultSenderId));
    }
}

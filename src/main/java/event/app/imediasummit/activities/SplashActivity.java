/*
 * Gives the shared splash screen its one image through a static block, which runs when the class
 * loads, before any instance exists.
 */
package event.app.imediasummit.activities;

import event.app.imediasummit.R;

import dalvilia.eventbaseclasses.activities.SplashScreensActivity;

// L'écran de démarrage de l'application
public class SplashActivity extends SplashScreensActivity
{
    static
    {
        IMAGES_RESOURCES = new int[] { R.drawable.splash };
    }
}

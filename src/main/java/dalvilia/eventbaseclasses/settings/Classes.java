/*
 * Keeps one process-wide, mutable choice of class for each screen type: the navigation and splash
 * activities and eleven kinds of fragment. Every field starts at the base class itself, and each
 * setter lets an app swap in a subclass, which the generic bound on the parameter enforces at
 * compile time. Getters return whatever was last stored, so a setter only affects reads made after
 * it runs; anything read earlier was the base class. No setter checks its argument, so a null
 * passed in is stored and later returned as is.
 */
package dalvilia.eventbaseclasses.settings;

import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.activities.SplashScreensActivity;
import dalvilia.eventbaseclasses.fragments.BaseAgendaFragment;
import dalvilia.eventbaseclasses.fragments.BaseAgendaPageFragment;
import dalvilia.eventbaseclasses.fragments.BaseETicketFragment;
import dalvilia.eventbaseclasses.fragments.BaseHomeFragment;
import dalvilia.eventbaseclasses.fragments.BaseHtmlFragment;
import dalvilia.eventbaseclasses.fragments.BaseLoginFragment;
import dalvilia.eventbaseclasses.fragments.BaseMyReservationFragment;
import dalvilia.eventbaseclasses.fragments.BaseNotificationsFragment;
import dalvilia.eventbaseclasses.fragments.BaseScanFragment;
import dalvilia.eventbaseclasses.fragments.BaseVignetteListFragment;
import dalvilia.eventbaseclasses.fragments.BaseWebFragment;

/**
 * Holds only static state and static accessors, so nothing here needs an instance and every caller
 * in the process sees the same choices.
 */
public class
Classes {

    /**
     * Each field below starts at the base class named in its own bound and changes only through
     * its matching setter, so the wildcard type is also the rule a replacement must meet.
     */
    private static Class<? extends NavigationActivity>      navigationActivityClass     = NavigationActivity.class;
    private static Class<? extends SplashScreensActivity>   splashScreensActivityClass  = SplashScreensActivity.class;
    private static Class<? extends BaseAgendaFragment>      agendaFragmentClass         = BaseAgendaFragment.class;
    private static Class<? extends BaseAgendaPageFragment>  agendaPageFragmentClass     = BaseAgendaPageFragment.class;
    private static Class<? extends BaseETicketFragment>     eTicketFragmentClass        = BaseETicketFragment.class;
    private static Class<? extends BaseHomeFragment>        homeFragmentClass           = BaseHomeFragment.class;
    private static Class<? extends BaseHtmlFragment>        htmlFragmentClass           = BaseHtmlFragment.class;
    private static Class<? extends BaseLoginFragment>       loginFragmentClass          = BaseLoginFragment.class;
    private static Class<? extends BaseMyReservationFragment> myReservationFragmentClass = BaseMyReservationFragment.class;
    private static Class<? extends BaseNotificationsFragment> notificationsFragmentClass = BaseNotificationsFragment.class;
    private static Class<? extends BaseScanFragment>        scanFragmentClass           = BaseScanFragment.class;
    private static Class<? extends BaseVignetteListFragment> vignetteListFragmentClass  = BaseVignetteListFragment.class;
    private static Class<? extends BaseWebFragment>         webFragmentClass            = BaseWebFragment.class;

    /**
     * Returns a class object, not an instance; creating the activity from it is left to the
     * caller.
     */
    public static Class<? extends NavigationActivity> getNavigationActivityClass() {
        return navigationActivityClass;
    }
    /**
     * Overwrites the previous choice for every later read; the only way back to the default is to
     * pass NavigationActivity.class again.
     */
    public static void setNavigationActivityClass(Class<? extends NavigationActivity> navigationActivityClass) {
        Classes.navigationActivityClass = navigationActivityClass;
    }

    /**
     * Until setSplashScreensActivityClass runs, this returns SplashScreensActivity.class itself.
     */
    public static Class<? extends SplashScreensActivity> getSplashScreensActivityClass() {
        return splashScreensActivityClass;
    }
    public static void setSplashScreensActivityClass(Class<? extends SplashScreensActivity> splashScreensActivityClass) {
        Classes.splashScreensActivityClass = splashScreensActivityClass;
    }

    public static Class<? extends BaseAgendaFragment> getAgendaFragmentClass() {
        return agendaFragmentClass;
    }
    /**
     * Accepts BaseAgendaFragment or any subclass of it; a class outside that hierarchy does not
     * compile.
     */
    public static void setAgendaFragmentClass(Class<? extends BaseAgendaFragment> agendaFragmentClass) {
        Classes.agendaFragmentClass = agendaFragmentClass;
    }

    /**
     * The page fragment is chosen apart from the agenda fragment, so replacing one leaves the
     * other at its base class.
     */
    public static Class<? extends BaseAgendaPageFragment> getAgendaPageFragmentClass() {
        return agendaPageFragmentClass;
    }
    public static void setAgendaPageFragmentClass(Class<? extends BaseAgendaPageFragment> agendaPageFragmentClass) {
        Classes.agendaPageFragmentClass = agendaPageFragmentClass;
    }

    public static Class<? extends BaseETicketFragment> getETicketFragmentClass() {
        return eTicketFragmentClass;
    }
    public static void setETicketFragmentClass(Class<? extends BaseETicketFragment> eTicketFragmentClass) {
        Classes.eTicketFragmentClass = eTicketFragmentClass;
    }

    public static Class<? extends BaseHomeFragment> getHomeFragmentClass() {
        return homeFragmentClass;
    }
    /**
     * Callers that read getHomeFragmentClass before this runs keep whatever class they already
     * obtained.
     */
    public static void setHomeFragmentClass(Class<? extends BaseHomeFragment> homeFragmentClass) {
        Classes.homeFragmentClass = homeFragmentClass;
    }

    public static Class<? extends BaseHtmlFragment> getHtmlFragmentClass() {
        return htmlFragmentClass;
    }
    public static void setHtmlFragmentClass(Class<? extends BaseHtmlFragment> htmlFragmentClass) {
        Classes.htmlFragmentClass = htmlFragmentClass;
    }

    public static Class<? extends BaseLoginFragment> getLoginFragmentClass() {
        return loginFragmentClass;
    }
    public static void setLoginFragmentClass(Class<? extends BaseLoginFragment> loginFragmentClass) {
        Classes.loginFragmentClass = loginFragmentClass;
    }

    public static Class<? extends BaseMyReservationFragment> getMyReservationFragmentClass() {
        return myReservationFragmentClass;
    }
    public static void setMyReservationFragmentClass(Class<? extends BaseMyReservationFragment> myReservationFragmentClass) {
        Classes.myReservationFragmentClass = myReservationFragmentClass;
    }

    public static Class<? extends BaseNotificationsFragment> getNotificationsFragmentClass() {
        return notificationsFragmentClass;
    }
    /**
     * Same pattern as the other setters: a plain assignment with no check and no notification to
     * readers.
     */
    public static void setNotificationsFragmentClass(Class<? extends BaseNotificationsFragment> notificationsFragmentClass) {
        Classes.notificationsFragmentClass = notificationsFragmentClass;
    }

    public static Class<? extends BaseScanFragment> getScanFragmentClass() {
        return scanFragmentClass;
    }
    public static void setScanFragmentClass(Class<? extends BaseScanFragment> scanFragmentClass) {
        Classes.scanFragmentClass = scanFragmentClass;
    }

    public static Class<? extends BaseVignetteListFragment> getVignetteListFragmentClass() {
        return vignetteListFragmentClass;
    }
    public static void setVignetteListFragmentClass(Class<? extends BaseVignetteListFragment> vignetteListFragmentClass) {
        Classes.vignetteListFragmentClass = vignetteListFragmentClass;
    }

    public static Class<? extends BaseWebFragment> getWebFragmentClass() {
        return webFragmentClass;
    }
    /**
     * Last of the pairs; like all the others it stores the argument, null included, for every
     * later getWebFragmentClass call.
     */
    public static void setWebFragmentClass(Class<? extends BaseWebFragment> webFragmentClass) {
        Classes.webFragmentClass = webFragmentClass;
    }
}

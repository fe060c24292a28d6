/*
 * Routes the app's screens for a fragment that extends BaseWebFragment: a page name or a drawer
 * menu id is mapped to one navigate method, which opens either a web page or a native fragment.
 * Page names arrive through customSwitchArguments, which returns false for names it has no case
 * for. Menu ids go through switchItemSelectedOnline or switchItemSelectedOffline, where ids
 * without a case open login. Most navigate methods first check User.isSignIn. When signed in, they
 * wrap the target path in a silent-login URL built from Website and the user's encoded value. When
 * signed out, they open login or the bare path instead. The static getInstance factories store
 * pagename, backpagename, group_uid, person_uid, menuitem and add_page_to_list in the arguments
 * Bundle, and customSwitchArguments reads the page-related keys back from it.
 */
package event.app.imediasummit.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import event.app.imediasummit.R;

import dalvilia.eventbaseclasses.fragments.BaseNotificationsFragment;
import dalvilia.eventbaseclasses.fragments.BaseWebFragment;
import dalvilia.eventbaseclasses.settings.Settings;
import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.settings.Website;

import java.util.HashMap;

/**
 * The log tag is the only field declared here; any other state comes from the superclass or from
 * the arguments Bundle that the factories below attach.
 */
public class WebFragment extends BaseWebFragment {

    //region Fields
    private static final String TAG = "WebFragment";
    //endregion

    //region Protected methods
    @Override
    protected boolean customSwitchArguments(String pageName) {
        // Each page name is logged before dispatch, so a name that ends in the default branch
        // still appears in logcat under this tag.
        Log.d(TAG, "customSwitchArguments " + pageName);
        Bundle arguments;
        // Matching is exact and case-sensitive, because a switch on String compares with equals;
        // "search" would not match "Search" and would return false.
        switch (pageName) {
            case "Search":
                // Search, Shuttles, Locations, Dinners and the sport cases read backpagename,
                // which only getInstance(pageName, backPageName) sets. With the other factories
                // the key is absent and null is passed on. For example, getInstance("Golf",
                // "Program") leads to navigateToGolf("Program"), and "Program" is sent as f_back.
                arguments = getArguments();
                // For Search the back page name is not sent as f_back; navigateToSearch puts it
                // under the f_keyword extra.
                navigateToSearch(arguments.getString("backpagename", null));
                break;
            case "MyAgenda":
                navigateToMyAgenda();
                break;
            case "Reservation":
                navigateToMyReservation();
                break;
            case "Appointments":
                String groupUid;
                String personUid;
                // group_uid and person_uid are set by getInstance(pageName, groupUid, personUid).
                // Only groupUid picks the overload: a null group opens the plain meeting page. A
                // non-null group takes the two-argument overload even when personUid is null.
                arguments = getArguments();
                groupUid = arguments.getString("group_uid", null);
                personUid = arguments.getString("person_uid", null);
                if (groupUid != null)
                    navigateToMyAppointments(groupUid, personUid);
                else
                    navigateToMyAppointments();
                break;
            case "Workshop":
                // The choice depends on the user's sub-type: PARTNER opens the own-workshops page,
                // and every other sub-type opens the registration page.
                if (User.getUserSubType(getActivity()) == User.UserSubType.PARTNER)
                    navigateToMyWorkshop();
                else
                    navigateToRegisterWorkshop();
                break;
            case "Program":
                navigateToProgram();
                break;
            case "Partners":
                navigateToPartners();
                break;
            case "Chat":
                arguments = getArguments();
                groupUid = arguments.getString("group_uid", null);
                personUid = arguments.getString("person_uid", null);
                // Chat needs both ids to open a conversation; if either one is null, the contact
                // list opens instead.
                if (groupUid != null && personUid != null)
                    navigateToChat(groupUid, personUid);
                else
                    navigateToChat();
                break;
            case "Feedback":
                navigateToFeedback();
                break;
            case "Speakers":
                navigateToSpeakers();
                break;
            case "Map":
                navigateToMap();
                break;
            case "Shuttles":
                arguments = getArguments();
                navigateToShuttles(arguments.getString("backpagename", null));
                break;
            case "Locations":
                arguments = getArguments();
                navigateToLocations(arguments.getString("backpagename", null));
                break;
            case "Dinners":
                arguments = getArguments();
                navigateToDinners(arguments.getString("backpagename", null));
                break;
            case "PasswordForgot":
                navigateToPasswordForgot();
                break;
            case "ReserveActivity":
                navigateToReserveActivity();
                break;
            case "Running":
                arguments = getArguments();
                navigateToRunning(arguments.getString("backpagename", null));
                break;
            case "Rugby":
                arguments = getArguments();
                navigateToRugby(arguments.getString("backpagename", null));
                break;
            case "Surf":
                arguments = getArguments();
                navigateToSurf(arguments.getString("backpagename", null));
                break;
            case "Pelote":
                arguments = getArguments();
                navigateToPelote(arguments.getString("backpagename", null));
                break;
            case "Golf":
                arguments = getArguments();
                navigateToGolf(arguments.getString("backpagename", null));
                break;
            case "Velo":
                arguments = getArguments();
                navigateToVelo(arguments.getString("backpagename", null));
                break;
            case "ActivitiesOther":
                arguments = getArguments();
                navigateToActivitiesOther(arguments.getString("backpagename", null));
                break;

            // These two cases need no arguments; "Reglages" maps to navigateToMyPreferences.
            case "MyNotifications":
                navigateToMyNotifications();
                break;
            case "Reglages":
                navigateToMyPreferences();
                break;
            default:
                // An unknown name navigates nowhere; false tells the caller that nothing was
                // handled here.
                return false;
        }
        // True only means a case ran and a navigate method was called. It does not tell whether
        // that method opened the page or sent the user to login.
        return true;
    }

    @Override
    protected void switchItemSelectedOnline(int id) {
        // Each drawer id maps to one destination while online. Ids used by the navigate methods
        // below but absent here, such as nav_running, nav_golf or nav_other_activities, fall to
        // default and open login.
        switch (id) {
            case R.id.nav_chat:
                navigateToChat();
                break;
            case R.id.nav_dinner:
                // Menu entries pass an empty back page name, so f_back (f_keyword for search) is
                // sent as an empty string rather than null.
                navigateToDinners("");
                break;
            case R.id.nav_feedback:
                navigateToFeedback();
                break;
            case R.id.nav_home:
                navigateToHome();
                break;
            case R.id.nav_leads:
                navigateToLeads();
                break;
            case R.id.nav_locations:
                navigateToLocations("");
                break;
            case R.id.nav_login:
                navigateToLogin();
                break;
            case R.id.nav_map:
                navigateToMap();
                break;
            case R.id.nav_my_agenda:
                navigateToMyAgenda();
                break;
            case R.id.nav_my_appointments:
                navigateToMyAppointments();
                break;
            case R.id.nav_my_favourites:
                navigateToMyFavourites();
                break;
            case R.id.nav_my_notifications:
                navigateToMyNotifications();
                break;
            case R.id.nav_my_preferences:
                navigateToMyPreferences();
                break;
            case R.id.nav_my_reservation:
                navigateToMyReservation();
                break;
            case R.id.nav_my_workshop:
                navigateToMyWorkshop();
                break;
            case R.id.nav_partners:
                navigateToPartners();
                break;
            case R.id.nav_password_forgot:
                navigateToPasswordForgot();
                break;
            case R.id.nav_plenaries:
                navigateToPlenaries();
                break;
            case R.id.nav_program:
                navigateToProgram();
                break;
            case R.id.nav_register_workshop:
                navigateToRegisterWorkshop();
                break;
            case R.id.nav_reserve_activity:
                navigateToReserveActivity();
                break;
            case R.id.nav_search:
                navigateToSearch("");
                break;
            case R.id.nav_shuttles:
                navigateToShuttles("");
                break;
            case R.id.nav_speakers:
                navigateToSpeakers();
                break;
            default:
                // Any id without a case, including an unexpected or zero id, ends on the login
                // screen.
                navigateToLogin();
                break;
        }
    }

    @Override
    protected void switchItemSelectedOffline(int id) {
        // The offline set is smaller than the online one. Ids for signed-in pages such as chat,
        // agenda, leads or feedback fall to default and open login. Notifications here call the
        // inherited navigateToNotifications, not the navigateToMyNotifications used online.
        switch (id) {
            case R.id.nav_dinner:
                navigateToDinners("");
                break;
            case R.id.nav_locations:
                navigateToLocations("");
                break;
            case R.id.nav_login:
                navigateToLogin();
                break;
            case R.id.nav_map:
                navigateToMap();
                break;
            case R.id.nav_my_notifications:
                navigateToNotifications();
                break;
            case R.id.nav_partners:
                navigateToPartners();
                break;
            case R.id.nav_password_forgot:
                navigateToPasswordForgot();
                break;
            case R.id.nav_plenaries:
                navigateToPlenaries();
                break;
            case R.id.nav_program:
                navigateToProgram();
                break;
            case R.id.nav_shuttles:
                navigateToShuttles("");
                break;
            case R.id.nav_speakers:
                navigateToSpeakers();
                break;
            default:
                navigateToLogin();
                break;
        }
    }
    //endregion

    //region Navigation methods

    @Override
    public void navigateToHome() {
        // Home is a native fragment, not a web page; signed-out users are sent to login.
        if (User.isSignIn(getActivity()))
            navigateToNativeFragment(R.id.nav_home, "Home", HomeFragment.getInstance(R.drawable.home_menu_white, R.string.home));
        else
            navigateToLogin();
    }

    @Override
    public void navigateToSearch(String backPageName) {
        // The back page name is stored under f_keyword; the map is passed to navigateTo next to
        // the URL.
        HashMap<String, String> extraDatas = new HashMap<>(2);
        extraDatas.put("f_keyword", backPageName);
        // The pattern "%s?lpec=%s&ReturnUrl=%s" is filled with the silent-login base, the user's
        // encoded value and the relative target. With base S and encoded value E this gives
        // S?lpec=E&ReturnUrl=/msearch.aspx. String.format inserts the path as is, without
        // URL-encoding it.
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_search, "Recherche", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msearch.aspx"), extraDatas, R.drawable.ic_search, R.string.search);
        else
            navigateToLogin();
    }

    @Override
    public void navigateToMyAgenda() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_my_agenda, "Mon agenda", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mapassport.aspx"), R.drawable.agenda_menu_white, R.string.my_agenda);
        else
            navigateToLogin();
    }

    /**
     * Requires sign-in and opens meticket.aspx through the silent-login URL; it has no extras.
     */
    public void navigateToMyReservation() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_my_reservation, "Ma réservation", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/meticket.aspx"), R.drawable.reservation_menu_white, R.string.my_reservation);
        else
            navigateToLogin();
    }

    /**
     * Requires sign-in and opens mfavourites.aspx through the silent-login URL; signed-out users
     * go to login.
     */
    public void navigateToMyFavourites() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_my_favourites, "Mes favoris", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mfavourites.aspx"), R.drawable.favoris_menu_white, R.string.my_favourites);
        else
            navigateToLogin();
    }

    /**
     * This overload sends no extras, so the meeting page opens without a request id; it shares its
     * menu id, title and icon with the two-argument overload.
     */
    public void navigateToMyAppointments() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_my_appointments, "Create meeting", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mameetingreq.aspx"), R.drawable.book_1to1_menu_white, R.string.my_appointments);
        else
            navigateToLogin();
    }

    public void navigateToMyAppointments(String f_id_request, String f_type) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        // f_id_request is always put, even when null, since HashMap accepts null values; f_type is
        // added only when non-null.
        extraDatas.put("f_id_request", f_id_request);
        if (f_type != null)
            extraDatas.put("f_type", f_type);
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_my_appointments, "Create meeting", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mameetingreq.aspx"), extraDatas, R.drawable.book_1to1_menu_white, R.string.my_appointments);
        else
            navigateToLogin();
    }

    /**
     * Registration requires sign-in. Both sub-type branches below build the URL from the same
     * pattern with mawsreg.aspx as the target.
     */
    public void navigateToRegisterWorkshop() {
        if (User.isSignIn(getActivity())) {
            if (User.getUserSubType(getActivity()) == User.UserSubType.PARTNER)
                navigateTo(R.id.nav_register_workshop, "S'inscrire à un atelier", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawsreg.aspx"), R.drawable.register_menu_white, R.string.register_workshop);
            else
                navigateTo(R.id.nav_register_workshop, "S'inscrire à un atelier", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawsreg.aspx"), R.drawable.register_menu_white, R.string.register_workshop);

        } else
            navigateToLogin();
    }

    /**
     * Opens myws.aspx but passes nav_register_workshop as its menu id, not nav_my_workshop. It
     * builds the silent-login URL directly, without the isSignIn branch that the other methods
     * use.
     */
    public void navigateToMyWorkshop() {
        navigateTo(R.id.nav_register_workshop, "Mes ateliers", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/myws.aspx"), R.drawable.book_atelier_menu_white, R.string.my_workshop);
    }

    /**
     * Activity booking is a native fragment rather than a web page; signed-out users go to login.
     */
    public void navigateToReserveActivity() {
        if (User.isSignIn(getActivity()))
            navigateToNativeFragment(R.id.nav_reserve_activity, "Réserver une activité", ReserveActivityFragment.getInstance(R.drawable.book_activite_menu_white, R.string.reserve_activity));
        else
            navigateToLogin();
    }

    /**
     * The sport methods down to navigateToVelo share mawstrack.aspx, the reserve-activity icon and
     * the reserve_activity title. They differ only in menu id, page title and the f_id_track
     * extra: "2", "9", "10", "11", "12" and "13" for Running, Rugby, Surf, Pelote, Golf and Velo.
     */
    public void navigateToRunning(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        extraDatas.put("f_back", backPageName);
        extraDatas.put("f_id_track", "2");
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_running, "Running", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawstrack.aspx"), extraDatas, R.drawable.book_activite_menu_white, R.string.reserve_activity);
        else
            navigateToLogin();
    }

    public void navigateToRugby(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        extraDatas.put("f_back", backPageName);
        extraDatas.put("f_id_track", "9");
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_rugby, "Rugby", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawstrack.aspx"), extraDatas, R.drawable.book_activite_menu_white, R.string.reserve_activity);
        else
            navigateToLogin();
    }

    public void navigateToSurf(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        extraDatas.put("f_back", backPageName);
        extraDatas.put("f_id_track", "10");
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_surf, "Surf", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawstrack.aspx"), extraDatas, R.drawable.book_activite_menu_white, R.string.reserve_activity);
        else
            navigateToLogin();
    }

    public void navigateToPelote(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        extraDatas.put("f_back", backPageName);
        extraDatas.put("f_id_track", "11");
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_pelote, "Pelote Basque", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawstrack.aspx"), extraDatas, R.drawable.book_activite_menu_white, R.string.reserve_activity);
        else
            navigateToLogin();
    }

    public void navigateToGolf(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        extraDatas.put("f_back", backPageName);
        extraDatas.put("f_id_track", "12");
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_golf, "Golf", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawstrack.aspx"), extraDatas, R.drawable.book_activite_menu_white, R.string.reserve_activity);
        else
            navigateToLogin();
    }

    public void navigateToVelo(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        extraDatas.put("f_back", backPageName);
        extraDatas.put("f_id_track", "13");
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_velo, "Vélo", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawstrack.aspx"), extraDatas, R.drawable.book_activite_menu_white, R.string.reserve_activity);
        else
            navigateToLogin();
    }

    /**
     * Unlike the sport methods, this one sends no f_id_track, only f_back, to the same
     * mawstrack.aspx page.
     */
    public void navigateToActivitiesOther(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(2);
        extraDatas.put("f_back", backPageName);
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_other_activities, "Autre activité", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mawstrack.aspx"), extraDatas, R.drawable.book_activite_menu_white, R.string.reserve_activity);
        else
            navigateToLogin();
    }

    /**
     * Without ids this opens the contact list page, mmessengercontact.aspx.
     */
    public void navigateToChat() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_chat, "Chat", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mmessengercontact.aspx"), R.drawable.chat_menu_white, R.string.chat);
        else
            navigateToLogin();
    }

    /**
     * With ids it opens mmessengerchat.aspx instead, sending groupUid as f_uid_group and personUid
     * as f_lead_uid_person.
     */
    public void navigateToChat(String groupUid, String personUid) {
        HashMap<String, String> extraDatas = new HashMap<>(3);
        extraDatas.put("f_uid_group", groupUid);
        extraDatas.put("f_lead_uid_person", personUid);
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_chat, "Chat", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mmessengerchat.aspx"), extraDatas, R.drawable.chat_menu_white, R.string.chat);
        else
            navigateToLogin();
    }

    /**
     * Requires sign-in and opens mfeedback.aspx through the silent-login URL.
     */
    public void navigateToFeedback() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_feedback, "Feedback", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mfeedback.aspx"), R.drawable.feedback_menu_white, R.string.feedback);
        else
            navigateToLogin();
    }

    /**
     * The nested if-else has no braces, so the inner else binds to the inner if. Signed-in users
     * without the leads flag go to home, and signed-out users go to login.
     */
    public void navigateToLeads() {
        if (User.isSignIn(getActivity()))
            if (User.getShowLeads(getActivity()))
                navigateTo(R.id.nav_leads, "Leads", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/mleads.aspx"), R.drawable.leads_menu_white, R.string.leads);
            else
                navigateToHome();
        else
            navigateToLogin();
    }

    /**
     * Program needs no sign-in; the bare relative path is passed with no silent-login wrapper and
     * no extras.
     */
    public void navigateToProgram() {
        navigateTo(R.id.nav_program, "Programme", "/program.aspx", R.drawable.programme_menu_white, R.string.program);
    }

    /**
     * Plenaries, Speakers, Partners and Map are open to everyone. Signed in, they go through
     * silent login with the page as ReturnUrl; signed out, the same relative path is passed
     * directly.
     */
    public void navigateToPlenaries() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_plenaries, "Plénières", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/mawsplenary.aspx"), R.drawable.pleniere_menu_white, R.string.plenaries);
        else
            navigateTo(R.id.nav_plenaries, "Plénières", "/mawsplenary.aspx", R.drawable.pleniere_menu_white, R.string.plenaries);
    }

    public void navigateToSpeakers() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_speakers, "Speakers", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/mspeakers.aspx"), R.drawable.speaker_menu_white, R.string.speakers);
        else
            navigateTo(R.id.nav_speakers, "Speakers", "/mspeakers.aspx", R.drawable.speaker_menu_white, R.string.speakers);
    }

    public void navigateToPartners() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_partners, "Partenaires", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/mvendors.aspx"), R.drawable.partner_menu_white, R.string.partners);
        else
            navigateTo(R.id.nav_partners, "Partenaires", "/mvendors.aspx", R.drawable.partner_menu_white, R.string.partners);
    }

    /**
     * The map path carries the #exhibition fragment. When signed in, that fragment is placed
     * inside the ReturnUrl value unchanged.
     */
    public void navigateToMap() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_map, "Plan", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginUrl(), User.getInformations(getActivity()).getUserEncoded(), "/map2.aspx#exhibition"), R.drawable.plan_menu_white, R.string.map);
        else
            navigateTo(R.id.nav_map, "Plan", "/map2.aspx#exhibition", R.drawable.plan_menu_white, R.string.map);
    }

    /**
     * Shuttles, Locations and Dinners skip the sign-in check and pass the back page name as
     * f_back.
     */
    public void navigateToShuttles(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(2);
        extraDatas.put("f_back", backPageName);
        navigateTo(R.id.nav_shuttles, "Navettes", "/shuttles.aspx", extraDatas, R.drawable.shuttles_white, R.string.shuttles);
    }

    /**
     * Locations and Dinners share the info icon and the useful_information title resource, so they
     * differ only in menu id, page title and path.
     */
    public void navigateToLocations(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(2);
        extraDatas.put("f_back", backPageName);
        navigateTo(R.id.nav_locations, "Lieux", "/location.aspx", extraDatas, R.drawable.info_menu_white, R.string.useful_information);
    }

    public void navigateToDinners(String backPageName) {
        HashMap<String, String> extraDatas = new HashMap<>(2);
        extraDatas.put("f_back", backPageName);
        navigateTo(R.id.nav_dinner, "Soirées", "/dinner.aspx", extraDatas, R.drawable.info_menu_white, R.string.useful_information);
    }

    /**
     * Preferences use getSilentLoginProfileUrl as the base, unlike every other signed-in page
     * here, which uses getSilentLoginUrl.
     */
    public void navigateToMyPreferences() {
        if (User.isSignIn(getActivity()))
            navigateTo(R.id.nav_my_preferences, "Mes préférences", String.format("%s?lpec=%s&ReturnUrl=%s", Website.getSilentLoginProfileUrl(), User.getInformations(getActivity()).getUserEncoded(), "/msecured/maccount.aspx"), R.drawable.preferences_menu_white, R.string.my_preferences);
        else
            navigateToLogin();
    }

    @Override
    public void navigateToPasswordForgot() {
        // Needs no sign-in. The stored temporary username is appended, encoded, as the f_email query value.
        navigateTo(R.id.nav_password_forgot, "Mot de passe oublié", "/recoverpasswordmobile.aspx?f_email=" + Uri.encode(Settings.getTempUsername()) + "&", R.drawable.ic_login, R.string.login);
    }

    /**
     * The notifications screen is the shared native BaseNotificationsFragment and is opened
     * without a sign-in check.
     */
    public void navigateToMyNotifications() {
        navigateToNativeFragment(R.id.nav_my_notifications, "Mes notifications", BaseNotificationsFragment.getInstance(R.drawable.notification_menu_white, R.string.my_notifications));
    }

    //endregion

    //region Factories

    public static WebFragment getInstance() {
        // The other factories call this and then attach a Bundle; an instance made here directly
        // has no arguments set.
        return new WebFragment();
    }

    public static WebFragment getInstance(int idMenuItem) {
        // menuitem holds a drawer id; this class does not read it back itself.
        Bundle args = new Bundle();
        args.putInt("menuitem", idMenuItem);
        WebFragment fragment = WebFragment.getInstance();
        fragment.setArguments(args);
        return fragment;
    }

    public static WebFragment getInstance(int idMenuItem, boolean addPageToList) {
        Bundle args = new Bundle();
        args.putInt("menuitem", idMenuItem);
        // add_page_to_list is stored next to the menu id; no method in this class reads it.
        args.putBoolean("add_page_to_list", addPageToList);
        WebFragment fragment = WebFragment.getInstance();
        fragment.setArguments(args);
        return fragment;
    }

    public static WebFragment getInstance(String pageName) {
        // Only pagename is set, so cases in customSwitchArguments that read backpagename,
        // group_uid or person_uid get null.
        Bundle args = new Bundle();
        args.putString("pagename", pageName);
        WebFragment fragment = WebFragment.getInstance();
        fragment.setArguments(args);
        return fragment;
    }

    public static WebFragment getInstance(String pageName, String backPageName) {
        // backpagename set here is what the Search, Shuttles, Locations, Dinners and sport cases
        // pass on as f_back or f_keyword.
        Bundle args = new Bundle();
        args.putString("pagename", pageName);
        args.putString("backpagename", backPageName);
        WebFragment fragment = WebFragment.getInstance();
        fragment.setArguments(args);
        return fragment;
    }

    public static WebFragment getInstance(String pageName, String groupUid, String personUid) {
        // group_uid and person_uid set here are read by the Appointments and Chat cases to choose
        // their overloads.
        Bundle args = new Bundle();
        args.putString("pagename", pageName);
        args.putString("group_uid", groupUid);
        args.putString("person_uid", personUid);
        WebFragment fragment = WebFragment.getInstance();
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

}

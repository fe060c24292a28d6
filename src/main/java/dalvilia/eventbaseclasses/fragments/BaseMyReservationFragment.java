/*
 * Builds a three-tab reservation screen from fixed HTML pages and an e-ticket page. onCreateView
 * inflates the layout, finds the pager and tab strip, and fills myReservationPages with two HTML
 * fragments and one e-ticket fragment, each paired with a string-resource title. onActivityCreated
 * copies those pages into a BasePagerAdapter, attaches it to the pager, opens on the third page
 * and links the tabs to the pager. myReservationPages is the state shared by the two callbacks, so
 * it must be filled in onCreateView before onActivityCreated reads it; the fragment lifecycle
 * calls them in that order.
 */
package dalvilia.eventbaseclasses.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.adapters.BasePagerAdapter;
import dalvilia.eventbaseclasses.settings.Classes;
import dalvilia.eventbaseclasses.utils.ClassUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseMyReservationFragment extends NativeFragment {

    private static final String TAG = "BaseAgendaFragment";

    private static final String CURRENT_MY_RESERVATION_PAGE_KEY = "current_my_reservation_page";

    protected int agendaPageImage = 0;

    /**
     * Created in onActivityCreated and filled from myReservationPages. It stays null if the pager,
     * the page list or the activity was missing at that point.
     */
    private BasePagerAdapter mPagerAdapter;

    /**
     * Looked up in onCreateView. It is null if the layout has no view with this id, and then
     * onActivityCreated skips all pager and tab setup.
     */
    private ViewPager mViewPager;

    private TabLayout mTabLayout;


    // === CONCRETE INSTANCES ===

    protected List<TitleFragmentDecorator> myReservationPages;

    // === LIFECYCLE ===

    public static BaseMyReservationFragment getInstance() {
        // Factories delegate to the inherited getInstance; the menu icon and title are passed
        // through unchanged.
        return getInstance(new BaseMyReservationFragment());
    }

    public static BaseMyReservationFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(new BaseMyReservationFragment(), icon_menu_res, text_menu_res);
    }

    // === FRAGMENT CALLBACKS ===
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. The view is kept in the inherited mRootView and returned at the end.
        mRootView = inflater.inflate(R.layout.my_reservation_layout, container, false);

        mViewPager = mRootView.findViewById(R.id.agenda_viewpager);
        mTabLayout = mRootView.findViewById(R.id.agenda_tablayout);

        // The capacity of 3 matches the three pages added below. The list is rebuilt on every view
        // creation, so each new view gets new page fragment instances.
        myReservationPages = new ArrayList<>(3);

        // Build default HTML line.
        String message;
        // These fixed fragments are spliced into the first page's markup below, the journey label
        // into the participation panel and the badge value into the image source attribute.
        String labelHtmlJourney = "du <strong>mercredi 10 octobre 08:00</strong> au <strong>vendredi 12 octobre 18:00</strong>";
        String labelHtmlBadge = "";
        String descriptionHtmlPass = "                    <div id=\"P_text_pass\">\n\t\n                        <span id=\"L_pass_description\"></span>\n                    <span>• Hébergement en chambre single nuits <span>du <strong>mercredi 10 octobre</strong> au <strong>vendredi 12 octobre</strong></span> avec petit déjeuner inclus<br>• Restauration<br>• Accès au Centre de congrès et expositions, aux ateliers, tables rondes et conférences<br>• Accès à la soirée du 13 Juin<br>• Transferts A/R entre l’aéroport de Biarritz et le Bellevue, Centre de congrès et expositions<br>• Frais de transport (aérien ou SNCF) remboursés sur justificatif post event, à hauteur de 350€ TTC<br></span>\n</div>\n";
        // The first page's markup holds the participation, hotel and e-ticket panels in sequence.
        // Only the participation panel carries the active class.
        message = "<div class=\"tab-content\">\n"
                + "                <div role=\"tabpanel\" id=\"participation\" class=\"tab-pane active\">\n"
                + "                    <div class=\"\">\n"
                + "                        <span id=\"label_journey\">Votre séjour <span>" + labelHtmlJourney + "</span></span>\n"
                + "                        <br>\n"
                + "                        <br>\n"
                + "                    </div>\n"
                + "                    \n"
                +                           descriptionHtmlPass
                + "                </div>\n"
                + "                <div role=\"tabpanel\" id=\"hotel\" class=\"tab-pane\">\n"
                + "                    <span id=\"L_hotel\"><p><strong style=\"color: black !important;\">Vous serez logé à l'hôtel :&nbsp;.</strong><br>Les nuitées de votre séjour :&nbsp;10/10/2018, 11/10/2018<br><span style=\"font-size: 11px;\">les nuitées réservées en supplément à celles comprises dans votre invitation sont à votre charge.</span></p><p><br><br><strong style=\"color:black;\">.</strong><br><br>, Biarritz<br></p></span>\n"
                + "                </div>\n"
                + "                <div role=\"tabpanel\" id=\"eticket\" class=\"tab-pane\">\n"
                + "                    <br>\n"
                + "                    <center>\n"
                + "\t\t\t            <img id=\"I_badge\" src=\"" + labelHtmlBadge + "\" style=\"border-width:0px;\">";

        // The concrete fragment class comes from Classes, and its getInstance is invoked by name
        // with the HTML as its only argument. The returned object must extend BaseHtmlFragment, or
        // the cast throws ClassCastException.
        BaseHtmlFragment myPassFragment = (BaseHtmlFragment)
                ClassUtils.launchMethod(Classes.getHtmlFragmentClass(), "getInstance", message);

        // Insertion order sets tab order: this page is index 0, the hotel page 1 and the e-ticket
        // page 2. onActivityCreated depends on this order when it selects index 2.
        myReservationPages.add(new TitleFragmentDecorator(getString(R.string.participation_dates), myPassFragment));

        // Build default HTML line.
        message = "<div role=\"tabpanel\" id=\"hotel\" class=\"tab-pane active\">\n"
                + "                    <span id=\"L_hotel\"><p><strong style=\"color: black !important;\">Vous serez logé à l'hôtel :&nbsp;.</strong><br>Les nuitées de votre séjour :&nbsp;10/10/2018, 11/10/2018<br><span style=\"font-size: 11px;\">les nuitées réservées en supplément à celles comprises dans votre invitation sont à votre charge.</span></p><p><br><br><strong style=\"color:black;\">.</strong><br><br>, Biarritz<br></p></span>\n"
                + "                </div>";

        // The second page holds only the hotel panel, this time marked active. It is built through
        // the same factory as the first page.
        BaseHtmlFragment myHotelFragment = (BaseHtmlFragment)
                ClassUtils.launchMethod(Classes.getHtmlFragmentClass(), "getInstance", message);

        myReservationPages.add(new TitleFragmentDecorator(getString(R.string.my_hotel), myHotelFragment));

        // Here getInstance is invoked with no arguments. The result must extend
        // BaseETicketFragment for the cast to succeed.
        BaseETicketFragment myBadgeFragment = (BaseETicketFragment)
                ClassUtils.launchMethod(Classes.getETicketFragmentClass(), "getInstance");

        myReservationPages.add(new TitleFragmentDecorator(getString(R.string.e_ticket), myBadgeFragment));


        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so the base fragment finishes its own setup before the pager is built.
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // The three checks cover different cases. The pager is null if the layout lacks it, the
        // page list is null if onCreateView has not run, and the activity is null if the fragment
        // is detached. In any of these cases nothing is wired.
        if (mViewPager != null && myReservationPages != null && activity != null) {
            // The child fragment manager makes the page fragments nested children of this
            // fragment, so their lifecycle follows this fragment rather than the activity.
            mPagerAdapter = new BasePagerAdapter(getChildFragmentManager());
            // Pages are added in list order, so an adapter position equals the list index. With
            // the three pages from onCreateView, getCount() returns 3, which passes the
            // greater-than-2 test, so the pager opens on index 2, the e-ticket page.
            for (TitleFragmentDecorator page : myReservationPages) {
                mPagerAdapter.addPage(page.getFragment(), page.getTitle());
            }
            // it is compulsory that setAdapter has been called
            mViewPager.setAdapter(mPagerAdapter);

            // You can fix a particular position to start with by calling setCurrentItem()
            if (mPagerAdapter.getCount() > 2) mViewPager.setCurrentItem(2);

            // set up TabLayout to handle the page indicator
            if (mTabLayout != null) mTabLayout.setupWithViewPager(mViewPager);
        }
    }
}

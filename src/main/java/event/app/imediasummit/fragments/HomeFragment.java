/*
 * Acts as the home screen. onCreateView inflates the home layout and keeps references to nine
 * tiles, and onActivityCreated gives each tile a click listener that asks the base class to switch
 * screens. Eight tiles switch by a screen name string, and the useful information tile switches by
 * passing a new fragment instance. The views must be looked up in onCreateView before
 * onActivityCreated runs, because the listeners are attached to those fields. For users whose
 * subtype is partner, the workshop tile's label and image are replaced after the listeners are
 * set.
 */
package event.app.imediasummit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import event.app.imediasummit.R;

import dalvilia.eventbaseclasses.fragments.BaseHomeFragment;
import dalvilia.eventbaseclasses.settings.User;

// Ce fragment peut être considéré comme l'écran principal et va contenir tous les accès vers les autres écrans de l'application
public class HomeFragment extends BaseHomeFragment
{
    private View mMyAgenda;
    private View mPartners;
    private View mReservation;
    private View mAppointments;
    private View mSpeakers;
    private View mWorkshop;
    private View mChat;
    private View mUsefulInformations;
    private View mMap;
    private View mNotification;
    private View mReglages;
    private View mFeedback;
    private View mProgram;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Stored in the inherited mRootView so that onActivityCreated can look up the workshop
        // label and image later.
        mRootView = inflater.inflate(R.layout.home_layout, container, false);

        // on recupere les accès vers les autres écrans
        mMyAgenda = mRootView.findViewById(R.id.home_agenda);
        mReservation = mRootView.findViewById(R.id.home_reservation);
        mAppointments = mRootView.findViewById(R.id.home_book_onetoone);
        mWorkshop = mRootView.findViewById(R.id.home_book_atelier);
        mChat = mRootView.findViewById(R.id.home_chat);
        mUsefulInformations = mRootView.findViewById(R.id.home_infos_utiles);
        mMap = mRootView.findViewById(R.id.home_map);
        mNotification = mRootView.findViewById(R.id.home_notifications);
        mReglages = mRootView.findViewById(R.id.home_reglages);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The base setup runs first, then the listeners; if onCreateView had not found a tile id,
        // its field would be null and setting its listener would throw.
        super.onActivityCreated(savedInstanceState);
        initClickListeners();


        // pour un partenaire, on remplace le libellé et l'image de l'atelier
        if (User.getUserSubType(getActivity()) == User.UserSubType.PARTNER)
        {
            TextView tv = mRootView.findViewById(R.id.home_book_atelier_text);
            tv.setText(R.string.my_workshop);
            ImageView imageView = mRootView.findViewById(R.id.home_book_atelier_image);
            imageView.setImageResource(R.drawable.home_mon_atelier);
        }
    }

    /**
     * Wires the nine tiles found in onCreateView; each listener only calls switchTo, so the actual
     * navigation is left to the base class.
     */
    private void initClickListeners()
    {
        mMyAgenda.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("MyAgenda");
            }
        });

        mReservation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Reservation");
            }
        });

        mAppointments.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Appointments");
            }
        });

        mWorkshop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Workshop");
            }
        });

        mChat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Chat");
            }
        });

        // This tile is the only one that opens its screen with a fragment object instead of a
        // screen name.
        mUsefulInformations.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shuttles, locations and dinners are chosen on the useful information screen.
                switchTo(UsefulInformationsFragment.getInstance());
            }
        });

        mMap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Map");
            }
        });

        mNotification.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("MyNotifications");
            }
        });

        mReglages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Reglages");
            }
        });
    }

    public static HomeFragment getInstance()
    {
        return BaseHomeFragment.getInstance(new HomeFragment());
    }


    /**
     * Forwards a new instance and the menu icon and text resource ids to the inherited factory.
     */
    public static HomeFragment getInstance(int icon_menu_res, int text_menu_res)
    {
        return getInstance(new HomeFragment(), icon_menu_res, text_menu_res);
    }
}

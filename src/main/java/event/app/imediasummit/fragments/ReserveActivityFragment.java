/*
 * Fills the inherited vignetteList with seven activity tiles and then lets the base vignette list
 * fragment build the view. Each tile pairs a label string, an image and a click listener that
 * switches to a screen named after the activity. The list must be filled before
 * super.onCreateView, so the delegation is the last step. The static factories pass a new instance
 * to the inherited factories.
 */
package event.app.imediasummit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import event.app.imediasummit.R;

import dalvilia.eventbaseclasses.data.Vignette;
import dalvilia.eventbaseclasses.fragments.BaseVignetteListFragment;

import java.util.ArrayList;

public class ReserveActivityFragment extends BaseVignetteListFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // A new list is built on each onCreateView, so tiles are not added twice when the view is
        // recreated; the capacity of seven matches the tiles added below.
        vignetteList = new ArrayList<>(7);

        vignetteList.add(new Vignette(R.string.running, R.drawable.activite_running, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Running");
            }
        }));

        vignetteList.add(new Vignette(R.string.rugby, R.drawable.activite_rugby, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Rugby");
            }
        }));

        vignetteList.add(new Vignette(R.string.surf, R.drawable.activite_surf, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Surf");
            }
        }));

        vignetteList.add(new Vignette(R.string.pelote, R.drawable.activite_pelote, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Pelote");
            }
        }));

        vignetteList.add(new Vignette(R.string.golf, R.drawable.activite_golf, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Golf");
            }
        }));

        vignetteList.add(new Vignette(R.string.velo, R.drawable.activite_velo, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Velo");
            }
        }));

        vignetteList.add(new Vignette(R.string.other_activities, R.drawable.activite_autre, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("ActivitiesOther");
            }
        }));

        // Called after all seven tiles are in vignetteList, the inherited field this class fills
        // for its base.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    public static ReserveActivityFragment getInstance()
    {
        return getInstance(new ReserveActivityFragment());
    }


    /**
     * Passes a new instance with the menu icon and text resource ids to the inherited factory.
     */
    public static ReserveActivityFragment getInstance(int icon_menu_res, int text_menu_res)
    {
        return getInstance(new ReserveActivityFragment(), icon_menu_res, text_menu_res);
    }
}

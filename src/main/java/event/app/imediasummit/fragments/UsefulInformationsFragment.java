/*
 * Fills the inherited vignetteList with three tiles, for shuttles, locations and dinners, each
 * switching to a screen by name when clicked. It then hands over to the base vignette list
 * fragment to build the view. HomeFragment opens it through the no-argument getInstance.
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

public class UsefulInformationsFragment extends BaseVignetteListFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The initial capacity of two is only a hint; the ArrayList grows when the third tile is
        // added.
        vignetteList = new ArrayList<>(2);

        vignetteList.add(new Vignette(R.string.shuttles, R.drawable.navettes, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Shuttles");
            }
        }));

        vignetteList.add(new Vignette(R.string.locations, R.drawable.lieux, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Locations");
            }
        }));

        vignetteList.add(new Vignette(R.string.dinners, R.drawable.dinner, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTo("Dinners");
            }
        }));

        // Delegated last so that all three tiles are already in the list.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static UsefulInformationsFragment getInstance()
    {
        return getInstance(new UsefulInformationsFragment());
    }


    public static UsefulInformationsFragment getInstance(int icon_menu_res, int text_menu_res)
    {
        return getInstance(new UsefulInformationsFragment(), icon_menu_res, text_menu_res);
    }
}

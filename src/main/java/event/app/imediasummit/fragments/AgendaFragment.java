/*
 * Gives the agenda screen its header image and three days of sample items, then lets the base
 * agenda fragment display them. The first day holds basic items built in memory. The complex items
 * are written to the database under "28/05", and the second day is whatever basic items the
 * database returns for that key. The third day reuses the same in-memory complex item list. The
 * day list must be complete before the base onActivityCreated runs, so that call comes last, and
 * the two static factories hand a new instance to the inherited factories.
 */
package event.app.imediasummit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import event.app.imediasummit.R;

import dalvilia.eventbaseclasses.data.AgendaPage;
import dalvilia.eventbaseclasses.data.BasicAgendaItem;
import dalvilia.eventbaseclasses.data.ComplexAgendaItem;
import dalvilia.eventbaseclasses.data.Location;
import dalvilia.eventbaseclasses.database.DatabaseManager;
import dalvilia.eventbaseclasses.fragments.BaseAgendaFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgendaFragment extends BaseAgendaFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Assigned before delegating so the inherited field already holds this app's drawable when
        // the base onCreateView runs.
        agendaPageImage = R.drawable.agenda;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // on fabrique une liste de jours d'agenda qui eux meme contiennent des items
        agendaPages = new ArrayList<>();

        // on prépare le premier jour (il s'agit d'un jour avec les items d'agenda de base)
        List<BasicAgendaItem> dayOneItems = new ArrayList<>();

        // ici on cree les items d'agenda (titre, debut, fin et url) qu'on met dans la liste créée plus haut
        dayOneItems.add(new BasicAgendaItem("Item1", "12:30", "13:30", "about:blank"));
        dayOneItems.add(new BasicAgendaItem("Item2", "13:30", "14:30", "about:blank"));
        dayOneItems.add(new BasicAgendaItem("Item3", "14:30", "15:30", "about:blank"));

        // on prépare un jour avec les items complexes
        List<ComplexAgendaItem> dayTwoItems = new ArrayList<>();

        Calendar inFiveHours = Calendar.getInstance();
        inFiveHours.add(Calendar.HOUR_OF_DAY, 5);

        // Each complex item takes a title, start, end, link, a display type and a location made of
        // a label, a hex colour and a link; the escalator-type entries carry empty start and end
        // times.
        ComplexAgendaItem first = new ComplexAgendaItem("CONFÉRENCE DE PRÉSENTATION", "17:30", "18:30", "about:blank", ComplexAgendaItem.ComplexAgendaItemType.DEFAULT, new Location("FORUM 1", "#b6c932", "about:blank"));
        ComplexAgendaItem second = new ComplexAgendaItem("DIRIGEZ-VOUS VERS", "", "", "about:blank", ComplexAgendaItem.ComplexAgendaItemType.ESCALATOR_DOWN, new Location("F0", "#303978", "about:blank"));
        ComplexAgendaItem third = new ComplexAgendaItem("ATELIER: L'AVIS CLIENT AU COEUR DE LA STRATÉGIE MARKETING DE VOYAGES SNCF ET SUSHISHOP", "18:30", "19:30", "about:blank", ComplexAgendaItem.ComplexAgendaItemType.DEFAULT, new Location("FORUM 0", "#303978", "about:blank"));
        ComplexAgendaItem fourth = new ComplexAgendaItem("DIRIGEZ-VOUS VERS", "", "", "about:blank", ComplexAgendaItem.ComplexAgendaItemType.ESCALATOR_UP, new Location("F1", "#b6c932", "about:blank"));
        ComplexAgendaItem fifth = new ComplexAgendaItem("COCKTAIL DÉJEUNATOIRE", "17:30", "17:30", "", ComplexAgendaItem.ComplexAgendaItemType.DEFAULT, new Location("", "#b6c932", "about:blank"));
        ComplexAgendaItem sixth = new ComplexAgendaItem("DIRIGEZ-VOUS VERS", "", "", "about:blank", ComplexAgendaItem.ComplexAgendaItemType.ESCALATOR_UP, new Location("F2", "#cb4f2b", "about:blank"));
        ComplexAgendaItem seventh = new ComplexAgendaItem("GALA DE FIN", "17:30", "18:30", "about:blank", ComplexAgendaItem.ComplexAgendaItemType.DEFAULT, new Location("F2 ESPACE LE GÉNOIS ET LE GUELFE", "#cb4f2b", "about:blank"));

        dayTwoItems.add(first); dayTwoItems.add(second); dayTwoItems.add(third); dayTwoItems.add(fourth); dayTwoItems.add(fifth); dayTwoItems.add(sixth); dayTwoItems.add(seventh);
        DatabaseManager databaseManager = new DatabaseManager(getActivity());

        // Each call of onActivityCreated writes all seven complex items again under the same day
        // key, with one insert per item.
        for (ComplexAgendaItem item: dayTwoItems)
        {
            databaseManager.insertComplexAgendaItem("28/05", item);
        }

        // et après on associe les items aux jours
        agendaPages.add(new AgendaPage("27/05", dayOneItems));

        // Read after the inserts above, through a second DatabaseManager, so the 28/05 page is
        // built from what the database returns for that key rather than from the in-memory list.
        List<BasicAgendaItem> itemsFromDb = new DatabaseManager(getActivity()).getBasicAgendaItems("28/05");
        agendaPages.add(new AgendaPage("28/05", itemsFromDb));

        // The third page takes the in-memory complex list directly, so the same seven items appear
        // here without going through the database.
        agendaPages.add(new AgendaPage("29/05", dayTwoItems));

        // on appelle la fonction de la classe de base pour voir quelque chose à l'écran
        super.onActivityCreated(savedInstanceState);
    }

    public static AgendaFragment getInstance()
    {
        return BaseAgendaFragment.getInstance(new AgendaFragment());
    }


    /**
     * Passes a fresh fragment and the menu icon and text resource ids to the inherited factory,
     * which returns it as an AgendaFragment.
     */
    public static AgendaFragment getInstance(int icon_menu_res, int text_menu_res)
    {
        return getInstance(new AgendaFragment(), icon_menu_res, text_menu_res);
    }
}

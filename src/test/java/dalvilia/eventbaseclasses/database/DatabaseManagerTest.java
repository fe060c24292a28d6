/*
 * Robolectric tests of DatabaseManager's agenda storage, keyed by day text. Items read back per
 * day with their fields, by Calendar or by text, until resetDatabase empties the stored data. A
 * day with no usable item reads as null, not as an empty list, whether it was never filled or
 * holds only items with a missing or unreadable time.
 */
package dalvilia.eventbaseclasses.database;

import static org.junit.Assert.*;

import android.content.Context;

import dalvilia.eventbaseclasses.data.BasicAgendaItem;
import dalvilia.eventbaseclasses.data.ComplexAgendaItem;
import dalvilia.eventbaseclasses.data.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void itemsAreReadBackPerDayUntilReset()
    {
        DatabaseManager database = new DatabaseManager(context);
        database.insertBasicAgendaItem("2026-05-27", "Accueil", "2026-05-27 08:30:00", "2026-05-27 09:00:00", "/s?id=1");
        database.insertComplexAgendaItem("2026-05-27", new ComplexAgendaItem("Atelier", "2026-05-27 10:00:00", "2026-05-27 11:30:00",
                "/s?id=5", ComplexAgendaItem.ComplexAgendaItemType.ESCALATOR_DOWN, new Location("Salle Océan", "#FB8C00", "/map")));

        // Calendar.getInstance keeps the current time of day, and MAY is month 4 counted from 0;
        // the lookup still finds the "2026-05-27" rows, so only the date counts.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MAY, 27);
        BasicAgendaItem basic = database.getBasicAgendaItems(day).get(0);
        assertEquals("Accueil", basic.getTitle());
        // Date text comes back exactly as inserted.
        assertEquals("2026-05-27 09:00:00", basic.getDate_end());
        assertEquals("/s?id=1", basic.getUrl());
        ComplexAgendaItem complex = database.getComplexAgendaItems("2026-05-27").get(0);
        assertEquals(ComplexAgendaItem.ComplexAgendaItemType.ESCALATOR_DOWN, complex.getType());
        assertEquals("Salle Océan", complex.getLocation().getTitle());
        assertEquals("2026-05-27 10:00:00", complex.getDate_start());

        database.resetDatabase();
        // A new manager reads nothing, so the reset reaches the stored data, not just this
        // instance.
        assertNull(new DatabaseManager(context).getBasicAgendaItems("2026-05-27"));
        // The old instance can still insert after the reset, and only the new item is kept.
        database.insertBasicAgendaItem("2026-05-27", "Clôture", "2026-05-27 17:00:00", "2026-05-27 18:00:00", "/s?id=9");
        List<BasicAgendaItem> kept = new DatabaseManager(context).getBasicAgendaItems("2026-05-27");
        assertEquals(1, kept.size());
        assertEquals("Clôture", kept.get(0).getTitle());
    }

    @Test
    public void missingDayAndItemsWithoutTimesGiveNothing()
    {
        DatabaseManager database = new DatabaseManager(context);
        database.insertBasicAgendaItem("2026-05-28", "Sans fin", "2026-05-28 08:00:00", null, "/s");
        database.insertComplexAgendaItem("2026-05-28", "Sans début", null, "2026-05-28 09:00:00", "/s", "DEFAULT", "Salle", "#000000", "/map");
        // One item lacks an end and the other a start; both are skipped, which leaves the day
        // empty and so gives null.
        assertNull(database.getBasicAgendaItems("2026-05-28"));
        assertNull(database.getComplexAgendaItems("2026-05-28"));
        assertNull(database.getComplexAgendaItems("2026-05-29"));

        database.insertBasicAgendaItem("2026-05-30", "Illisible", "demain matin", "2026-05-30 09:00:00", "/s");
        database.insertComplexAgendaItem("2026-05-30", "Illisible", "2026-05-30 08:00:00", "demain", "/s", "DEFAULT", "Salle", "#000000", "/map");
        // Time text that does not parse is treated like a missing time.
        assertNull(database.getBasicAgendaItems("2026-05-30"));
        assertNull(database.getComplexAgendaItems("2026-05-30"));
    }
}

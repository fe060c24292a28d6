/*
 * Pairs a day string with that day's agenda items. The wildcard list type accepts lists of basic
 * items, complex items or the base type.
 */
package dalvilia.eventbaseclasses.data;

import java.util.List;

/**
 * Agenda pages, used to store agenda items inside.
 */
public class AgendaPage {
    private final List<? extends AgendaItem> agendaItems;
    private final String day;

    public AgendaPage(String day, List<? extends AgendaItem> agendaItems) {
        this.day = day;
        this.agendaItems = agendaItems;
    }

    public String getDay() {
        return day;
    }

    public List<? extends AgendaItem> getAgendaItems() {
        return agendaItems;
    }
}

/*
 * Agenda item that carries only the shared title, start, end and link, with no fields of its own.
 */
package dalvilia.eventbaseclasses.data;

public class BasicAgendaItem extends AgendaItem {

    private static final long serialVersionUID = -9186938669648833671L;

    public BasicAgendaItem(String title, String date_start, String date_end, String url) {
        super(title, date_start, date_end, url);
    }
}

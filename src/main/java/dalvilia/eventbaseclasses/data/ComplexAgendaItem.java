/*
 * Agenda item that adds a location and a type to the shared fields. Both are stored as given, with
 * no checks, so either may be null.
 */
package dalvilia.eventbaseclasses.data;

public class ComplexAgendaItem extends AgendaItem {
    private static final long serialVersionUID = -6338080667211524164L;
    private Location location;
    private ComplexAgendaItemType type;

    public ComplexAgendaItem(String title, String date_start, String date_end, String url, ComplexAgendaItemType type,
                             Location location) {
        super(title, date_start, date_end, url);
        this.type = type;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public ComplexAgendaItemType getType() {
        return type;
    }

    /**
     * DEFAULT, ESCALATOR_UP and ESCALATOR_DOWN are the only types a complex item can carry.
     */
    public enum ComplexAgendaItemType {
        DEFAULT, ESCALATOR_UP, ESCALATOR_DOWN
    }
}

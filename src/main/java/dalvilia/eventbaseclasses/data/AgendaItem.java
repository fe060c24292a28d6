/*
 * Abstract serializable base for agenda entries. It holds a title, start and end date-time strings
 * and a link, all set once in the constructor and read only through getters.
 */
package dalvilia.eventbaseclasses.data;

import java.io.Serializable;

/**
 * The class representing an agenda item.
 */

public abstract class AgendaItem implements Serializable{

    /**
     * A fixed version id keeps serialized items readable as long as the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 705809342966919438L;

    private String title;
    private String date_start;
    private String date_end;
    private String url;

    public AgendaItem(String title, String date_start, String date_end, String url) {
        this.title = title;
        this.date_start = date_start;
        this.date_end = date_end;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDate_start() {
        return date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public String getUrl() {
        return url;
    }
}

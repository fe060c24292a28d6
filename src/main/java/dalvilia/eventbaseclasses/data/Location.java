/*
 * Serializable value for a place named in the agenda. It holds a title, a colour kept as an
 * unparsed hex string, and a link, all fixed at construction.
 */
package dalvilia.eventbaseclasses.data;

import java.io.Serializable;

/**
 * Location class, storing informations about a location from the agenda.
 */
public class Location implements Serializable {
    private static final long serialVersionUID = 106788858857595938L;

    private String title;
    private String hexColor;
    private String url;

    public Location(String title, String hexColor, String url) {
        this.title = title;
        this.hexColor = hexColor;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getHexColor() {
        return hexColor;
    }

    public String getUrl() {
        return url;
    }
}

package dalvilia.eventbaseclasses.api;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This object holds all specific fields from a Json feed used in the application
 * to read agenda informations.
 */
public class APIStaticFields {
    /**
     * Keys of the JSON objects in the agenda feed. Basic and complex items use the same names for
     * title, URL, start and end.
     */
    public final static String BASIC_AGENDA_TITLE_FIELD = "title";
    @SuppressWarnings("WeakerAccess")
    public final static String BASIC_AGENDA_URL_FIELD = "page_url";
    /**
     * Start and end values use the yyyy-MM-dd HH:mm:ss pattern of agendaDateFormat, parsed with
     * Locale.US.
     */
    public final static String BASIC_AGENDA_START_FIELD = "start_datetime";
    public final static String BASIC_AGENDA_END_FIELD = "end_datetime";

    public final static String COMPLEX_AGENDA_TITLE_FIELD = "title";
    public final static String COMPLEX_AGENDA_URL_FIELD = "page_url";
    public final static String COMPLEX_AGENDA_START_FIELD = "start_datetime";
    public final static String COMPLEX_AGENDA_END_FIELD = "end_datetime";
    public final static String COMPLEX_AGENDA_TYPE_FIELD = "type";
    public final static String COMPLEX_AGENDA_LOCATION_TITLE_FIELD = "location_title";
    public final static String COMPLEX_AGENDA_LOCATION_URL_FIELD = "location_url";
    /**
     * The colour value is kept as text in Location and not parsed.
     */
    public final static String COMPLEX_AGENDA_LOCATION_HEXCOLOR_FIELD = "location_hexcolor";

    /**
     * Date and time format used in the agenda feed.
     *
     * @see java.text.SimpleDateFormat
     */
    @SuppressWarnings("SpellCheckingInspection")
    public final static SimpleDateFormat agendaDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}

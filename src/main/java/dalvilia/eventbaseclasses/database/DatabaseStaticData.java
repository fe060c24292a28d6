/*
 * Holds the column names and the id type that DatabaseHandler uses to create tables and
 * DatabaseManager uses in every query, so both spell each column the same way.
 */
package dalvilia.eventbaseclasses.database;

public class DatabaseStaticData {
    // ********** GENERAL COLUMNS NAMES AND TYPES **********

    public static final String ID_COLUMN = "id";
    /**
     * SQLite assigns this integer key on insert, and AUTOINCREMENT stops keys from being reused
     * after deletes; the insert methods never set it.
     */
    public static final String ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";

    // ********** BASIC AGENDA COLUMNS NAMES **********

    public static final String BASIC_AGENDA_TITLE_COLUMN = "title";
    public static final String BASIC_AGENDA_START_COLUMN = "start_datetime";
    public static final String BASIC_AGENDA_END_COLUMN = "end_datetime";
    public static final String BASIC_AGENDA_URL_COLUMN = "page_url";

    // ********** COMPLEX AGENDA COLUMNS NAMES **********

    public static final String COMPLEX_AGENDA_TITLE_COLUMN = "title";
    /**
     * The complex names repeat the basic ones for the fields both kinds share; the two kinds stay
     * apart only through their table prefixes.
     */
    public static final String COMPLEX_AGENDA_START_COLUMN = "start_datetime";
    public static final String COMPLEX_AGENDA_END_COLUMN = "end_datetime";
    public static final String COMPLEX_AGENDA_URL_COLUMN = "page_url";
    /**
     * Holds the item type's enum constant name, as written by insertComplexAgendaItem.
     */
    public static final String COMPLEX_AGENDA_TYPE_COLUMN = "type";
    public static final String COMPLEX_AGENDA_LOCATION_TITLE_COLUMN = "location_title";
    public static final String COMPLEX_AGENDA_LOCATION_HEXCOLOR_COLUMN = "location_hexcolor";
    public static final String COMPLEX_AGENDA_LOCATION_URL_COLUMN = "location_url";
}

/*
 * Stores agenda entries in one SQLite file and reads them back, using one table per agenda name in
 * two layouts, basic and complex. Insert methods first ask DatabaseHandler to create the named
 * table, then add a row through a parameterised INSERT that passes start and end through SQLite's
 * DATETIME(). Read methods select every row and rebuild item objects, returning null when the
 * table is missing, empty, or holds a date that does not parse. Database handles are opened lazily
 * and cached in fields shared by all methods, and close and resetDatabase release them.
 */
package dalvilia.eventbaseclasses.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dalvilia.eventbaseclasses.data.BasicAgendaItem;
import dalvilia.eventbaseclasses.data.ComplexAgendaItem;
import dalvilia.eventbaseclasses.data.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class DatabaseManager {
    /**
     * Passed to the helper as the schema version; since onUpgrade is empty, raising it changes no
     * table.
     */
    private static final int VERSION = 1;
    /**
     * Used both to open the helper and by resetDatabase to delete the file.
     */
    private static final String NAME = "eventbaseclasses_database";

    private final DatabaseHandler dbh;
    private final Context context;
    /**
     * Once a writable handle is opened, the readable field points to the same object, and close
     * checks for this so that handle is closed only once.
     */
    private SQLiteDatabase writableDatabase, readableDatabase;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Matches the text DATETIME() produces (year-month-day, then 24-hour time), so values stored
     * by the insert methods parse back; Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public DatabaseManager (Context context) {
        this.context = context;
        // The helper only records the name and version here; the file is opened on the first
        // getWritableDatabase or getReadableDatabase call.
        this.dbh = new DatabaseHandler(context,NAME,null,VERSION);
    }

    // ********** DATABASE HANDLING **********

    private static String quoteIdentifier(String identifier) {
        // Same quoting as in DatabaseHandler; both must produce identical text so a table created
        // there is found here.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Opens the writable handle once and also stores it as the readable handle, since a writable
     * SQLite handle can read; getReadableDatabase then returns this same object.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (writableDatabase == null) {
            writableDatabase = dbh.getWritableDatabase();
            readableDatabase = writableDatabase;
        }
        return writableDatabase;
    }

    private SQLiteDatabase getReadableDatabase() {
        if (readableDatabase == null) readableDatabase = dbh.getReadableDatabase();
        return readableDatabase;
    }

    public void close() {
        // The readable handle is closed only when it is a separate object; a shared handle is
        // closed once, by the next line.
        if ((readableDatabase != null) && (readableDatabase != writableDatabase)) readableDatabase.close();
        if (writableDatabase != null) writableDatabase.close();
        dbh.close();
    }

    /**
     * True when at least one row's id equals the value. The value is bound as a parameter, so it
     * needs no quoting, and only the first row is fetched.
     */
    private boolean inTable (String table, String id) {
        // Creating and executing the request
        String query = String.format("SELECT * FROM %s WHERE %s = ?;", quoteIdentifier(table), DatabaseStaticData.ID_COLUMN);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery(query, new String[]{id});

        // Analysing the result
        boolean result = cur.moveToNext();
        cur.close();
        return result;
    }

    /**
     * Same check with two column-value pairs joined by AND. Column names go into the SQL unquoted,
     * so they must be plain identifiers such as the DatabaseStaticData constants.
     */
    private boolean inTable(String table_name, String col_name_1, String data_1, String col_name_2, String data_2) {
        // Creating and executing the request
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?;", quoteIdentifier(table_name),
                col_name_1, col_name_2);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery(query, new String[]{data_1, data_2});

        // Analysing the result
        boolean result = cur.moveToNext();
        cur.close();
        return result;
    }

    /**
     * Three-pair version; true only when a single row matches all three values.
     */
    private boolean inTable(String table_name, String col_name_1, String data_1, String col_name_2, String data_2, String col_name_3, String data_3) {
        // Creating and executing the request
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?;", quoteIdentifier(table_name),
                col_name_1, col_name_2, col_name_3);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery(query, new String[]{data_1, data_2, data_3});

        // Analysing the result
        boolean result = cur.moveToNext();
        cur.close();
        return result;
    }

    private void delete(String table, String id) {
        // Removes every row whose id equals the bound value; if no row matches, nothing happens
        // and no error is raised.
        String instr = String.format("DELETE FROM %s WHERE %s = ?;", quoteIdentifier(table), DatabaseStaticData.ID_COLUMN);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(instr, new String[]{id});
    }

    private void delete(String table, String col_name_1, String data_1, String col_name_2, String data_2) {
        // The table name is inserted as given, without quoteIdentifier, so the caller must pass
        // text that is already a valid SQL identifier.
        String instr = String.format("DELETE FROM %s WHERE %s = ? AND %s = ?;", table, col_name_1, col_name_2);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(instr, new String[]{data_1,data_2});
    }

    // ********** BASIC AGENDA AREA **********

    public void insertBasicAgendaItem(String name, String title, String datetime_start, String datetime_end,
                                      String url) {

        // A row with no start or end is dropped before anything is written, so no table is created
        // for it.
        if ((datetime_start == null) || (datetime_end == null)) return;

        // Create the table if needed
        dbh.createBasicAgendaTable(name);

        // Update the table
        String instr = String.format(
                    "INSERT INTO %s(%s,%s,%s,%s) VALUES (?,DATETIME(?),DATETIME(?),?);",
                quoteIdentifier("BAGENDA-" + name),
                DatabaseStaticData.BASIC_AGENDA_TITLE_COLUMN,
                DatabaseStaticData.BASIC_AGENDA_START_COLUMN,
                DatabaseStaticData.BASIC_AGENDA_END_COLUMN,
                DatabaseStaticData.BASIC_AGENDA_URL_COLUMN
        );

        SQLiteDatabase db = getWritableDatabase();
        // The four values fill the ? marks in column order. DATETIME() rewrites start and end into
        // the text form dateFormat reads, and yields NULL for text SQLite cannot read as a time.
        db.execSQL(instr,new String[]{title, datetime_start, datetime_end, url});
    }

    public void insertBasicAgendaItem(String name, BasicAgendaItem item) {
        // Unpacks the item and delegates, so the same null check on start and end applies.
        insertBasicAgendaItem(
                name,
                item.getTitle(),
                item.getDate_start(),
                item.getDate_end(),
                item.getUrl()
        );
    }

    /**
     * Returns every row of the named basic agenda, in the order SQLite yields them. Returns null
     * if the table is missing, has no rows, or any row's start or end fails to parse; in that last
     * case the rows already read are discarded too.
     */
    public List<BasicAgendaItem> getBasicAgendaItems(String name) {
        Cursor cur;
        try {
            String instr = String.format(
                    "SELECT %s,%s,%s,%s FROM %s;",
                    DatabaseStaticData.BASIC_AGENDA_TITLE_COLUMN,
                    DatabaseStaticData.BASIC_AGENDA_START_COLUMN,
                    DatabaseStaticData.BASIC_AGENDA_END_COLUMN,
                    DatabaseStaticData.BASIC_AGENDA_URL_COLUMN,
                    quoteIdentifier("BAGENDA-" + name)
            );

            SQLiteDatabase db = getReadableDatabase();
            cur = db.rawQuery(instr, null);

        } catch (SQLException e) {
            // The table probably does not exists : we stop here
            return null;
        }

        // Getting the data and interpreting it
        if (cur.getCount() > 0) {
            List<BasicAgendaItem> items = new ArrayList<>(cur.getCount());
            while (cur.moveToNext()) {
                // Columns are looked up by name, so the order of the SELECT list does not matter.
                String title = cur.getString(cur.getColumnIndex(DatabaseStaticData.BASIC_AGENDA_TITLE_COLUMN));
                String datetime_start = cur.getString(cur.getColumnIndex(DatabaseStaticData.BASIC_AGENDA_START_COLUMN));
                String datetime_end = cur.getString(cur.getColumnIndex(DatabaseStaticData.BASIC_AGENDA_END_COLUMN));
                String page_url = cur.getString(cur.getColumnIndex(DatabaseStaticData.BASIC_AGENDA_URL_COLUMN));

                // These Calendars only check that both strings parse; the item keeps the original
                // strings.
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                try {
                    startDate.setTime(dateFormat.parse(datetime_start));
                    endDate.setTime(dateFormat.parse(datetime_end));
                } catch (ParseException | NullPointerException e) {
                    // One bad row ends the whole read, so the cursor is closed here because the
                    // normal close below is skipped.
                    e.printStackTrace();
                    cur.close();
                    return null;
                }

                items.add(new BasicAgendaItem(
                        title,
                        datetime_start,
                        datetime_end,
                        page_url
                ));
            }
            cur.close();
            return items;
        }
        cur.close();
        return null; // The agenda is empty
    }

    public List<BasicAgendaItem> getBasicAgendaItems(Calendar day) {
        // Uses the day, formatted as year-month-day digits, as the agenda name, so this finds
        // items stored under that day's name.
        return getBasicAgendaItems(dayFormat.format(day.getTime()));
    }

    // ********** COMPLEX AGENDA AREA **********

    public void insertComplexAgendaItem(String name, String title, String datetime_start, String datetime_end,
                                        String url, String type, String location_title, String location_color,
                                        String location_url) {

        // Same rule as the basic insert: a row missing start or end is dropped and no table is
        // created.
        if ((datetime_start == null) || (datetime_end == null)) return;

        // Create the table if needed
        dbh.createComplexAgendaTable(name);

        // Update the table
        String instr = String.format(
                    "INSERT INTO %s(%s,%s,%s,%s,%s,%s,%s,%s) VALUES (?,DATETIME(?),DATETIME(?),?,?,?,?,?);",
                quoteIdentifier("CAGENDA-" + name),
                DatabaseStaticData.COMPLEX_AGENDA_TITLE_COLUMN,
                DatabaseStaticData.COMPLEX_AGENDA_START_COLUMN,
                DatabaseStaticData.COMPLEX_AGENDA_END_COLUMN,
                DatabaseStaticData.COMPLEX_AGENDA_URL_COLUMN,
                DatabaseStaticData.COMPLEX_AGENDA_TYPE_COLUMN,
                DatabaseStaticData.COMPLEX_AGENDA_LOCATION_TITLE_COLUMN,
                DatabaseStaticData.COMPLEX_AGENDA_LOCATION_HEXCOLOR_COLUMN,
                DatabaseStaticData.COMPLEX_AGENDA_LOCATION_URL_COLUMN
        );

        SQLiteDatabase db = getWritableDatabase();
        // The eight values bind to the ? marks in the column order listed above; only start and
        // end pass through DATETIME().
        db.execSQL(instr, new String[]{title, datetime_start, datetime_end, url, type, location_title, location_color, location_url});
    }

    public void insertComplexAgendaItem(String name, ComplexAgendaItem item) {
        // The type is stored as its enum constant name, which the read method turns back with
        // valueOf; getLocation() must return an object, or the calls on it throw.
        insertComplexAgendaItem(
                name,
                item.getTitle(),
                item.getDate_start(),
                item.getDate_end(),
                item.getUrl(),
                item.getType().name(),
                item.getLocation().getTitle(),
                item.getLocation().getHexColor(),
                item.getLocation().getUrl()
        );
    }

    /**
     * Works like the basic read, with the same three null cases, and also rebuilds the type and a
     * Location from the extra columns.
     */
    public List<ComplexAgendaItem> getComplexAgendaItems(String name) {
        Cursor cur;
        try {
            String instr = String.format(
                    "SELECT %s,%s,%s,%s,%s,%s,%s,%s FROM %s;",
                    DatabaseStaticData.COMPLEX_AGENDA_TITLE_COLUMN,
                    DatabaseStaticData.COMPLEX_AGENDA_START_COLUMN,
                    DatabaseStaticData.COMPLEX_AGENDA_END_COLUMN,
                    DatabaseStaticData.COMPLEX_AGENDA_URL_COLUMN,
                    DatabaseStaticData.COMPLEX_AGENDA_TYPE_COLUMN,
                    DatabaseStaticData.COMPLEX_AGENDA_LOCATION_TITLE_COLUMN,
                    DatabaseStaticData.COMPLEX_AGENDA_LOCATION_HEXCOLOR_COLUMN,
                    DatabaseStaticData.COMPLEX_AGENDA_LOCATION_URL_COLUMN,
                    quoteIdentifier("CAGENDA-" + name)
            );

            SQLiteDatabase db = getReadableDatabase();
            cur = db.rawQuery(instr,null);

        } catch (SQLException e) {
            // The table probably does not exists : we stop here
            return null;
        }

        // Getting the data and interpreting it
        if (cur.getCount() > 0) {
            List<ComplexAgendaItem> items = new ArrayList<>(cur.getCount());
            while (cur.moveToNext()) {
                String title = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_TITLE_COLUMN));
                String datetime_start = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_START_COLUMN));
                String datetime_end = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_END_COLUMN));
                String page_url = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_URL_COLUMN));
                String type = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_TYPE_COLUMN));
                String location_title = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_LOCATION_TITLE_COLUMN));
                String location_hexcolor = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_LOCATION_HEXCOLOR_COLUMN));
                String location_url = cur.getString(cur.getColumnIndex(DatabaseStaticData.COMPLEX_AGENDA_LOCATION_URL_COLUMN));

                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                try {
                    startDate.setTime(dateFormat.parse(datetime_start));
                    endDate.setTime(dateFormat.parse(datetime_end));
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                    cur.close();
                    return null;
                }

                // valueOf throws for NULL type text or text that names no constant, and neither is
                // caught here, unlike date errors.
                items.add(new ComplexAgendaItem(
                        title,
                        datetime_start,
                        datetime_end,
                        page_url,
                        ComplexAgendaItem.ComplexAgendaItemType.valueOf(type),
                        new Location(location_title,location_hexcolor,location_url)
                ));
            }
            cur.close();
            return items;
        }
        cur.close();
        return null; // The agenda is empty
    }

    // ********** RESET DATABASE **********

    public void resetDatabase () {
        // Deletes the whole file, dropping every agenda table of both kinds. Open handles are
        // closed first, so later calls open the new file.
        close();
        // Clearing both fields is what makes the lazy getters ask the helper again; otherwise they
        // would return the closed handles.
        writableDatabase = null;
        readableDatabase = null;
        // Removes the file by name from the app's database storage; the next open starts an empty
        // file with no agenda tables.
        context.deleteDatabase(NAME);
    }


}

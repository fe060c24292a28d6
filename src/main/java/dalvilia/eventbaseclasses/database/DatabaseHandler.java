/*
 * Creates and drops one SQLite table per agenda name, on top of the platform's open helper, so a
 * single database file can hold any number of agendas. Basic agendas get a "BAGENDA-" table with
 * five columns and complex agendas a "CAGENDA-" table with nine, with column names taken from
 * DatabaseStaticData. Each method opens the writable database itself. Because the create and
 * upgrade hooks are empty, a table exists only after one of the create methods has run for that
 * name.
 */
package dalvilia.eventbaseclasses.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String SQLITE_FK_CONFIG = "PRAGMA foreign_keys = ON;";

    /**
     * Wraps the text in double quotes and doubles any quote inside it, as SQL requires for quoted
     * identifiers; for example a"b becomes "a""b". Quoting is also needed for the hyphen in the
     * prefixes, which unquoted SQL would read as a minus sign.
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    // ********** LOCAL TABLES CREATION AND DESTROYING **********

    public void createBasicAgendaTable (String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Each %s pair after the table name is a column name followed by its SQL type. IF NOT
        // EXISTS makes a repeat call with the same name do nothing, which the insert methods rely
        // on because they call this before every insert.
        String create_table_instruction = String.format("%s %s (\n" + // You cant use ? to create a table
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "%s %s);",
                "CREATE TABLE IF NOT EXISTS",
                quoteIdentifier("BAGENDA-" + name),
                DatabaseStaticData.ID_COLUMN, DatabaseStaticData.ID_TYPE,
                DatabaseStaticData.BASIC_AGENDA_TITLE_COLUMN, "TEXT",
                DatabaseStaticData.BASIC_AGENDA_START_COLUMN, "DATETIME",
                DatabaseStaticData.BASIC_AGENDA_END_COLUMN, "DATETIME",
                DatabaseStaticData.BASIC_AGENDA_URL_COLUMN, "TEXT"
        );
        db.execSQL(create_table_instruction);
    }

    public void dropBasicAgendaTable (String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses the same prefix and quoting as the create method, so the same name reaches the same
        // table; IF EXISTS lets an unknown name pass without error.
        db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier("BAGENDA-" + name));
    }

    public void createComplexAgendaTable (String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same layout as the basic table plus a type column and three location columns; the blank
        // lines only space out the SQL text.
        String create_table_instruction = String.format("%s %s (\n" + // You cant use ? to create a table
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "\n" +
                        "%s %s,\n" +
                        "\n" +
                        "%s %s,\n" +
                        "%s %s,\n" +
                        "%s %s);",
                "CREATE TABLE IF NOT EXISTS",
                quoteIdentifier("CAGENDA-" + name),
                DatabaseStaticData.ID_COLUMN, DatabaseStaticData.ID_TYPE,
                DatabaseStaticData.COMPLEX_AGENDA_TITLE_COLUMN, "TEXT",
                DatabaseStaticData.COMPLEX_AGENDA_START_COLUMN, "DATETIME",
                DatabaseStaticData.COMPLEX_AGENDA_END_COLUMN, "DATETIME",
                DatabaseStaticData.COMPLEX_AGENDA_URL_COLUMN, "TEXT",
                DatabaseStaticData.COMPLEX_AGENDA_TYPE_COLUMN, "TEXT",
                DatabaseStaticData.COMPLEX_AGENDA_LOCATION_TITLE_COLUMN, "TEXT",
                DatabaseStaticData.COMPLEX_AGENDA_LOCATION_HEXCOLOR_COLUMN, "TEXT",
                DatabaseStaticData.COMPLEX_AGENDA_LOCATION_URL_COLUMN, "TEXT"
        );
        db.execSQL(create_table_instruction);
    }

    public void dropComplexAgendaTable (String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier("CAGENDA-" + name));
    }

    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super (context, name, factory, version);
    }

    /**
     * Nothing is created along with the file; agenda tables appear only through the create methods
     * above.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    /**
     * A version change does nothing here, so existing agenda tables are kept as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}

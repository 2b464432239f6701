/*
 * Defines the projects table's name and column constants shared with the DAO, creates the table,
 * and migrates it between schema versions.
 */
package us.feras.motion.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Handles creating & upgrading the database table that stores the projects.
 */
public class ProjectsTable {
    public static final String TABLE_NAME = "projects";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CREATION_DATE = "creation_date";
    public static final String COLUMN_FPS = "fps";
    public static final String COLUMN_FRAMES = "frames";
    public static final String COLUMN_SOUND = "sound";

    public static final String COLUMN_FORMAT = "format";
    public static final String COLUMN_TYPE = "type";

    /**
     * _id is a text primary key, so inserting a duplicate id fails; name is required, while
     * creation_date and fps default to 0.
     */
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "(" + COLUMN_ID + " text not null primary key, " +
                    COLUMN_NAME + " text not null, " +
                    COLUMN_CREATION_DATE + " integer default 0," +    // store the date-time.
                    COLUMN_FPS + " integer default 0," +
                    COLUMN_FRAMES + " text," +
                    COLUMN_SOUND + " text," +
                    COLUMN_FORMAT + " text," +
                    COLUMN_TYPE + " text " +
                    ");";

    static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Only an upgrade that starts at version 2 alters the schema; any other version pair is only
     * logged.
     */
    static void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.w(ProjectsTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);

        if(oldVersion == 2 && newVersion > 2) {
            // Existing rows get LANDSCAPE and STOP_MOTION as defaults, so Format.valueOf and
            // Type.valueOf succeed when old rows are read back.
            database.execSQL("ALTER TABLE projects "
                            + "ADD COLUMN " + COLUMN_FORMAT +
                            " TEXT DEFAULT '" + Project.Format.LANDSCAPE + "';");
            database.execSQL("ALTER TABLE projects "
                            + "ADD COLUMN " + COLUMN_TYPE +
                            " TEXT DEFAULT '" + Project.Type.STOP_MOTION + "';");
        }
    }
}

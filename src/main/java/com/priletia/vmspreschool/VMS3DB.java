/*
 * Keeps one writable SQLite database, the file teacherdb.sql, behind a lazily created singleton,
 * and offers helpers that run raw SQL and turn results into cursors, strings, lists and maps keyed
 * by column name. getInstance opens the database through the nested SQLiteOpenHelper, whose
 * onCreate and onUpgrade build the schema from the raw teacherdb script split on "@@". The helper,
 * the database handle and the singleton are static fields, so after Dbclose a new getInstance call
 * is needed before any query method is used again. Most query helpers catch and log failures and
 * report them as false, null or an empty string; the Ykode variants also store an HTML-wrapped
 * message in YkodeError.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class VMS3DB {
    private static final String DBNAME = "teacherdb.sql";
    private static Context context;
    private static VMS3DB vms3DbSingleTonObj;
    private static DbHelper dbHelperObj;
    private static SQLiteDatabase databaseObj;
    /**
     * Holds the last error from the Ykode methods as a div with class ykodeerror; getInstance
     * hands out one instance, so all callers share this value.
     */
    public String YkodeError = "";

    private VMS3DB(Context context) {
        try {
            // Opens only when a static handle is missing, so constructing again after Dbclose,
            // which nulls databaseObj, reopens with a fresh helper.
            if (dbHelperObj == null || databaseObj == null)
                databaseObj = Dbopen(context);
        } catch (Exception e) {
            Logger.log("Error in VMS3DB" + e.toString(), true);
        }
    }

    /**
     * Not synchronized; the first caller's context opens the database and later contexts are
     * ignored until Dbclose clears the singleton.
     */
    public static VMS3DB getInstance(Context context) {
        if (vms3DbSingleTonObj == null)
            vms3DbSingleTonObj = new VMS3DB(context);
        return vms3DbSingleTonObj;
    }


    /**
     * Builds a new helper and asks it for a writable database, which runs onCreate or onUpgrade
     * when needed; the handle is stored in the static field as well as returned. Only
     * StringIndexOutOfBoundsException is handled here; other exceptions reach the constructor's
     * catch and leave databaseObj null.
     */
    private SQLiteDatabase Dbopen(Context context) throws SQLException {
        dbHelperObj = new DbHelper(context);
        try {
            databaseObj = dbHelperObj.getWritableDatabase();
        } catch (StringIndexOutOfBoundsException e) {
            Logger.log("Error in dpopen" + e.toString(), true);
        }
        return databaseObj;
    }

    /**
     * Clears the singleton and the database handle but keeps dbHelperObj; the next getInstance
     * rebuilds both because databaseObj is null.
     */
    public void Dbclose() {
        dbHelperObj.close();
        vms3DbSingleTonObj = null;
        databaseObj = null;
    }

    /**
     * Runs each piece of sql as its own statement, since execSQL takes one statement; split treats
     * splitOn as a regular expression. Pieces of length 1 or less after PubFun.IsNull are skipped,
     * so "A;;B" split on ";" runs A and B. The first failing piece ends the loop and returns
     * false, with earlier pieces already applied.
     */
    public boolean ExecuteMultipleQuery(String sql, String splitOn) {
        try {
            if (PubFun.IsNull(sql).length() < 1) return true;
            if (sql.contains(splitOn)) {
                String arrdb[] = sql.split(splitOn);
                for (String arrdb1 : arrdb) {
                    if (PubFun.IsNull(arrdb1).length() > 1)
                        databaseObj.execSQL(arrdb1);
                }
            } else {
                databaseObj.execSQL(sql);
            }
            return true;
        } catch (Exception e) {
            Logger.log("error in Executemultiplequery" + e.toString(), true);
            return false;
        }
    }

    /**
     * Upper-cases both sides so the match ignores case; true when at least one row matches. It is
     * static so onUpgrade can call it on the database it is handed.
     */
    public static boolean isTableExists(String tableName, SQLiteDatabase mDatabase) {
        boolean exists = false;
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where  UPPER(tbl_name) = ?", new String[]{tableName.toUpperCase()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * Input whose PubFun.IsNull form is empty counts as success without touching the database;
     * errors go only to the console log.
     */
    public boolean ExecuteQuery(String Sql) {
        try {
            if (PubFun.IsNull(Sql).length() < 1) return true;
            databaseObj.execSQL(Sql);
            return true;
        } catch (Exception e) {
            Logger.Console("Error in ExecuteQuery" + e.toString());
            return false;
        }
    }

    /**
     * Returns the cursor already on its first row, so callers read row one before calling
     * moveToNext. An empty result is closed and turned into null, so null means empty SQL, no rows
     * or an error. The caller must close a returned cursor.
     */
    public Cursor FireQuery(String sql) {
        if (PubFun.IsNull(sql).length() < 1) return null;
        Cursor cur1 = null;
        try {
            cur1 = databaseObj.rawQuery(sql, null);
            if (cur1 != null) {
                if (cur1.moveToFirst())
                    return cur1;
                else {
                    if (cur1 != null) cur1.close();
                    return null;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            Logger.log("Firequery Error " + e.toString() + sql.toString(), true);
            return null;
        }
    }

    /**
     * Reads only the first row into a map keyed by upper-cased column name, with NULL values
     * replaced by "-1" through PubFun.isNULL; Hashtable rejects null keys and values. Columns
     * whose names differ only by case collapse to one key, the later one winning. Returns null
     * when there is no row or the query fails.
     */
    public Hashtable<String, String> GetRowData(String sql) {
        Hashtable<String, String> CurRow = new Hashtable<>();
        Cursor cur = null;
        try {
            cur = databaseObj.rawQuery(sql, null);

            if (cur != null)
                if (cur.moveToFirst()) {
                    int columns = cur.getColumnCount();
                    for (int i = 0; i < columns; i++) {
                        CurRow.put(PubFun.isNULL(cur.getColumnName(i), "").toUpperCase(), PubFun.isNULL(cur.getString(i), "-1"));
                    }
                    cur.close();
                    return CurRow;
                } else {
                    cur.close();
                    return null;
                }
            else
                return null;
        } catch (Exception e) {
            Logger.log("Error in GetData " + e.toString() + sql.toString(), true);
            return null;
        }
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first; NULL
     * values become empty strings here instead of "-1", and the cursor is left open.
     */
    public Hashtable<String, String> GetRowData(Cursor cur) {
        Hashtable<String, String> CurRow = new Hashtable<>();
        try {

            if (cur != null) {
                {
                    int columns = cur.getColumnCount();
                    for (int i = 0; i < columns; i++) {
                        CurRow.put(cur.getColumnName(i).toUpperCase(), PubFun.isNULL(cur.getString(i), ""));
                    }

                    return CurRow;
                }
            } else
                return null;
        } catch (Exception e) {
            Logger.log("Error in GetData-CursorObj " + e.toString(), true);
            return null;
        }
    }

    /**
     * Works like the cursor overload of GetRowData but returns an empty map for a null cursor, and
     * without a catch, so a cursor not on a row throws to the caller.
     */
    public Map<String, String> GetRowArrayList(Cursor cur) {
        Map<String, String> CurRow = new HashMap<>();

        if (cur != null) {
            int columns = cur.getColumnCount();
            for (int i = 0; i < columns; i++) {
                CurRow.put(PubFun.isNULL(cur.getColumnName(i), "").toUpperCase(), PubFun.isNULL(cur.getString(i), ""));
            }
        }
        return CurRow;
    }

    /**
     * Collects column 0 of every row in query order; an empty result returns null rather than an
     * empty list, so callers must check for null.
     */
    public ArrayList<String> GetArrayList(String sql) {
        ArrayList<String> arr1 = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = databaseObj.rawQuery(sql, null);
            if (cur != null)
                if (cur.moveToFirst()) {
                    do {
                        arr1.add(PubFun.IsNull(cur.getString(0)));
                    } while (cur.moveToNext());

                    cur.close();
                    return arr1;
                } else {
                    cur.close();
                    return null;
                }
            else
                return null;
        } catch (Exception e) {
            Logger.log("Error in GetArrayList " + e.toString() + sql.toString(), true);
            return null;
        }
    }

    /**
     * Gives the first column of the first row, or an empty string when there is no row, the value
     * is NULL or the query fails, so an empty answer cannot be told apart from an error.
     */
    public String GetColValue(String Sql) {
        String ColValue = "";

        try {
            Cursor cur = databaseObj.rawQuery(Sql, null);
            if (cur != null) {
                if (cur.moveToFirst()) {

                    ColValue = cur.getString(0);
                    ColValue = PubFun.isNULL(ColValue, "");
                }
                cur.close();
            }
            return ColValue;
        } catch (Exception e) {
            Logger.log("Error in GetColValue:: " + e.toString() + Sql.toString(), true);
            return ColValue;
        }
    }

    /**
     * Splits on "##" only when it occurs after position 0, so a script that starts with "##" and
     * has no later one runs as a single statement. Empty pieces are passed to execSQL too, and
     * YkodeError is reset only on the split path.
     */
    public boolean YkodeExecuteMultipleQuery(String sql) {
        try {
            if (sql.indexOf("##") > 0) {
                YkodeError = "";
                String arrdb[] = sql.split("##");

                for (String arrdb1 : arrdb) {
                    databaseObj.execSQL(arrdb1);
                }
            } else {
                databaseObj.execSQL(sql);
            }
            return true;
        } catch (Exception e) {
            Logger.log("error in Executemultiplequery" + e.toString(), true);
            YkodeError = "<div class='ykodeerror'>" + e.toString() + "</div>";
            return false;
        }
    }

    /**
     * Clears YkodeError first so a success leaves it empty; a failure leaves the exception text in
     * it, wrapped in a div.
     */
    public boolean YkodeExecuteQuery(String Sql) {
        try {
            YkodeError = "";
            databaseObj.execSQL(Sql);
            return true;
        } catch (Exception e) {
            Logger.Console("Error in ExecuteQuery" + e.toString() + Sql);
            YkodeError = "<div class='ykodeerror'>" + e.toString() + "</div>";
            return false;
        }
    }

    /**
     * Like FireQuery but with no check for empty input; null means no rows or an error, and
     * YkodeError is non-empty only in the error case.
     */
    public Cursor YkodeFireQuery(String sql) {
        YkodeError = "";
        Cursor cur1 = null;
        try {
            cur1 = databaseObj.rawQuery(sql, null);
            if (cur1 != null) {
                if (cur1.moveToFirst())
                    return cur1;
                else {
                    if (cur1 != null) cur1.close();
                    return null;
                }
            }
        } catch (Exception e) {
            Logger.log("Firequery Error " + e.toString(), true);
            YkodeError = "<div class='ykodeerror'>Error " + e.toString() + "</div>";
            cur1 = null;
        }

        return cur1;
    }

    /**
     * Joins every column of the first row with no separator, NULL as empty, so columns "A" and
     * "12" give "A12"; no row or an error gives whatever was built so far, usually "".
     */
    public String GetRowCSV(String sql) {
        String CurRow = "";
        Cursor cur = null;
        try {
            cur = databaseObj.rawQuery(sql, null);


            if (cur != null)
                if (cur.moveToFirst()) {
                    int columns = cur.getColumnCount();
                    CurRow = "";
                    for (int i = 0; i < columns; i++) {
                        CurRow += PubFun.isNULL(cur.getString(i), "") + "";

                    }
                    cur.close();
                } else
                    cur.close();
        } catch (Exception e) {
            Logger.log("Error in GetData " + e.toString() + sql.toString(), true);
            return CurRow;
        }
        return CurRow;
    }

    /**
     * Declares version 1; because SQLite stores that version, onUpgrade is reached only through
     * onCreate's own call while the version stays 1.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        Context DbContext;

        public DbHelper(Context context) {
            super(context, DBNAME, null, 1);
            this.DbContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the schema from the raw script and then calls onUpgrade(db, 1, 2), which
            // drops every table and runs the same script again, leaving one fresh copy of the
            // script's tables.
            String Sql = PubFun.GetRawFileInString(R.raw.teacherdb, DbContext);
            ExecuteScript(Sql, db);
            onUpgrade(db, 1, 2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String Sql = "";
            // Case 1 has no break and falls into case 2, so from version 1 the tables are dropped
            // and the script is rerun; IMAGES no longer exists after that drop, so the else branch
            // runs the script.
            switch (oldVersion) {
                case 1:
                    try {
                        dropAllTable(db);
                    } catch (Exception e) {
                        Logger.log("error inonUpgrade [VMS3Db]" + e.toString(), true);
                        // dropAllTable catches its own errors, so this return is reached only if
                        // an exception escapes it.
                        return;
                    }
                case 2:
                    try {
                        // check if the table exists
                        if (isTableExists("IMAGES", db)) {
                            dropAllTable(db);
                            Sql = PubFun.GetRawFileInString(R.raw.teacherdb, DbContext);
                            ExecuteScript(Sql, db);
                        } else {
                            Sql = PubFun.GetRawFileInString(R.raw.teacherdb, DbContext);
                            ExecuteScript(Sql, db);
                        }
                    } catch (Exception e) {
                        Logger.log("error inonUpgrade [VMS3Db]" + e.toString(), true);
                    }
            }
        }

        /**
         * Splits the script on "@@" because execSQL runs one statement; the first failure stops
         * the rest and returns false, a result onCreate and onUpgrade ignore.
         */
        private boolean ExecuteScript(String sql, SQLiteDatabase databaseobj) {
            try {
                if (sql.contains("@@")) {
                    String arrdb[] = sql.split("@@");
                    for (String arrdb1 : arrdb) {

                        databaseobj.execSQL(arrdb1);
                    }
                } else {
                    databaseobj.execSQL(sql);
                }
                return true;
            } catch (Exception e) {
                Logger.log("error in Executemultiplequery" + e.toString(), true);
                return false;
            }
        }

        private void dropAllTable(SQLiteDatabase db) {
            String table = "";

            Cursor c;
            try {
                // Leaves out android_metadata and sqlite_sequence, which Android and SQLite manage
                // themselves.
                c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata' AND name != 'sqlite_sequence'", null);
                // Iterate over all tables
                if (c.moveToFirst()) {
                    // Drops each table as the cursor advances; an error on any drop ends the loop
                    // and the remaining tables are kept.
                    while (!c.isAfterLast()) {
                        table = c.getString(c.getColumnIndex("name"));

                        // Drop the table
                        db.execSQL("DROP TABLE " + table);

                        c.moveToNext();
                    }
                }

                c.close();
            } catch (Exception e) {
                Logger.Console("error in dropAllTable" + e.toString());
            }

        }
    }

}

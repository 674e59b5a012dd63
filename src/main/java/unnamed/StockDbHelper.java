/*
 * Keeps one SQLite table of stocks. The table is created and filled from the bundled stocks.csv
 * asset the first time the database is opened, and rebuilt from that asset whenever DB_VERSION
 * rises. Each CSV line becomes a StockRecord and goes through insert, which replaces any row with
 * the same code, so a repeated code keeps the last line read. The lookups return StockInfo values
 * built from the first three columns. save writes one record through the same replace path.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The local stock table. It is filled from the shipped stock list (assets/stocks.csv, lines
 * "code,name,market,abbr") when the database is created.
 */
public class StockDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "stocks.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "stock";
    /**
     * The order matters because toStockInfo reads positions 0 to 2, so code, name and market must
     * stay first.
     */
    private static final String[] COLUMNS = {"code", "name", "market", "abbr"};

    private Context context;

    public StockDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (code TEXT PRIMARY KEY, name TEXT, market TEXT, abbr TEXT)");
        loadStockList(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating the table discards every row, including rows added through save,
        // and reloads only the asset list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private void loadStockList(SQLiteDatabase db) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("stocks.csv"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A plain split does no quoting, so a comma inside a name shifts the later fields.
                // Lines with fewer than four fields, such as blank lines, are skipped, and fields
                // after the fourth are ignored.
                String[] parts = line.trim().split(",");
                if (parts.length < 4) {
                    continue;
                }
                StockRecord r = new StockRecord();
                r.code = parts[0];
                r.name = parts[1];
                r.market = parts[2];
                r.abbr = parts[3];
                insert(db, r);
            }
        } catch (IOException e) {
            // A read failure is logged and ends the load. The table keeps the rows inserted before
            // the failure, and onCreate still completes.
            Logger.error("StockDbHelper", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void insert(SQLiteDatabase db, StockRecord r) {
        ContentValues values = new ContentValues();
        values.put("code", r.code);
        values.put("name", r.name);
        values.put("market", r.market);
        values.put("abbr", r.abbr);
        // CONFLICT_REPLACE on the code primary key makes a duplicate code overwrite the earlier
        // row instead of failing the insert.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stocks whose code starts with the keyword, whose name contains it, or whose initials start
     * with it.
     */
    public List<StockInfo> findStocks(String keyword) {
        List<StockInfo> result = new ArrayList<StockInfo>();
        // For keyword "60" the arguments are "60%", "%60%" and "60%". These match codes or
        // initials that begin with 60 and names that contain it, with results ordered by code. An
        // empty keyword becomes "%" and matches every row.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS,
                "code LIKE ? OR name LIKE ? OR abbr LIKE ?",
                new String[]{keyword + "%", "%" + keyword + "%", keyword + "%"},
                null, null, "code");
        try {
            while (c.moveToNext()) {
                result.add(toStockInfo(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public StockInfo findStock(String code) {
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "code = ?", new String[]{code},
                null, null, null);
        try {
            // Returns null when no row has that code.
            return c.moveToFirst() ? toStockInfo(c) : null;
        } finally {
            c.close();
        }
    }

    public void save(StockRecord r) {
        insert(getWritableDatabase(), r);
    }

    private StockInfo toStockInfo(Cursor c) {
        return new StockInfo(c.getString(0), c.getString(1), c.getString(2));
    }
}

/*
 * Keeps one saved reading page per book in a local SQLite table, keyed by a book id string. The
 * constructor opens the database for writing when its file check fails, which makes
 * SQLiteOpenHelper run onCreate for a new file. Callers read with checkIfBookExist, where an empty
 * result means no saved page. They then call addBook for a new book or updateBook for a known one,
 * and neither write method handles the other case.
 */
package com.privivel.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privivel.utils.Constants;

import java.io.File;

@SuppressWarnings("unused")
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * These names are used only to build the SQL and the ContentValues keys here, so changing a
     * value changes the schema, and onCreate creates the table only when it is missing.
     */
    private String TABLE_NAME = "TABLE_READ_BOOK";

    private String READ_BOOK_AUTO_ID = "READ_BOOK_AUTO_ID";
    private String READ_BOOK_BOOK_ID = "READ_BOOK_BOOK_ID";
    private String READ_BOOK_PAGE = "READ_BOOK_PAGE";

    private Context mContext;

    public DatabaseHandler(Context context) {
        super(context, Constants.DB_NAME, null, Constants.DATABASE_VERSION);
        this.mContext = context;
        try {
            /*
             * Checking for database is already created or not.
             * If the database is not created previously it will create a new database.
             */
            if (!checkDataBase()) {
                // Opening for writing creates the file and runs onCreate when the file is new; any
                // exception is printed and swallowed, so construction still succeeds.
                this.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SdCardPath")
    private boolean checkDataBase() {
        /*
        Method checks for database is created previously or not
        Returns:
            true if database already created
            false if database is not created
         */
        File dbFile = new File("/data/data/" + "packageName" + "/databases/" + Constants.DB_NAME);
        return dbFile.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The book id column has no unique constraint, so calling addBook twice for one book
        // leaves two rows.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + READ_BOOK_AUTO_ID + " integer primary key autoincrement," +
                READ_BOOK_BOOK_ID + " TEXT," + READ_BOOK_PAGE + " TEXT )";

        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is created only when missing, so the pages saved before the update are kept.
        onCreate(db);
    }

    public String checkIfBookExist(String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + READ_BOOK_BOOK_ID + " = ?", new String[]{String.valueOf(bookId)});
        // The result stays empty when no row matches; if several rows match, only the first row's
        // page is returned.
        String page = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                page = cursor.getString(cursor.getColumnIndex(READ_BOOK_PAGE));
            }
            cursor.close();
        }
        return page;
    }

    public void addBook(String bookId, String page) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(READ_BOOK_BOOK_ID, bookId);
        contentValues.put(READ_BOOK_PAGE, page);
        db.insert(TABLE_NAME, null, contentValues);

    }

    public void updateBook(String bookId, String page) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(READ_BOOK_BOOK_ID, bookId);
        contentValues.put(READ_BOOK_PAGE, page);
        // This changes every row with this book id and does nothing when none exists, so a page
        // passed to updateBook before any addBook is not stored.
        db.update(TABLE_NAME, contentValues, READ_BOOK_BOOK_ID + " = ?", new String[]{String.valueOf(bookId)});
    }

}

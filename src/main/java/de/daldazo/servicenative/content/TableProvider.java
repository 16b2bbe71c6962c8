/*
 * Backs a content provider with one SQLite database, whose tables are made from the statements a
 * subclass passes in, while the subclass maps each uri to a table. Queries, inserts, updates and
 * deletes go straight to that table. Every write notifies the uri it was made on, which is also
 * the uri each returned cursor watches. A batch runs inside one database transaction, so its
 * operations commit or roll back together. The helper is built in onCreate, so every other method
 * relies on onCreate having run first.
 */
package de.daldazo.servicenative.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The shared part of the app's providers: one SQLite file, a table chosen by the uri, changes
 * announced on the uri they were made on, and batches applied in one transaction.
 */
abstract class TableProvider extends ContentProvider {

    private final String mDatabaseName;
    /**
     * Run in array order when the database file is first made, so a statement that refers to
     * another table must come after it.
     */
    private final String[] mCreateStatements;
    private SQLiteOpenHelper mHelper;

    TableProvider(String databaseName, String... createStatements) {
        mDatabaseName = databaseName;
        mCreateStatements = createStatements;
    }

    /**
     * The table a uri of this provider stands for.
     */
    protected abstract String table(Uri uri);

    @Override
    public boolean onCreate() {
        // The helper opens nothing yet; the file is opened, and made if needed, on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new SQLiteOpenHelper(getContext(), mDatabaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file does not exist yet, so changing these
                // statements leaves an existing file as it is.
                for (String statement : mCreateStatements) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are always null, so callers can only filter, project and sort.
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the uri that insert, update and delete notify, so a loader holding it
        // is told to reload after any write through the same uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, so the returned uri
        // then ends in -1.
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // insert, update and delete all use the same writable database from mHelper, so the
        // operations that super.applyBatch runs on this provider take part in this transaction.
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if no operation threw, so endTransaction commits; otherwise it rolls
            // back every change of the batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Keeps the app's local SQLite store of books and articles behind one process-wide
 * SQLiteOpenHelper, and maps rows to Book and Article objects and back. Callers obtain the shared
 * helper once through getInstance(Context), after which the no-argument getInstance returns it.
 * Each data method opens the writable database, whose first opening makes SQLiteOpenHelper run
 * onCreate for a new file or onUpgrade for an older stored version. Writers fill ContentValues
 * from a model and insert, or update and delete by the KEY_ID row key. Readers run a filtered
 * SELECT *, copy each row into a new model, and most keep only the first row per bookId or
 * articleId. The book readers can also add missing later BOOK columns at read time, alongside the
 * repair done in onUpgrade.
 */
package com.wellarix.epubreader.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.model.Article;
import com.wellarix.epubreader.model.Book;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper so the platform decides when to call onCreate and onUpgrade: both run
 * inside the first getWritableDatabase call, after comparing the version stored in the file with
 * DATABASE_VERSION. Apart from the cached helper, the class holds no state between calls, so every
 * caller shares the one instance. Once the database is open, SQLiteOpenHelper hands the same open
 * database to each later getWritableDatabase call.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * The file name that SQLiteOpenHelper opens or creates in the app's database directory.
     * Changing it starts from an empty database, because the old file is no longer opened.
     */
    private static final String DATABASE_NAME = "french_today.db";
    /**
     * The schema version stamped into the file. When it is higher than the stored value, onUpgrade
     * runs with the stored value as oldVersion; a fresh file gets onCreate and is then stamped
     * with this number. Raising it for a new schema change needs a matching branch in onUpgrade.
     * onCreate must also build the same final layout, because a new install never passes through
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * The single helper for the process. It is set by getInstance(Context), and both getInstance
     * methods read it under the class lock, so they never see a half-made instance.
     */
    private static DatabaseHandler sInstance;

    /**
     * Where the spelling matches, the two tables share column constants: TITLE, AUDIO_DURATION,
     * DOWNLOADED, FREE, UPDATED_AT and CURRENT_UPDATED_AT appear in both BOOK and ARTICLE.
     * Renaming one of these constants renames the column in both schemas and in every query that
     * uses it. KEY_ID is the INTEGER PRIMARY KEY of each table, which SQLite fills with the next
     * rowid when an insert leaves it out.
     */
    private static final String TABLE_BOOKS = "BOOK";
    private static final String KEY_ID = "ID";
    private static final String BOOK_ID = "BOOK_ID";
    private static final String BUNDLE_ID = "BUNDLE_ID";
    private static final String TITLE = "TITLE";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String IMAGE = "IMAGE";
    private static final String AUDIO_DURATION = "AUDIO_DURATION";
    private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    private static final String UPDATED_AT = "UPDATED_AT";
    private static final String SIZE = "SIZE";
    private static final String DOWNLOADED = "DOWNLOADED";
    private static final String JSON_DATA = "JSON_DATA";
    private static final String ORDER_ID = "ORDER_ID";
    private static final String FREE = "FREE";
    private static final String TEXT_DOWNLOAD_URL = "TEXT_DOWNLOAD_URL";
    private static final String TEXT_UPDATED_AT = "TEXT_UPDATED_AT";
    private static final String FILE_SIZE = "FILE_SIZE";
    private static final String TEXT_FILE_SIZE = "TEXT_FILE_SIZE";
    private static final String CURRENT_UPDATED_AT = "CURRENT_UPDATED_AT";
    private static final String TEXT_CURRENT_UPDATED_AT = "TEXT_CURRENT_UPDATED_AT";
    private static final String COVER = "COVER";

    /**
     * ARTICLE_ID is declared INTEGER, but the article readers fetch it with getString. An Article
     * therefore holds the stored number as text: a stored 42 comes back as the string "42".
     */
    private static final String TABLE_ARTICLE = "ARTICLE";
    private static final String ARTICLE_ID = "ARTICLE_ID";
    private static final String ALTERNATIVE_TITLE = "ALTERNATIVE_TITLE";
    private static final String AUDIO = "AUDIO";
    private static final String AUTHOR = "AUTHOR";
    private static final String CONTENT = "CONTENT";
    private static final String HEADER = "HEADER";
    private static final String MAGAZINE = "MAGAZINE";
    private static final String MAGAZINE_DESCRIPTION = "MAGAZINE_DESCRIPTION";
    private static final String MAGAZINE_NAME = "MAGAZINE_NAME";
    private static final String MAGAZINE_THUMB = "MAGAZINE_THUMB";
    private static final String MAGAZINE_ORDER = "MAGAZINE_ORDER";
    private static final String PUBLISHED_AT = "PUBLISHED_AT";
    private static final String READ = "READ";
    private static final String SUBTITLE = "SUBTITLE";
    private static final String THUMBNAIL = "THUMBNAIL";
    private static final String URL = "URL";

    /**
     * Builds the shared helper lazily on the first call and returns the cached one afterwards; the
     * context passed on later calls is ignored. The method is synchronized on the class, so two
     * threads making the first call at once still create only one helper. It stores the
     * application context rather than the argument, so the long-lived helper does not keep a
     * shorter-lived component such as an activity reachable.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else
            sInstance = new DatabaseHandler(context.getApplicationContext());

        // Reached only on the call that has just built the helper; every later call returns from
        // the early branch above.
        return sInstance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once in this process.
     */
    public static synchronized DatabaseHandler getInstance() {
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance. A null cursor factory makes
     * SQLiteOpenHelper use its default cursors. No database file is opened here; opening waits for
     * the first getWritableDatabase call.
     */
    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, inside the first
        // getWritableDatabase call. It builds BOOK with every column the current code reads and
        // writes, including the seven that onUpgrade and the readers add to older tables, so a
        // fresh install never needs ALTER TABLE. A future column has to be added here as well as
        // in onUpgrade, in the default branch's CREATE statement and in its column list.
        String CREATE_BOOK_TABLE = "CREATE TABLE " + TABLE_BOOKS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + AUDIO_DURATION + " TEXT,"
                + BOOK_ID + " INTEGER,"
                + BUNDLE_ID + " INTEGER,"
                + DESCRIPTION + " TEXT,"
                + DOWNLOAD_URL + " TEXT,"
                + DOWNLOADED + " INTEGER,"
                + FREE + " INTEGER,"
                + IMAGE + " TEXT,"
                + JSON_DATA + " TEXT,"
                + ORDER_ID + " TEXT,"
                + SIZE + " TEXT,"
                + TITLE + " TEXT,"
                + UPDATED_AT + " TEXT,"
                + TEXT_DOWNLOAD_URL + " TEXT,"
                + TEXT_UPDATED_AT + " TEXT,"
                + FILE_SIZE + " TEXT,"
                + TEXT_FILE_SIZE + " TEXT,"
                + CURRENT_UPDATED_AT + " TEXT,"
                + TEXT_CURRENT_UPDATED_AT + " TEXT,"
                + COVER + " TEXT" + ")";

        // SQLiteOpenHelper runs onCreate inside a transaction. If either CREATE statement throws,
        // neither table is kept, the version is not stamped, and the next open runs onCreate
        // again.
        db.execSQL(CREATE_BOOK_TABLE);

        // This ARTICLE definition is repeated word for word in case 7 and in the default branch of
        // onUpgrade. The three copies must stay identical, or a database upgraded from an older
        // version ends up with a different ARTICLE layout than a new install.
        String CREATE_ARTICLE_TABLE = "CREATE TABLE " + TABLE_ARTICLE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + ARTICLE_ID + " INTEGER,"
                + ALTERNATIVE_TITLE + " TEXT,"
                + AUDIO + " TEXT,"
                + AUDIO_DURATION + " TEXT,"
                + AUTHOR + " TEXT,"
                + CONTENT + " TEXT,"
                + DOWNLOADED + " INTEGER,"
                + FREE + " INTEGER,"
                + HEADER + " TEXT,"
                + MAGAZINE + " INTEGER,"
                + MAGAZINE_DESCRIPTION + " TEXT,"
                + MAGAZINE_NAME + " TEXT,"
                + MAGAZINE_ORDER + " INTEGER,"
                + MAGAZINE_THUMB + " TEXT,"
                + PUBLISHED_AT + " TEXT,"
                + READ + " INTEGER,"
                + SUBTITLE + " TEXT,"
                + THUMBNAIL + " TEXT,"
                + TITLE + " TEXT,"
                + UPDATED_AT + " TEXT,"
                + CURRENT_UPDATED_AT + " TEXT,"
                + URL + " TEXT" + ")";

        db.execSQL(CREATE_ARTICLE_TABLE);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION. Cases 5 and 6
     * fall through, so each version runs its own branch and every later one up to case 7.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // oldVersion picks the first branch to run; newVersion is never read. Example: a file at
        // version 6 runs case 6, which adds CURRENT_UPDATED_AT, TEXT_CURRENT_UPDATED_AT and COVER,
        // then falls into case 7, creates ARTICLE and stops at its break. A file at version 7 only
        // creates ARTICLE.
        switch (oldVersion) {
            // This branch appends the first four of the seven columns that follow UPDATED_AT in
            // onCreate; case 6 adds the other three. Each ALTER TABLE ADD COLUMN leaves existing
            // rows with NULL in the new column.
            case 5:
                db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_DOWNLOAD_URL + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_UPDATED_AT + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + FILE_SIZE + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_FILE_SIZE + " TEXT");

            // Reached directly from version 6 or by falling through from case 5. ALTER TABLE ADD
            // COLUMN throws if the column already exists, so these three statements need a BOOK
            // table that does not have these columns yet.
            case 6:
                db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + CURRENT_UPDATED_AT + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_CURRENT_UPDATED_AT + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + COVER + " TEXT");

            // Reached from versions 5, 6 and 7. A plain CREATE TABLE throws if ARTICLE already
            // exists. Because onUpgrade runs in the same transaction as the ALTER statements
            // above, such a failure rolls back those column additions too, and the stored version
            // stays unchanged for the next attempt.
            case 7:
                String CREATE_ARTICLE_TABLE = "CREATE TABLE " + TABLE_ARTICLE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                        + ARTICLE_ID + " INTEGER,"
                        + ALTERNATIVE_TITLE + " TEXT,"
                        + AUDIO + " TEXT,"
                        + AUDIO_DURATION + " TEXT,"
                        + AUTHOR + " TEXT,"
                        + CONTENT + " TEXT,"
                        + DOWNLOADED + " INTEGER,"
                        + FREE + " INTEGER,"
                        + HEADER + " TEXT,"
                        + MAGAZINE + " INTEGER,"
                        + MAGAZINE_DESCRIPTION + " TEXT,"
                        + MAGAZINE_NAME + " TEXT,"
                        + MAGAZINE_ORDER + " INTEGER,"
                        + MAGAZINE_THUMB + " TEXT,"
                        + PUBLISHED_AT + " TEXT,"
                        + READ + " INTEGER,"
                        + SUBTITLE + " TEXT,"
                        + THUMBNAIL + " TEXT,"
                        + TITLE + " TEXT,"
                        + UPDATED_AT + " TEXT,"
                        + CURRENT_UPDATED_AT + " TEXT,"
                        + URL + " TEXT" + ")";

                db.execSQL(CREATE_ARTICLE_TABLE);
                // Stops here, so the default branch's BOOK repair and its second ARTICLE creation
                // never run after a numbered case.
                break;

            // Any other stored version lands here. BOOK is created only if missing (IF NOT
            // EXISTS), so an existing BOOK table keeps its rows and gets the columns it lacks.
            default:
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOKS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                        + AUDIO_DURATION + " TEXT,"
                        + BOOK_ID + " INTEGER,"
                        + BUNDLE_ID + " INTEGER,"
                        + DESCRIPTION + " TEXT,"
                        + DOWNLOAD_URL + " TEXT,"
                        + DOWNLOADED + " INTEGER,"
                        + FREE + " INTEGER,"
                        + IMAGE + " TEXT,"
                        + JSON_DATA + " TEXT,"
                        + ORDER_ID + " TEXT,"
                        + SIZE + " TEXT,"
                        + TITLE + " TEXT,"
                        + UPDATED_AT + " TEXT,"
                        + TEXT_DOWNLOAD_URL + " TEXT,"
                        + TEXT_UPDATED_AT + " TEXT,"
                        + FILE_SIZE + " TEXT,"
                        + TEXT_FILE_SIZE + " TEXT,"
                        + CURRENT_UPDATED_AT + " TEXT,"
                        + TEXT_CURRENT_UPDATED_AT + " TEXT,"
                        + COVER + " TEXT" + ")");
                // A SELECT with LIMIT 0 returns no rows but still carries the table's full column
                // list, which is all getColumnIndex needs. It works the same whether BOOK was just
                // created by the statement above or already existed with an older layout.
                Cursor columns = db.rawQuery("SELECT * FROM " + TABLE_BOOKS + " LIMIT 0", null);
                // These are the same seven columns that cases 5 and 6 add. Checking each one first
                // avoids the duplicate-column error that a blind ADD COLUMN raises on a table that
                // already has some of them. Example: a BOOK table that already has
                // TEXT_DOWNLOAD_URL but none of the others gets the remaining six added.
                for (String column : new String[]{TEXT_DOWNLOAD_URL, TEXT_UPDATED_AT, FILE_SIZE, TEXT_FILE_SIZE, CURRENT_UPDATED_AT, TEXT_CURRENT_UPDATED_AT, COVER}) {
                    if (columns.getColumnIndex(column) == -1) {
                        // ADD COLUMN appends the column with NULL in every existing row. The
                        // readers then return null for those rows, not their defaults, because
                        // their defaults apply only when the column is absent from the result set.
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + column + " TEXT");
                    }
                }
                // The loop only needed the column names, so the cursor is released before the
                // ARTICLE table is created.
                columns.close();

                // A plain CREATE TABLE again, as in case 7, with the same layout that onCreate
                // builds.
                db.execSQL("CREATE TABLE " + TABLE_ARTICLE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                        + ARTICLE_ID + " INTEGER,"
                        + ALTERNATIVE_TITLE + " TEXT,"
                        + AUDIO + " TEXT,"
                        + AUDIO_DURATION + " TEXT,"
                        + AUTHOR + " TEXT,"
                        + CONTENT + " TEXT,"
                        + DOWNLOADED + " INTEGER,"
                        + FREE + " INTEGER,"
                        + HEADER + " TEXT,"
                        + MAGAZINE + " INTEGER,"
                        + MAGAZINE_DESCRIPTION + " TEXT,"
                        + MAGAZINE_NAME + " TEXT,"
                        + MAGAZINE_ORDER + " INTEGER,"
                        + MAGAZINE_THUMB + " TEXT,"
                        + PUBLISHED_AT + " TEXT,"
                        + READ + " INTEGER,"
                        + SUBTITLE + " TEXT,"
                        + THUMBNAIL + " TEXT,"
                        + TITLE + " TEXT,"
                        + UPDATED_AT + " TEXT,"
                        + CURRENT_UPDATED_AT + " TEXT,"
                        + URL + " TEXT" + ")");
                break;
        }
    }

    /**
     * Inserts book as a new BOOK row and returns the result of SQLiteDatabase.insert: the new
     * row's KEY_ID, or -1 when the insert fails. book.id is neither written to the row nor set
     * from the result. A caller that later passes the same object to update or deleteBook must
     * first copy the returned value into book.id. No existing row with the same ids is looked for,
     * so two calls store two rows.
     */
    public long addBook(Book book) {

        long book_id;
        // Adding new book
        SQLiteDatabase db = this.getWritableDatabase();

        // KEY_ID is left out of the values, so SQLite assigns the next rowid. The seven later
        // columns are always included, so if the table lacks any of them the insert fails and
        // returns -1. On older tables these columns come from onUpgrade or from a reader's ALTER
        // TABLE.
        ContentValues values = new ContentValues();
        values.put(AUDIO_DURATION, book.audioDuration);
        values.put(DESCRIPTION, book.description);
        values.put(BUNDLE_ID, book.bundleId);
        values.put(BOOK_ID, book.bookId);
        values.put(DOWNLOAD_URL, book.downloadUrl);
        values.put(TITLE, book.title);
        values.put(UPDATED_AT, book.updatedAt);
        values.put(SIZE, book.size);
        // Stored as INTEGER. getBooksWithStatus later filters on this column by comparing it with
        // a status string.
        values.put(DOWNLOADED, book.downloaded);
        // ORDER_ID is TEXT. The string FREE in this column is what getFreeBooks and the isFree
        // branch of getBooksWithStatus select on, independently of the FREE column set on the next
        // line.
        values.put(ORDER_ID, book.orderId);
        values.put(FREE, book.free);
        values.put(TEXT_DOWNLOAD_URL, book.textDownloadUrl);
        values.put(TEXT_UPDATED_AT, book.textUpdatedAt);
        values.put(FILE_SIZE, book.fileSize);
        values.put(TEXT_FILE_SIZE, book.textFileSize);
        values.put(CURRENT_UPDATED_AT, book.currentUpdatedAt);
        values.put(TEXT_CURRENT_UPDATED_AT, book.currentUpdatedAtText);
        values.put(COVER, book.cover);

        // Inserting Row
        book_id = db.insert(TABLE_BOOKS, null, values);
        return book_id;
    }

    /**
     * Returns rows that match BOOK_ID, BUNDLE_ID and ORDER_ID all at once. The list is empty when
     * nothing matches.
     */
    public List<Book> getBooks(String book_id, String bundle_id, String order_id) {
        List<Book> books = new ArrayList<>();

        // A writable handle is taken even though this method reads, because the loop below may run
        // ALTER TABLE on BOOK. On the very first call this is also what triggers onCreate or
        // onUpgrade.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_BOOKS + " WHERE " + BOOK_ID + " = ? AND " + BUNDLE_ID + " = ? AND " + ORDER_ID + " = ? ";
        // The three values are bound as text. BOOK_ID and BUNDLE_ID have INTEGER affinity, so
        // SQLite turns a bound "12" into 12 before comparing. ORDER_ID is TEXT and is compared
        // exactly as text.
        Cursor cursor = db.rawQuery(query, new String[]{book_id, bundle_id, order_id});

        // moveToFirst returns false for an empty result, so the loop is skipped and an empty list
        // is returned. Otherwise the do-while reads each row exactly once.
        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                // KEY_ID is an INTEGER PRIMARY KEY and so never NULL. getString yields its digits
                // and parseInt turns them back into a number: a stored 17 becomes 17. update and
                // deleteBook match on this id.
                book.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                book.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                book.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
                book.bundleId = cursor.getInt(cursor.getColumnIndex(BUNDLE_ID));
                book.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                book.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                book.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                book.free = cursor.getInt(cursor.getColumnIndex(FREE));
                // Read as text from a TEXT column, so values such as FREE come back exactly as
                // they were stored.
                book.orderId = cursor.getString(cursor.getColumnIndex(ORDER_ID));
                book.size = cursor.getString(cursor.getColumnIndex(SIZE));
                book.title = cursor.getString(cursor.getColumnIndex(TITLE));
                book.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));

                // getColumnIndex returns -1 when the result set has no such column, which is the
                // case for a BOOK table made before these seven columns were part of the schema.
                // The ALTER TABLE adds the column to the table itself, so queries run after it see
                // the column; it runs on the first row only, as the result set keeps its columns.
                // The field then gets a default, and otherwise the stored value.
                if (cursor.getColumnIndex(TEXT_DOWNLOAD_URL) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_DOWNLOAD_URL + " TEXT");
                    book.textDownloadUrl = "";
                } else {
                    book.textDownloadUrl = cursor.getString(cursor.getColumnIndex(TEXT_DOWNLOAD_URL));
                }

                if (cursor.getColumnIndex(TEXT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_UPDATED_AT + " TEXT");
                    // The default applies only when the column is missing from the result set. A
                    // row from a table that already has the column but stores NULL in it, as rows
                    // do right after ALTER TABLE ADD COLUMN, gets null from getString instead of
                    // Constants.defaultBookUpdateTime.
                    book.textUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.textUpdatedAt = cursor.getString(cursor.getColumnIndex(TEXT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + FILE_SIZE + " TEXT");
                    book.fileSize = "";
                } else {
                    book.fileSize = cursor.getString(cursor.getColumnIndex(FILE_SIZE));
                }

                if (cursor.getColumnIndex(TEXT_FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_FILE_SIZE + " TEXT");
                    book.textFileSize = "";
                } else {
                    book.textFileSize = cursor.getString(cursor.getColumnIndex(TEXT_FILE_SIZE));
                }

                if (cursor.getColumnIndex(CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAtText = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAtText = cursor.getString(cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(COVER) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + COVER + " TEXT");
                    // Here a missing COVER column gives an empty string. getBooks(book_id,
                    // bundle_id), getBookWithId, getBooksWithStatus and getFreeBooks give null in
                    // the same case.
                    book.cover = "";
                } else {
                    book.cover = cursor.getString(cursor.getColumnIndex(COVER));
                }

                books.add(book);
            } while (cursor.moveToNext());
        }

        // Closed only after the loop. The Book objects hold Java strings and numbers copied out of
        // the cursor, so they stay usable once it is closed.
        cursor.close();
        return books;
    }

    /**
     * Works like the three-argument getBooks but without the ORDER_ID condition. It returns every
     * row for the BOOK_ID and BUNDLE_ID pair, whatever its ORDER_ID, in the order SQLite yields
     * them. There is no ORDER BY and no de-duplication, and the list is empty when nothing
     * matches.
     */
    public List<Book> getBooks(String book_id, String bundle_id) {
        List<Book> books = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_BOOKS + " WHERE " + BOOK_ID + " = ? AND " + BUNDLE_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{book_id, bundle_id});

        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                book.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                book.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
                book.bundleId = cursor.getInt(cursor.getColumnIndex(BUNDLE_ID));
                book.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                book.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                book.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                book.free = cursor.getInt(cursor.getColumnIndex(FREE));
                book.orderId = cursor.getString(cursor.getColumnIndex(ORDER_ID));
                book.size = cursor.getString(cursor.getColumnIndex(SIZE));
                book.title = cursor.getString(cursor.getColumnIndex(TITLE));
                book.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));

                // Same fallback as in the three-argument getBooks: on the first row, any missing
                // later column is added to BOOK, and every row gets a default. Text columns
                // default to an empty string, and the three time columns default to
                // Constants.defaultBookUpdateTime.
                if (cursor.getColumnIndex(TEXT_DOWNLOAD_URL) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_DOWNLOAD_URL + " TEXT");
                    book.textDownloadUrl = "";
                } else {
                    book.textDownloadUrl = cursor.getString(cursor.getColumnIndex(TEXT_DOWNLOAD_URL));
                }

                if (cursor.getColumnIndex(TEXT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_UPDATED_AT + " TEXT");
                    book.textUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.textUpdatedAt = cursor.getString(cursor.getColumnIndex(TEXT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + FILE_SIZE + " TEXT");
                    book.fileSize = "";
                } else {
                    book.fileSize = cursor.getString(cursor.getColumnIndex(FILE_SIZE));
                }

                if (cursor.getColumnIndex(TEXT_FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_FILE_SIZE + " TEXT");
                    book.textFileSize = "";
                } else {
                    book.textFileSize = cursor.getString(cursor.getColumnIndex(TEXT_FILE_SIZE));
                }

                if (cursor.getColumnIndex(CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAtText = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAtText = cursor.getString(cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(COVER) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + COVER + " TEXT");
                    // A missing COVER column leaves cover null here, not the empty string that the
                    // three-argument getBooks uses.
                    book.cover = null;
                } else {
                    book.cover = cursor.getString(cursor.getColumnIndex(COVER));
                }

                // Adding book to list
                books.add(book);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return books;
    }

    /**
     * Returns every row with the given BOOK_ID, across all bundles and orders, without ORDER BY or
     * de-duplication; the list is empty when none match. Although it takes a single id, the list
     * can hold several Books, so a caller that needs one has to choose among them.
     */
    public List<Book> getBookWithId(String bookId) {
        List<Book> books = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // bookId is bound as text and turned into a number by BOOK_ID's INTEGER affinity, so "7"
        // matches a stored 7. A value such as "7a" stays text and matches no row.
        String query = "SELECT * FROM " + TABLE_BOOKS + " WHERE " + BOOK_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{bookId});

        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                book.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                book.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
                book.bundleId = cursor.getInt(cursor.getColumnIndex(BUNDLE_ID));
                book.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                book.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                book.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                book.free = cursor.getInt(cursor.getColumnIndex(FREE));
                book.orderId = cursor.getString(cursor.getColumnIndex(ORDER_ID));
                book.size = cursor.getString(cursor.getColumnIndex(SIZE));
                book.title = cursor.getString(cursor.getColumnIndex(TITLE));
                book.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));

                // The same schema-repair fallback again: the first row adds any missing column to
                // BOOK, and every row takes the defaults listed in getBooks(book_id, bundle_id).
                if (cursor.getColumnIndex(TEXT_DOWNLOAD_URL) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_DOWNLOAD_URL + " TEXT");
                    book.textDownloadUrl = "";
                } else {
                    book.textDownloadUrl = cursor.getString(cursor.getColumnIndex(TEXT_DOWNLOAD_URL));
                }

                if (cursor.getColumnIndex(TEXT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_UPDATED_AT + " TEXT");
                    book.textUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.textUpdatedAt = cursor.getString(cursor.getColumnIndex(TEXT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + FILE_SIZE + " TEXT");
                    book.fileSize = "";
                } else {
                    book.fileSize = cursor.getString(cursor.getColumnIndex(FILE_SIZE));
                }

                if (cursor.getColumnIndex(TEXT_FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_FILE_SIZE + " TEXT");
                    book.textFileSize = "";
                } else {
                    book.textFileSize = cursor.getString(cursor.getColumnIndex(TEXT_FILE_SIZE));
                }

                if (cursor.getColumnIndex(CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAtText = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAtText = cursor.getString(cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(COVER) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + COVER + " TEXT");
                    book.cover = null;
                } else {
                    book.cover = cursor.getString(cursor.getColumnIndex(COVER));
                }

                // Adding book to list
                books.add(book);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return books;
    }

    /**
     * Lists books whose DOWNLOADED equals status, sorted by TITLE, keeping one Book per bookId;
     * with isFree true it also requires ORDER_ID to be the text FREE. Example: take rows (bookId
     * 3, "Alpha"), (bookId 3, "Beta") and (bookId 5, "Gamma"), all with DOWNLOADED 1, and status
     * "1". The result is two Books, and the one for bookId 3 comes from the "Alpha" row because it
     * sorts first.
     */
    public List<Book> getBooksWithStatus(String status, boolean isFree) {
        List<Book> books = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query;
        Cursor cursor;

        // The query text and its arguments are chosen by the same flag in two separate ifs. They
        // have to change together so that each placeholder gets its own argument.
        if (isFree)
            query = "SELECT * FROM " + TABLE_BOOKS + " WHERE " + DOWNLOADED + " = ? AND " + ORDER_ID + " = ? ORDER BY " + TITLE;
        else
            query = "SELECT * FROM " + TABLE_BOOKS + " WHERE " + DOWNLOADED + " = ? ORDER BY " + TITLE;

        // ORDER BY TITLE uses SQLite's default binary comparison. Uppercase titles therefore sort
        // before lowercase ones ("Zoo" before "apple"), and rows with a NULL title come first.
        if (isFree)
            cursor = db.rawQuery(query, new String[]{status, "FREE"});
        else
            cursor = db.rawQuery(query, new String[]{status});

        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                book.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                book.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
                book.bundleId = cursor.getInt(cursor.getColumnIndex(BUNDLE_ID));
                book.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                book.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                book.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                book.free = cursor.getInt(cursor.getColumnIndex(FREE));
                book.orderId = cursor.getString(cursor.getColumnIndex(ORDER_ID));
                book.size = cursor.getString(cursor.getColumnIndex(SIZE));
                book.title = cursor.getString(cursor.getColumnIndex(TITLE));
                book.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));

                if (cursor.getColumnIndex(TEXT_DOWNLOAD_URL) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_DOWNLOAD_URL + " TEXT");
                    book.textDownloadUrl = "";
                } else {
                    book.textDownloadUrl = cursor.getString(cursor.getColumnIndex(TEXT_DOWNLOAD_URL));
                }

                if (cursor.getColumnIndex(TEXT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_UPDATED_AT + " TEXT");
                    book.textUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.textUpdatedAt = cursor.getString(cursor.getColumnIndex(TEXT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + FILE_SIZE + " TEXT");
                    book.fileSize = "";
                } else {
                    book.fileSize = cursor.getString(cursor.getColumnIndex(FILE_SIZE));
                }

                if (cursor.getColumnIndex(TEXT_FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_FILE_SIZE + " TEXT");
                    book.textFileSize = "";
                } else {
                    book.textFileSize = cursor.getString(cursor.getColumnIndex(TEXT_FILE_SIZE));
                }

                if (cursor.getColumnIndex(CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAtText = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAtText = cursor.getString(cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(COVER) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + COVER + " TEXT");
                    book.cover = null;
                } else {
                    book.cover = cursor.getString(cursor.getColumnIndex(COVER));
                }

                // Adding book to list
                boolean exist = false;

                // Each row is compared with every Book kept so far. Because rows arrive in TITLE
                // order, the Book kept for each bookId comes from its first row by title. Its
                // other fields, such as orderId and bundleId, therefore come from that row only.
                for (int i=0; i<books.size(); i++)
                    if (books.get(i).bookId == book.bookId)
                        exist = true;

                if (!exist)
                    books.add(book);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return books;
    }

    /**
     * Lists books whose ORDER_ID is the text FREE, sorted by TITLE, one per bookId, whatever their
     * DOWNLOADED value. The FREE integer column is not part of the filter, so a row with FREE set
     * to 1 but a different ORDER_ID is not returned.
     */
    public List<Book> getFreeBooks() {
        List<Book> books = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query;
        Cursor cursor;

        // FREE is bound as an argument rather than written into the SQL, and compared with the
        // TEXT column ORDER_ID. The match is exact and case-sensitive, so "free" does not match.
        query = "SELECT * FROM " + TABLE_BOOKS + " WHERE " + ORDER_ID + " = ? ORDER BY " + TITLE;
        cursor = db.rawQuery(query, new String[]{"FREE"});

        if (cursor.moveToFirst()) {
            do {
                Book book = new Book();
                book.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                book.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                book.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
                book.bundleId = cursor.getInt(cursor.getColumnIndex(BUNDLE_ID));
                book.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                book.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                book.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                book.free = cursor.getInt(cursor.getColumnIndex(FREE));
                book.orderId = cursor.getString(cursor.getColumnIndex(ORDER_ID));
                book.size = cursor.getString(cursor.getColumnIndex(SIZE));
                book.title = cursor.getString(cursor.getColumnIndex(TITLE));
                book.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));

                // Same missing-column fallback as the other book readers. Further down, cover is
                // null when its column is missing.
                if (cursor.getColumnIndex(TEXT_DOWNLOAD_URL) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_DOWNLOAD_URL + " TEXT");
                    book.textDownloadUrl = "";
                } else {
                    book.textDownloadUrl = cursor.getString(cursor.getColumnIndex(TEXT_DOWNLOAD_URL));
                }

                if (cursor.getColumnIndex(TEXT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_UPDATED_AT + " TEXT");
                    book.textUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.textUpdatedAt = cursor.getString(cursor.getColumnIndex(TEXT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + FILE_SIZE + " TEXT");
                    book.fileSize = "";
                } else {
                    book.fileSize = cursor.getString(cursor.getColumnIndex(FILE_SIZE));
                }

                if (cursor.getColumnIndex(TEXT_FILE_SIZE) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_FILE_SIZE + " TEXT");
                    book.textFileSize = "";
                } else {
                    book.textFileSize = cursor.getString(cursor.getColumnIndex(TEXT_FILE_SIZE));
                }

                if (cursor.getColumnIndex(CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAt = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + TEXT_CURRENT_UPDATED_AT + " TEXT");
                    book.currentUpdatedAtText = Constants.defaultBookUpdateTime;
                } else {
                    book.currentUpdatedAtText = cursor.getString(cursor.getColumnIndex(TEXT_CURRENT_UPDATED_AT));
                }

                if (cursor.getColumnIndex(COVER) == -1) {
                    if (cursor.isFirst())
                        db.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + COVER + " TEXT");
                    book.cover = null;
                } else {
                    book.cover = cursor.getString(cursor.getColumnIndex(COVER));
                }

                // Adding book to list
                boolean exist = false;

                // Same first-by-title rule as in getBooksWithStatus: a book stored under several
                // bundles keeps only the fields of the row whose TITLE sorts first.
                for (int i=0; i<books.size(); i++)
                    if (books.get(i).bookId == book.bookId)
                        exist = true;

                if (!exist)
                    books.add(book);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return books;
    }

    // Updating single book
    public int update(Book book) {

        // Overwrites every mapped column of the row whose KEY_ID equals book.id and returns the
        // number of rows changed. The result is 1 on a match and 0 when no row has that id, for
        // example when book.id was never set from addBook's result. Fields are written as they
        // are, so a null field such as cover stores NULL and replaces any earlier value.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AUDIO_DURATION, book.audioDuration);
        values.put(DESCRIPTION, book.description);
        values.put(BUNDLE_ID, book.bundleId);
        values.put(BOOK_ID, book.bookId);
        values.put(DOWNLOAD_URL, book.downloadUrl);
        values.put(TITLE, book.title);
        values.put(UPDATED_AT, book.updatedAt);
        values.put(SIZE, book.size);
        values.put(DOWNLOADED, book.downloaded);
        values.put(ORDER_ID, book.orderId);
        values.put(FREE, book.free);
        values.put(TEXT_DOWNLOAD_URL, book.textDownloadUrl);
        values.put(TEXT_UPDATED_AT, book.textUpdatedAt);
        values.put(FILE_SIZE, book.fileSize);
        values.put(TEXT_FILE_SIZE, book.textFileSize);
        values.put(CURRENT_UPDATED_AT, book.currentUpdatedAt);
        values.put(TEXT_CURRENT_UPDATED_AT, book.currentUpdatedAtText);
        values.put(COVER, book.cover);

        // updating row
        return db.update(TABLE_BOOKS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(book.id)});
    }

    // Deleting single book
    public void deleteBook(Book book) {

        // Removes only the row whose KEY_ID equals book.id; other rows with the same bookId, such
        // as copies under other bundles, stay. The count of deleted rows is discarded, so an id
        // that matches nothing gives no signal.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOOKS, KEY_ID + " = ?",
                new String[]{String.valueOf(book.id)});
    }

    // ARTICLE

    public long addArticle(Article article) {
        // Title, alternative title, subtitle, magazine name and magazine description pass through
        // article.htmlToText before storage. None of the readers in this class reverses that, so
        // callers receive these fields in their stored form.
        SQLiteDatabase db = this.getWritableDatabase();

        // As in addBook, KEY_ID is not supplied, so SQLite assigns it; the result is that rowid,
        // or -1 on failure, and article.id is not updated from it. Nothing stops a second row with
        // the same ARTICLE_ID from being stored. The list readers other than getArticle show only
        // one row per articleId.
        ContentValues values = new ContentValues();
        values.put(ARTICLE_ID, article.articleId);
        values.put(ALTERNATIVE_TITLE, article.htmlToText(article.alternativeTitle));
        values.put(AUDIO, article.audio);
        values.put(AUDIO_DURATION, article.audioDuration);
        values.put(AUTHOR, article.author);
        values.put(CONTENT, article.content);
        values.put(DOWNLOADED, article.downloaded);
        // Both getFreeArticles methods compare FREE with 1, so only a stored value of exactly 1
        // counts as free there.
        values.put(FREE, article.free);
        values.put(HEADER, article.header);
        // getMagazineArticles filters on this number; MAGAZINE_ORDER is stored beside it but is
        // not used for sorting by any reader here.
        values.put(MAGAZINE, article.magazine);
        values.put(MAGAZINE_DESCRIPTION, article.htmlToText(article.magazineDescription));
        values.put(MAGAZINE_NAME, article.htmlToText(article.magazineName));
        values.put(MAGAZINE_ORDER, article.magazineOrder);
        values.put(MAGAZINE_THUMB, article.magazineThumb);
        values.put(PUBLISHED_AT, article.publishedAt);
        // getArticles(int) and the status variants of getFreeArticles and getMagazineArticles
        // compare this READ column with their int status.
        values.put(READ, article.read);
        values.put(TITLE, article.htmlToText(article.title));
        values.put(SUBTITLE, article.htmlToText(article.subtitle));
        values.put(THUMBNAIL, article.thumbnail);
        values.put(UPDATED_AT, article.updatedAt);
        values.put(CURRENT_UPDATED_AT, article.currentUpdatedAt);
        values.put(URL, article.url);

        // Inserting Row
        return db.insert(TABLE_ARTICLE, null, values);
    }

    /**
     * Writes the same plain-text fields as addArticle. Matches on article.id against KEY_ID and
     * returns the number of rows changed, 0 when the id is absent.
     */
    public int updateArticle(Article article) {
        // Every field is written, so the Article should be fully populated: a null field
        // overwrites the stored value with NULL. Title and the other converted fields pass through
        // htmlToText again, even when the Article was read back from this class in its stored
        // form.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ARTICLE_ID, article.articleId);
        values.put(ALTERNATIVE_TITLE, article.htmlToText(article.alternativeTitle));
        values.put(AUDIO, article.audio);
        values.put(AUDIO_DURATION, article.audioDuration);
        values.put(AUTHOR, article.author);
        values.put(CONTENT, article.content);
        values.put(DOWNLOADED, article.downloaded);
        values.put(FREE, article.free);
        values.put(HEADER, article.header);
        values.put(MAGAZINE, article.magazine);
        values.put(MAGAZINE_DESCRIPTION, article.htmlToText(article.magazineDescription));
        values.put(MAGAZINE_NAME, article.htmlToText(article.magazineName));
        values.put(MAGAZINE_ORDER, article.magazineOrder);
        values.put(MAGAZINE_THUMB, article.magazineThumb);
        values.put(PUBLISHED_AT, article.publishedAt);
        values.put(READ, article.read);
        values.put(TITLE, article.htmlToText(article.title));
        values.put(SUBTITLE, article.htmlToText(article.subtitle));
        values.put(THUMBNAIL, article.thumbnail);
        values.put(UPDATED_AT, article.updatedAt);
        values.put(CURRENT_UPDATED_AT, article.currentUpdatedAt);
        values.put(URL, article.url);

        // Updating Row
        return db.update(TABLE_ARTICLE, values, KEY_ID + " = ?", new String[]{String.valueOf(article.id)});
    }

    /**
     * Deletes by KEY_ID only, like deleteBook. Rows that share the article's ARTICLE_ID but have
     * another KEY_ID stay, and one of them can then appear in the de-duplicated lists in its
     * place.
     */
    public void deleteArticle(Article article) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ARTICLE, KEY_ID + " = ?", new String[]{String.valueOf(article.id)});
    }

    /**
     * Returns all articles, one per articleId. Sorting uses the stored TITLE, which is the plain-text
     * form written by addArticle.
     */
    public List<Article> getArticles() {
        List<Article> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_ARTICLE + " ORDER BY " + TITLE;
        // An empty argument array is passed because this query has no placeholders.
        Cursor cursor = db.rawQuery(query, new String[]{});
        boolean exist;

        if (cursor.moveToFirst()) {
            do {
                Article article = new Article();
                // Same as in the book readers: KEY_ID is never NULL and is parsed from its text
                // form into article.id, which updateArticle and deleteArticle match on.
                article.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                // articleId stays a string. The check below compares it with TextUtils.equals,
                // which treats two nulls as equal, so at most one row with a NULL ARTICLE_ID is
                // kept.
                article.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
                article.alternativeTitle = cursor.getString(cursor.getColumnIndex(ALTERNATIVE_TITLE));
                article.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
                article.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                article.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                article.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                article.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                article.free = cursor.getInt(cursor.getColumnIndex(FREE));
                article.header = cursor.getString(cursor.getColumnIndex(HEADER));
                article.magazine = cursor.getInt(cursor.getColumnIndex(MAGAZINE));
                article.magazineDescription = cursor.getString(cursor.getColumnIndex(MAGAZINE_DESCRIPTION));
                article.magazineName = cursor.getString(cursor.getColumnIndex(MAGAZINE_NAME));
                article.magazineOrder = cursor.getInt(cursor.getColumnIndex(MAGAZINE_ORDER));
                article.magazineThumb = cursor.getString(cursor.getColumnIndex(MAGAZINE_THUMB));
                article.publishedAt = cursor.getString(cursor.getColumnIndex(PUBLISHED_AT));
                article.read = cursor.getInt(cursor.getColumnIndex(READ));
                article.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
                article.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
                article.title = cursor.getString(cursor.getColumnIndex(TITLE));
                article.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
                article.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                article.url = cursor.getString(cursor.getColumnIndex(URL));

                exist = false;

                // Keeps the first row seen for each articleId. Rows arrive sorted by TITLE, so
                // duplicates resolve to the one whose title sorts lowest: with rows ("42", "B")
                // and ("42", "A"), the "A" row is kept. Rows with equal titles come in whatever
                // order SQLite returns them.
                for (int i=0; i<list.size(); i++)
                    if (TextUtils.equals(list.get(i).articleId, article.articleId))
                        exist = true;

                if (!exist)
                    list.add(article);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Same mapping and de-duplication as getArticles, limited to rows whose READ equals status.
     */
    public List<Article> getArticles(int status) {
        List<Article> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_ARTICLE + " WHERE " + READ + " = ? " + " ORDER BY " + TITLE;
        // The int is formatted with Locale.US so its digits are plain ASCII; under some default
        // locales %d writes other digit characters, which would no longer equal the stored number.
        // READ's INTEGER affinity then converts the text back, so "1" matches a stored 1.
        Cursor cursor = db.rawQuery(query, new String[]{String.format(Locale.US, "%d", status)});
        boolean exist;

        if (cursor.moveToFirst()) {
            do {
                Article article = new Article();
                article.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                article.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
                article.alternativeTitle = cursor.getString(cursor.getColumnIndex(ALTERNATIVE_TITLE));
                article.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
                article.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                article.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                article.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                article.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                article.free = cursor.getInt(cursor.getColumnIndex(FREE));
                article.header = cursor.getString(cursor.getColumnIndex(HEADER));
                article.magazine = cursor.getInt(cursor.getColumnIndex(MAGAZINE));
                article.magazineDescription = cursor.getString(cursor.getColumnIndex(MAGAZINE_DESCRIPTION));
                article.magazineName = cursor.getString(cursor.getColumnIndex(MAGAZINE_NAME));
                article.magazineOrder = cursor.getInt(cursor.getColumnIndex(MAGAZINE_ORDER));
                article.magazineThumb = cursor.getString(cursor.getColumnIndex(MAGAZINE_THUMB));
                article.publishedAt = cursor.getString(cursor.getColumnIndex(PUBLISHED_AT));
                article.read = cursor.getInt(cursor.getColumnIndex(READ));
                article.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
                article.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
                article.title = cursor.getString(cursor.getColumnIndex(TITLE));
                article.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
                article.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                article.url = cursor.getString(cursor.getColumnIndex(URL));

                exist = false;

                for (int i=0; i<list.size(); i++)
                    if (TextUtils.equals(list.get(i).articleId, article.articleId))
                        exist = true;

                if (!exist)
                    list.add(article);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns articles whose FREE column is 1, sorted by title, one per articleId, whatever their
     * READ value.
     */
    public List<Article> getFreeArticles() {
        List<Article> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_ARTICLE + " WHERE " + FREE + " = ? " + " ORDER BY " + TITLE;
        // The constant 1 is formatted the same way as the status arguments, giving "1", which
        // FREE's INTEGER affinity turns back into the number 1.
        Cursor cursor = db.rawQuery(query, new String[]{String.format(Locale.US, "%d", 1)});
        boolean exist;

        if (cursor.moveToFirst()) {
            do {
                Article article = new Article();
                article.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                article.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
                article.alternativeTitle = cursor.getString(cursor.getColumnIndex(ALTERNATIVE_TITLE));
                article.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
                article.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                article.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                article.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                article.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                article.free = cursor.getInt(cursor.getColumnIndex(FREE));
                article.header = cursor.getString(cursor.getColumnIndex(HEADER));
                article.magazine = cursor.getInt(cursor.getColumnIndex(MAGAZINE));
                article.magazineDescription = cursor.getString(cursor.getColumnIndex(MAGAZINE_DESCRIPTION));
                article.magazineName = cursor.getString(cursor.getColumnIndex(MAGAZINE_NAME));
                article.magazineOrder = cursor.getInt(cursor.getColumnIndex(MAGAZINE_ORDER));
                article.magazineThumb = cursor.getString(cursor.getColumnIndex(MAGAZINE_THUMB));
                article.publishedAt = cursor.getString(cursor.getColumnIndex(PUBLISHED_AT));
                article.read = cursor.getInt(cursor.getColumnIndex(READ));
                article.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
                article.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
                article.title = cursor.getString(cursor.getColumnIndex(TITLE));
                article.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
                article.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                article.url = cursor.getString(cursor.getColumnIndex(URL));

                exist = false;

                for (int i=0; i<list.size(); i++)
                    if (TextUtils.equals(list.get(i).articleId, article.articleId))
                        exist = true;

                if (!exist)
                    list.add(article);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Combines getFreeArticles and getArticles(int): FREE must be 1 and READ must equal status.
     * Example: status 0 returns the free articles whose READ is 0, sorted by title and
     * de-duplicated by articleId.
     */
    public List<Article> getFreeArticles(int status) {
        List<Article> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The placeholders take their values in order, FREE first and READ second, matching the
        // array passed on the next line.
        String query = "SELECT * FROM " + TABLE_ARTICLE + " WHERE " + FREE + " = ? AND " + READ + " = ? " + " ORDER BY " + TITLE;
        Cursor cursor = db.rawQuery(query, new String[]{String.format(Locale.US, "%d", 1), String.format(Locale.US, "%d", status)});
        boolean exist;

        if (cursor.moveToFirst()) {
            do {
                Article article = new Article();
                article.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                article.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
                article.alternativeTitle = cursor.getString(cursor.getColumnIndex(ALTERNATIVE_TITLE));
                article.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
                article.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                article.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                article.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                article.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                article.free = cursor.getInt(cursor.getColumnIndex(FREE));
                article.header = cursor.getString(cursor.getColumnIndex(HEADER));
                article.magazine = cursor.getInt(cursor.getColumnIndex(MAGAZINE));
                article.magazineDescription = cursor.getString(cursor.getColumnIndex(MAGAZINE_DESCRIPTION));
                article.magazineName = cursor.getString(cursor.getColumnIndex(MAGAZINE_NAME));
                article.magazineOrder = cursor.getInt(cursor.getColumnIndex(MAGAZINE_ORDER));
                article.magazineThumb = cursor.getString(cursor.getColumnIndex(MAGAZINE_THUMB));
                article.publishedAt = cursor.getString(cursor.getColumnIndex(PUBLISHED_AT));
                article.read = cursor.getInt(cursor.getColumnIndex(READ));
                article.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
                article.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
                article.title = cursor.getString(cursor.getColumnIndex(TITLE));
                article.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
                article.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                article.url = cursor.getString(cursor.getColumnIndex(URL));

                exist = false;

                for (int i=0; i<list.size(); i++)
                    if (TextUtils.equals(list.get(i).articleId, article.articleId))
                        exist = true;

                if (!exist)
                    list.add(article);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns articles whose MAGAZINE equals the given number, sorted by TITLE rather than
     * MAGAZINE_ORDER, one per articleId. The list is empty when no row carries that number.
     */
    public List<Article> getMagazineArticles(int magazine) {
        List<Article> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_ARTICLE + " WHERE " + MAGAZINE + " = ? " + " ORDER BY " + TITLE;
        Cursor cursor = db.rawQuery(query, new String[]{String.format(Locale.US, "%d", magazine)});
        boolean exist;

        if (cursor.moveToFirst()) {
            do {
                Article article = new Article();
                article.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                article.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
                article.alternativeTitle = cursor.getString(cursor.getColumnIndex(ALTERNATIVE_TITLE));
                article.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
                article.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                article.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                article.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                article.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                article.free = cursor.getInt(cursor.getColumnIndex(FREE));
                article.header = cursor.getString(cursor.getColumnIndex(HEADER));
                article.magazine = cursor.getInt(cursor.getColumnIndex(MAGAZINE));
                article.magazineDescription = cursor.getString(cursor.getColumnIndex(MAGAZINE_DESCRIPTION));
                article.magazineName = cursor.getString(cursor.getColumnIndex(MAGAZINE_NAME));
                article.magazineOrder = cursor.getInt(cursor.getColumnIndex(MAGAZINE_ORDER));
                article.magazineThumb = cursor.getString(cursor.getColumnIndex(MAGAZINE_THUMB));
                article.publishedAt = cursor.getString(cursor.getColumnIndex(PUBLISHED_AT));
                article.read = cursor.getInt(cursor.getColumnIndex(READ));
                article.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
                article.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
                article.title = cursor.getString(cursor.getColumnIndex(TITLE));
                article.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
                article.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                article.url = cursor.getString(cursor.getColumnIndex(URL));

                exist = false;

                for (int i=0; i<list.size(); i++)
                    if (TextUtils.equals(list.get(i).articleId, article.articleId))
                        exist = true;

                if (!exist)
                    list.add(article);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Narrows getMagazineArticles(int) to rows whose READ also equals status. Both numbers are
     * formatted with Locale.US, like the other article filters.
     */
    public List<Article> getMagazineArticles(int magazine, int status) {
        List<Article> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_ARTICLE + " WHERE " + MAGAZINE + " = ? AND " + READ + " = ? " + " ORDER BY " + TITLE;
        Cursor cursor = db.rawQuery(query, new String[]{String.format(Locale.US, "%d", magazine), String.format(Locale.US, "%d", status)});
        boolean exist;

        if (cursor.moveToFirst()) {
            do {
                Article article = new Article();
                article.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                article.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
                article.alternativeTitle = cursor.getString(cursor.getColumnIndex(ALTERNATIVE_TITLE));
                article.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
                article.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                article.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                article.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                article.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                article.free = cursor.getInt(cursor.getColumnIndex(FREE));
                article.header = cursor.getString(cursor.getColumnIndex(HEADER));
                article.magazine = cursor.getInt(cursor.getColumnIndex(MAGAZINE));
                article.magazineDescription = cursor.getString(cursor.getColumnIndex(MAGAZINE_DESCRIPTION));
                article.magazineName = cursor.getString(cursor.getColumnIndex(MAGAZINE_NAME));
                article.magazineOrder = cursor.getInt(cursor.getColumnIndex(MAGAZINE_ORDER));
                article.magazineThumb = cursor.getString(cursor.getColumnIndex(MAGAZINE_THUMB));
                article.publishedAt = cursor.getString(cursor.getColumnIndex(PUBLISHED_AT));
                article.read = cursor.getInt(cursor.getColumnIndex(READ));
                article.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
                article.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
                article.title = cursor.getString(cursor.getColumnIndex(TITLE));
                article.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
                article.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                article.url = cursor.getString(cursor.getColumnIndex(URL));

                exist = false;

                for (int i=0; i<list.size(); i++)
                    if (TextUtils.equals(list.get(i).articleId, article.articleId))
                        exist = true;

                if (!exist)
                    list.add(article);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Looks up by ARTICLE_ID, not KEY_ID, and returns every matching row without de-duplication or
     * ORDER BY, so repeated addArticle calls for one article all show up here. The list is empty
     * when the id is absent.
     */
    public List<Article> getArticle(String id) {
        List<Article> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // id is bound as text; ARTICLE_ID's INTEGER affinity turns a numeric string such as "42"
        // into 42 before comparing.
        String query = "SELECT * FROM " + TABLE_ARTICLE + " WHERE " + ARTICLE_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{id});

        if (cursor.moveToFirst()) {
            do {
                Article article = new Article();
                article.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                article.articleId = cursor.getString(cursor.getColumnIndex(ARTICLE_ID));
                article.alternativeTitle = cursor.getString(cursor.getColumnIndex(ALTERNATIVE_TITLE));
                article.audio = cursor.getString(cursor.getColumnIndex(AUDIO));
                article.audioDuration = cursor.getString(cursor.getColumnIndex(AUDIO_DURATION));
                article.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                article.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                article.currentUpdatedAt = cursor.getString(cursor.getColumnIndex(CURRENT_UPDATED_AT));
                article.downloaded = cursor.getInt(cursor.getColumnIndex(DOWNLOADED));
                article.free = cursor.getInt(cursor.getColumnIndex(FREE));
                article.header = cursor.getString(cursor.getColumnIndex(HEADER));
                article.magazine = cursor.getInt(cursor.getColumnIndex(MAGAZINE));
                article.magazineDescription = cursor.getString(cursor.getColumnIndex(MAGAZINE_DESCRIPTION));
                article.magazineName = cursor.getString(cursor.getColumnIndex(MAGAZINE_NAME));
                article.magazineOrder = cursor.getInt(cursor.getColumnIndex(MAGAZINE_ORDER));
                article.magazineThumb = cursor.getString(cursor.getColumnIndex(MAGAZINE_THUMB));
                article.publishedAt = cursor.getString(cursor.getColumnIndex(PUBLISHED_AT));
                article.read = cursor.getInt(cursor.getColumnIndex(READ));
                article.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
                article.title = cursor.getString(cursor.getColumnIndex(TITLE));
                article.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
                article.updatedAt = cursor.getString(cursor.getColumnIndex(UPDATED_AT));
                article.url = cursor.getString(cursor.getColumnIndex(URL));

                list.add(article);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }
}

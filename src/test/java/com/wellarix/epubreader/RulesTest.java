/*
 * Tests the app's storage, unpacking and parsing code by checking only its output. Book rows are
 * added through the DatabaseHandler singleton and read back through its list queries. Old BOOK
 * table shapes are upgraded and compared column by column with a fresh onCreate schema. Archives
 * built with ZipOutputStream are unpacked by the FileExtract task, an audio.xml string is parsed
 * with SAX into AudioItems, and time strings are converted both ways; app and waitUntil come from
 * AppTest.
 */
package com.wellarix.epubreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.wellarix.epubreader.business.DownloadError;
import com.wellarix.epubreader.business.FileExtract;
import com.wellarix.epubreader.helper.AudioXmlHelper;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.AudioItem;
import com.wellarix.epubreader.model.Book;
import com.wellarix.epubreader.utils.StringUtils;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

/** The rules the jobs rest on: the book lists, unpacking an archive, audio.xml, and audio times. */
public class RulesTest extends AppTest {

    /**
     * Fills the other constructor arguments with fixed values and derives the bundle id as bookId
     * + 400, so book 111 gets bundle 511 and 101 gets 501, which the getBooks lookups below rely
     * on; downloaded is set on the field after construction.
     */
    private static Book book(String orderId, int bookId, String title, int downloaded) {
        Book book = new Book(orderId, bookId + 400, bookId, title, "", "0:04", "http://x/" + bookId + ".zip", 0,
                "1714000000", "", "1714000000", "1", "1", "1714000000", "1714000000", "");
        book.downloaded = downloaded;
        return book;
    }

    /**
     * Keeps list order and any repeats, so comparing these arrays checks both the sort and that
     * each book appears only once.
     */
    private static int[] ids(List<Book> books) {
        return books.stream().mapToInt(b -> b.bookId).toArray();
    }

    @Test
    public void bookListsKeepFreeOrdersAndDownloadStatusOnePerBookInTitleOrder() {
        DatabaseHandler db = DatabaseHandler.getInstance();
        db.addBook(book("FREE", 111, "Bonjour", 1));
        db.addBook(book("FREE", 111, "Bonjour again", 1));
        db.addBook(book("FREE", 112, "A la gare", 0));
        db.addBook(book("10501", 101, "Au cafe", 1));

        // Both 111 rows collapse into one, "A la gare" sorts before "Bonjour" so 112 comes first,
        // and 101 is left out because its order id is not FREE.
        assertArrayEquals(new int[]{112, 111}, ids(db.getFreeBooks()));
        // With false, both downloaded books are returned in title order, "Au cafe" before
        // "Bonjour"; with true, the next two checks show only FREE books remain.
        assertArrayEquals(new int[]{101, 111}, ids(db.getBooksWithStatus("1", false)));
        assertArrayEquals(new int[]{111}, ids(db.getBooksWithStatus("1", true)));
        assertArrayEquals(new int[]{112}, ids(db.getBooksWithStatus("0", true)));
    }

    @Test
    public void updateRewritesOnlyTheRowReadBefore() {
        DatabaseHandler db = DatabaseHandler.getInstance();
        db.addBook(book("10501", 101, "Au cafe", 0));
        db.addBook(book("FREE", 111, "Bonjour", 0));
        // The row is read back first, so update finds the stored row rather than a freshly built
        // Book.
        Book stored = db.getBooks("101", "501").get(0);
        stored.downloaded = 1;
        stored.updatedAt = "1800000000";

        // The update must report exactly one affected row.
        assertEquals(1, db.update(stored));
        Book read = db.getBookWithId("101").get(0);
        assertEquals(1, read.downloaded);
        assertEquals("1800000000", read.updatedAt);
        // The other book's row must keep its original downloaded value of 0.
        assertEquals(0, db.getBookWithId("111").get(0).downloaded);
    }

    /**
     * The closing parenthesis is left off so each use can append ")" or extra columns before
     * closing the statement.
     */
    private static final String OLD_BOOK_TABLE = "CREATE TABLE BOOK(ID INTEGER PRIMARY KEY, AUDIO_DURATION TEXT,"
            + " BOOK_ID INTEGER, BUNDLE_ID INTEGER, DESCRIPTION TEXT, DOWNLOAD_URL TEXT, DOWNLOADED INTEGER,"
            + " FREE INTEGER, IMAGE TEXT, JSON_DATA TEXT, ORDER_ID TEXT, SIZE TEXT, TITLE TEXT, UPDATED_AT TEXT";

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }

    @Test
    public void upgradeFromEachOlderVersionGivesTheTablesOfANewInstall() {
        DatabaseHandler handler = DatabaseHandler.getInstance();
        // An in-memory database built by onCreate serves as the reference schema for a new
        // install.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        handler.onCreate(fresh);
        // Indexed by version - 4: versions 4 and 5 start from the base table, and version 6 adds
        // the four extra text columns.
        String[] bookTables = {OLD_BOOK_TABLE + ")", OLD_BOOK_TABLE + ")",
                OLD_BOOK_TABLE + ", TEXT_DOWNLOAD_URL TEXT, TEXT_UPDATED_AT TEXT, FILE_SIZE TEXT, TEXT_FILE_SIZE TEXT)"};
        for (int version = 4; version <= 6; version++) {
            SQLiteDatabase old = SQLiteDatabase.create(null);
            old.execSQL(bookTables[version - 4]);
            // Each old shape is upgraded to 8, and its BOOK and ARTICLE columns must then equal
            // the fresh ones, names and order alike.
            handler.onUpgrade(old, version, 8);
            assertEquals(columns(fresh, "BOOK"), columns(old, "BOOK"));
            assertEquals(columns(fresh, "ARTICLE"), columns(old, "ARTICLE"));
        }
    }

    @Test
    public void getBooksReadsTheStoredLaterColumns() {
        DatabaseHandler.getInstance().addBook(book("FREE", 111, "Bonjour", 0));
        Book stored = DatabaseHandler.getInstance().getBooks("111", "511", "FREE").get(0);
        // fileSize and currentUpdatedAtText must come back as the "1" and "1714000000" passed to
        // the constructor.
        assertEquals("1", stored.fileSize);
        assertEquals("1714000000", stored.currentUpdatedAtText);
    }

    @Test
    public void everyBookReaderTakesSeveralRowsOfAnOldTable() {
        DatabaseHandler handler = DatabaseHandler.getInstance();
        SQLiteDatabase db = handler.getWritableDatabase();
        // Five reader paths, each run against its own copy of the old table.
        List<Function<DatabaseHandler, List<Book>>> readers = Arrays.asList(h -> h.getBooks("111", "511", "FREE"),
                h -> h.getBooks("111", "511"), h -> h.getBookWithId("111"), h -> h.getBooksWithStatus("0", true),
                DatabaseHandler::getFreeBooks);
        for (Function<DatabaseHandler, List<Book>> reader : readers) {
            // The table is dropped and recreated for every reader, so each one starts from the old
            // shape with no COVER column and no earlier rows.
            db.execSQL("DROP TABLE BOOK");
            db.execSQL(OLD_BOOK_TABLE + ")");
            for (String title : new String[]{"Bonjour", "Bonjour again"}) {
                db.execSQL("INSERT INTO BOOK (BOOK_ID, BUNDLE_ID, ORDER_ID, TITLE, DOWNLOADED) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{111, 511, "FREE", title, 0});
            }
            // Two rows share book 111 and bundle 511; the reader must return the first inserted
            // row first, and it must not fail on the old shape.
            assertEquals("Bonjour", reader.apply(handler).get(0).title);
            // After a read, the table has a COVER column, so each read path brings the old table
            // up to date.
            assertTrue(columns(db, "BOOK").contains("COVER"));
        }
    }

    /** Runs FileExtract as FileDownloadManager does and returns the last state it reported. */
    private static FileExtract.ExtractState extract(File zip, String location, DownloadError[] error) {
        // One-element arrays let the listener lambda hand back the state and error it last saw.
        FileExtract.ExtractState[] state = new FileExtract.ExtractState[1];
        FileExtract extract = new FileExtract(zip.getPath(), location, 101);
        extract.setFileExtractListener((s, progress, e) -> {
            state[0] = s;
            error[0] = e;
        });
        // Runs on the thread pool and polls until the task reports a final state, either COMPLETE
        // or EXTRACT_FAILED.
        extract.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitUntil(() -> state[0] == FileExtract.ExtractState.COMPLETE || state[0] == FileExtract.ExtractState.EXTRACT_FAILED);
        return state[0];
    }

    @Test
    public void extractUnpacksIntoTheBookFolderAndSkipsMetadataAndEscapingEntries() throws Exception {
        // The archive sits inside the book's own folder, which is also where it is unpacked.
        String location = app.getExternalFilesDir(null) + Constants.kFilePath + "101/";
        new File(location).mkdirs();
        File zip = new File(location, "101.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Mixes a directory entry, a normal file, the audio.xml file, a __MACOSX metadata
            // folder and file, and an entry whose path climbs out with "../".
            for (String[] entry : new String[][]{{"audio/", ""}, {"audio/intro.mp3", "mp3"}, {"audio.xml", "<audiobook/>"},
                    {"__MACOSX/", ""}, {"__MACOSX/._audio.xml", "x"}, {"../evil.txt", "x"}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes());
                out.closeEntry();
            }
        }
        DownloadError[] error = new DownloadError[1];

        assertEquals(FileExtract.ExtractState.COMPLETE, extract(zip, location, error));
        assertEquals(DownloadError.NONE, error[0]);
        assertEquals("mp3", new String(Files.readAllBytes(new File(location, "audio/intro.mp3").toPath())));
        assertEquals("<audiobook/>", new String(Files.readAllBytes(new File(location, "audio.xml").toPath())));
        // Metadata entries are skipped, so no __MACOSX folder is created.
        assertFalse(new File(location, "__MACOSX").exists());
        // The entry that climbs out of the book folder must not be written one level up.
        assertFalse(new File(location, "../evil.txt").exists());
    }

    @Test
    public void extractMakesTheFoldersOfFilesListedWithoutThem() throws Exception {
        String location = app.getExternalFilesDir(null) + Constants.kFilePath + "101/";
        new File(location).mkdirs();
        File zip = new File(location, "101.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // There is no directory entry for audio/, so the extractor must create the parent
            // folder itself; closing the stream ends the entry.
            out.putNextEntry(new ZipEntry("audio/intro.mp3"));
            out.write("mp3".getBytes());
        }
        DownloadError[] error = new DownloadError[1];

        assertEquals(FileExtract.ExtractState.COMPLETE, extract(zip, location, error));
        assertEquals("mp3", new String(Files.readAllBytes(new File(location, "audio/intro.mp3").toPath())));
    }

    @Test
    public void extractOfABrokenArchiveFailsAndDeletesIt() throws Exception {
        String location = app.getExternalFilesDir(null) + Constants.kFilePath + "101/";
        new File(location).mkdirs();
        File zip = new File(location, "101.zip");
        // The bytes start like a zip header but are not a whole archive, so unpacking cannot
        // finish.
        Files.write(zip.toPath(), "PK not a whole archive".getBytes());
        DownloadError[] error = new DownloadError[1];

        assertEquals(FileExtract.ExtractState.EXTRACT_FAILED, extract(zip, location, error));
        // The failure is reported with NO_DISK_SPACE as the error, and the broken archive is
        // deleted.
        assertEquals(DownloadError.NO_DISK_SPACE, error[0]);
        assertFalse(zip.exists());
    }

    @Test
    public void audioXmlGivesSpeedVariantsAndStoryItems() throws Exception {
        // Item 1 has a single audio file, item 2 is a story item with skip and no audio, item 3
        // has normal, slower and street variants, and item 4 has no audio.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><audiobook>"
                + "<audioTypes><normal dir=\"normal\"/><slower dir=\"slower\"/><street dir=\"street\"/></audioTypes>"
                + "<item id=\"1\"><title>Intro</title><audio start=\"00:00\" end=\"00:02\">intro.mp3</audio></item>"
                + "<item id=\"2\" story=\"true\" skip=\"true\"><title>Story</title><audio></audio></item>"
                + "<item id=\"3\" story=\"true\"><title>Part 1</title><audio>"
                + "<normal start=\"00:01\" end=\"00:02\">story.mp3</normal><slower start=\"00:02\" end=\"00:04\">story.mp3</slower>"
                + "<street start=\"01:00:01\" end=\"01:00:02\">street.mp3</street></audio></item>"
                + "<item id=\"4\"><title>Notes</title><audio></audio></item></audiobook>";
        // as EpubReaderActivity.loadAudioXml parses it
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Parsed with the same namespace-aware settings as the activity, so the handler sees the
        // same element names.
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        AudioXmlHelper helper = new AudioXmlHelper();
        reader.setContentHandler(helper);
        reader.parse(new InputSource(new StringReader(xml)));

        assertEquals("slower", helper.audioType.getSlower());
        assertEquals("street", helper.audioType.getStreet());
        // The unfiltered list holds all four items; the story list holds items 2 and 3, so skip
        // does not remove item 2.
        assertEquals(4, helper.getItemsList(false).size());
        List<AudioItem> story = helper.getItemsList(true);
        assertArrayEquals(new int[]{2, 3}, story.stream().mapToInt(i -> i.id).toArray());

        AudioItem intro = helper.getItemsList(false).get(0);
        assertEquals("intro.mp3", intro.audioName);
        // An end of "00:02" is read as minutes and seconds, giving 2000 ms.
        assertEquals(2000, intro.endTimeInt);
        assertFalse(intro.speedEnabled);
        // An empty audio element leaves hasAudio false.
        assertFalse(helper.getItemsList(false).get(3).hasAudio);

        AudioItem part = story.get(1);
        assertTrue(part.speedEnabled && part.hasAudio);
        assertEquals("story.mp3", part.normalAudioName);
        assertEquals("street.mp3", part.streetAudioName);
        // Normal times 00:01 to 00:02 give 1000 to 2000 ms, and slower times 00:02 to 00:04 give
        // 2000 to 4000 ms.
        assertEquals(1000, part.startTimeInt);
        assertEquals(2000, part.endTimeInt);
        assertEquals(2000, part.slowStartTimeInt);
        assertEquals(4000, part.slowEndTimeInt);
        // Three fields are read as hours, minutes and seconds: "01:00:01" is 3600 + 1 seconds,
        // which gives 3601000 ms.
        assertEquals(3601000, part.streetStartTimeInt);
        assertEquals(3602000, part.streetEndTimeInt);
    }

    @Test
    public void timesFormatAndParse() {
        assertEquals("0:00", StringUtils.getTimeString(0));
        // 65999 ms is truncated to 65 whole seconds, giving 1:05 rather than rounding up to 1:06.
        assertEquals("1:05", StringUtils.getTimeString(65999));
        // 3725000 ms is 1 h 2 min 5 s; once there are hours, minutes and seconds are padded to two
        // digits.
        assertEquals("1:02:05", StringUtils.getTimeString(3725000));

        // The reverse direction: "01:05" gives 65 s, which is 65000 ms.
        assertEquals(65000, StringUtils.timeFromString("01:05"));
        assertEquals(3725000, StringUtils.timeFromString("01:02:05"));
        // Empty and null input both give 0 rather than failing.
        assertEquals(0, StringUtils.timeFromString(""));
        assertEquals(0, StringUtils.timeFromString(null));
    }
}

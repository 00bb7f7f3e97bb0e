/*
 * Each test builds a ServiceManager with a listener that counts its answers, drives a sign-in or a
 * refresh against the server, and waits on that count before checking what DatabaseHandler stored.
 * The fields belong to the test instance, so the count starts at zero in each test. Book and
 * article ids are compared sorted, so the order the database returns them in does not matter.
 */
package com.wellarix.epubreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellarix.epubreader.business.ServiceManager;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.model.Book;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Set;

/** ServiceManager against the stand-in server, as LoginView and AudiobookFragment join it. */
public class ServerTest extends AppTest {
    private ServiceManager manager;
    private int answers;
    private boolean loggedIn;
    private String error;

    /**
     * onLoaded, onLoginError and onNoResult each count as one answer, while onLogin only sets
     * loggedIn, so a sign-in is awaited through its answer and not through onLogin.
     */
    private void listen() {
        manager = new ServiceManager(app);
        manager.setServiceManagerListener(new ServiceManager.ServiceManagerListener() {
            public void onLoaded(Set<String> userBooks, Set<String> userMagazines) {
                answers++;
            }

            public void onLoginError(String text) {
                error = text;
                answers++;
            }

            public void onNoResult() {
                answers++;
            }

            public void onLogin() {
                loggedIn = true;
            }
        });
    }

    /**
     * Waits for the first answer only, so a test that refreshes after signing in must then wait
     * for answers == 2.
     */
    private void signIn(String password) {
        listen();
        manager.doSingIn("reader@example.com", password);
        waitUntil(() -> answers == 1);
    }

    private static int[] storedBooks() {
        return DatabaseHandler.getInstance().getBooksWithStatus("0", false).stream().mapToInt(b -> b.bookId).sorted().toArray();
    }

    private static String[] storedArticles() {
        return DatabaseHandler.getInstance().getArticles().stream().map(a -> a.articleId).sorted().toArray(String[]::new);
    }

    @Test
    public void signInStoresTheUserHisBooksAndTheArticles() {
        signIn("secret");

        assertTrue(loggedIn);
        assertNull(error);
        assertEquals(7, manager.userId());
        assertEquals("reader@example.com", manager.userEmail());
        assertArrayEquals(new int[]{101, 111, 112}, storedBooks());
        assertArrayEquals(new String[]{"301", "302", "303"}, storedArticles());
    }

    @Test
    public void wrongPasswordReachesOnLoginError() {
        signIn("wrong");

        assertEquals(app.getString(R.string.sign_in_wrong_credentials), error);
        assertFalse(loggedIn);
        assertEquals(-1, manager.userId());
        assertEquals(0, storedBooks().length);
    }

    @Test
    public void guestRefreshStoresOnlyFreeBooksAndArticles() {
        listen();
        // Without a sign-in the refresh stores less than the signed-in test does: book 101 and
        // article 302 are missing.
        manager.refreshBooks(false);
        waitUntil(() -> answers == 1);

        assertFalse(loggedIn);
        assertArrayEquals(new int[]{111, 112}, storedBooks());
        assertArrayEquals(new String[]{"301", "303"}, storedArticles());
    }

    @Test
    public void refundedOrderRemovesTheLocalBookAndItsFolder() throws Exception {
        signIn("secret");
        // the book as a download leaves it
        File folder = new File(app.getExternalFilesDir(null) + Constants.kFilePath + "101/audio");
        assertTrue(folder.mkdirs() && new File(folder, "intro.mp3").createNewFile());
        Book book = DatabaseHandler.getInstance().getBookWithId("101").get(0);
        book.downloaded = 1;
        DatabaseHandler.getInstance().update(book);

        // Refunds the user's order for book 101 on the server before the second refresh.
        server.setOrderStatus("reader@example.com", 101, "refunded");
        manager.refreshBooks(false);
        waitUntil(() -> answers == 2);

        List<Book> left = DatabaseHandler.getInstance().getBookWithId("101");
        assertTrue(left.isEmpty());
        // The parent of audio is the book's own folder 101, so the whole book folder is gone and
        // not just the audio, while book 111 stays stored.
        assertFalse(folder.getParentFile().exists());
        assertEquals(1, DatabaseHandler.getInstance().getBookWithId("111").size());
    }
}

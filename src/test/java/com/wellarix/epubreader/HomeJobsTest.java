/*
 * Robolectric tests drive the home screen: the guest start, the sign-in overlay and its errors,
 * the forgot-password and privacy-policy pages, the triple-tap dialog that changes the backend
 * root URL, and the start path for a stored user. The static helpers are shared with
 * LibraryJobsTest, which uses them to reach the library. Each helper idles the main looper for a
 * set time so that animations and posted work finish before views are checked. The app and the
 * tests share state through the "Preferences" shared preferences and the DatabaseHandler
 * singleton, and the assertions read both.
 */
package com.wellarix.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.ui.LoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

/** Jobs 2 to 6: the home screen's sign-in overlay, its pages and the root-URL dialog. */
public class HomeJobsTest extends AppTest {
    HomeActivity home;

    /**
     * Advances the paused main looper's clock by the given time and runs every task due by then,
     * so delayed posts such as animation ends fire without real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the same preferences file, by name and with mode 0 (private), that the assertions read
     * the user's email, password, id and book ids from.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0);
    }

    /** Starts the home screen as a guest and waits for its free-book refresh. */
    static HomeActivity startHome() {
        // setup() takes the activity through creation and resume, which starts the guest refresh.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The refresh completes asynchronously, so the test polls until the database holds exactly
        // the two free books the backend gives guests.
        waitUntil(() -> DatabaseHandler.getInstance().getFreeBooks().size() == 2);
        return home;
    }

    /** Taps the tag "2" button and lets the buttons slide away so the sign-in overlay shows. */
    static LoginView openSignIn(HomeActivity home) {
        // Looking the tag up from the decor view finds the button anywhere in the window's
        // hierarchy.
        home.getWindow().getDecorView().findViewWithTag("2").performClick();
        // The 300 ms lets the buttons' slide-away finish; with a shorter wait the overlay may
        // still be hidden and the assertion below fails.
        idle(300);
        LoginView login = home.findViewById(R.id.loginView);
        assertEquals(View.VISIBLE, login.getVisibility());
        return login;
    }

    /**
     * Filling only one field still counts as an incomplete form; the empty-form case is checked in
     * signInErrorsShowTheirMessages.
     */
    static void signIn(LoginView login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.signInButton.performClick();
    }

    static String message(Dialog dialog) {
        // Works on any dialog whose message sits in the android.R.id.message view; a dialog
        // without that view makes findViewById return null and this throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Signs in through the overlay as the sample user; returns the intent of the library it opens. */
    static Intent signIn(HomeActivity home) {
        // Uses the credentials the backend accepts in these tests, so the response carries user id
        // 7.
        signIn(openSignIn(home), "reader@example.com", "secret");
        // A stored userId of 7 marks the sign-in response as handled. The 600 ms then covers the
        // delay before the library starts. getNextStartedActivity returns null if nothing has
        // started yet.
        waitUntil(() -> prefs().getInt("userId", -1) == 7);
        idle(600);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void signInStoresUserAndOpensLibrary() {
        Intent next = signIn(startHome());
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reader@example.com", prefs().getString("email", ""));
        assertEquals("secret", prefs().getString("password", ""));
        // The null default means a missing key makes contains throw, which fails the test instead
        // of passing silently.
        assertTrue(prefs().getStringSet("userBookIds", null).contains("101"));
        assertEquals(1, DatabaseHandler.getInstance().getBookWithId("101").size());
        assertFalse(DatabaseHandler.getInstance().getArticles().isEmpty());
    }

    @Test
    public void signInErrorsShowTheirMessages() {
        home = startHome();
        LoginView login = openSignIn(home);
        // The check follows the click with no wait, so the empty-form dialog must be shown
        // synchronously by the click itself.
        login.signInButton.performClick();
        assertEquals(app.getString(R.string.sign_in_empty_form), message(ShadowDialog.getLatestDialog()));

        signIn(login, "reader@example.com", "wrong");
        // The button comes back enabled only once the failed request is handled; the extra 600 ms
        // lets the error dialog appear.
        waitUntil(() -> login.signInButton.isEnabled());
        idle(600);
        assertEquals(app.getString(R.string.sign_in_wrong_credentials), message(ShadowDialog.getLatestDialog()));
        // A value of -1 equals the default, so it shows that no user id was stored for a wrong
        // password.
        assertEquals(-1, prefs().getInt("userId", -1));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsResetPage() {
        home = startHome();
        LoginView login = openSignIn(home);
        login.findViewById(R.id.forget_pass_button).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_pass_web_view_holder).getVisibility());
        WebView page = login.findViewById(R.id.forgot_pass_web_view);
        assertEquals(Constants.kForgotPassUrl, shadowOf(page).getLastLoadedUrl());
        assertTrue(Constants.kForgotPassUrl.contains("/app-password-reset"));
        // The reset page must never load http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void privacyPolicyOpensAndCloses() {
        home = startHome();
        // The tag "3" button opens the privacy-policy holder straight away, with no idle needed
        // before the check.
        home.getWindow().getDecorView().findViewWithTag("3").performClick();
        View holder = home.findViewById(R.id.privacy_policy_web_view_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(Constants.kPrivacyPolicyUrl, shadowOf((WebView) home.findViewById(R.id.privacy_policy_web_view)).getLastLoadedUrl());

        home.getWindow().getDecorView().findViewWithTag("PrivacyPolicyCloseButton").performClick();
        // The holder hides only after its close animation, so the looper is idled first.
        idle(300);
        assertEquals(View.GONE, holder.getVisibility());
    }

    @Test
    public void tripleTapSavesRootUrlForNextCalls() throws Exception {
        home = startHome();
        // Port 0 binds any free port, so this second server runs beside AppTest's server.
        BackendServer other = BackendServer.start(0);
        try {
            // the other server no longer gives guests book 112
            other.setOrderStatus("*", 112, "refunded");
            View rootUrl = home.findViewById(R.id.root_url);
            // The three down/up pairs share one timestamp, so they arrive as three quick taps, and
            // the dialog is expected to be open after the third.
            for (int i = 0; i < 3; i++) {
                long now = SystemClock.uptimeMillis();
                rootUrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                rootUrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            EditText input = findEditText(dialog.getWindow().getDecorView());
            // The field is prefilled with the current root URL, which is AppTest's server.
            assertEquals(server.url(), input.getText().toString());
            input.setText(other.url());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the tasks already due, so any work posted by the button finishes before the
            // preference is read.
            idle(0);
            assertEquals(other.url(), prefs().getString("rootUrl", ""));

            // the next start's guest refresh goes to the other server
            Robolectric.buildActivity(HomeActivity.class).setup();
            // The free-book count drops from 2 to 1 only if this second activity's refresh reached
            // the other server, where book 112 is refunded for every user.
            waitUntil(() -> DatabaseHandler.getInstance().getFreeBooks().size() == 1);
        } finally {
            other.stop();
        }
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null if there is
     * none; the dialog's input is found by its type.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void returningUserGoesToLibrary() {
        // commit writes synchronously, so the activity built next sees all three values at
        // creation.
        prefs().edit().putInt("userId", 7).putString("email", "reader@example.com").putString("password", "secret").commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This test does not wait for the free books; a stored user with an email makes the home
        // screen start the library at once.
        assertEquals(LibraryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userIdWithoutEmailAsksToSignIn() {
        // Only the user id is stored, with no email or password.
        prefs().edit().putInt("userId", 7).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sign_in_required), message(dialog));
        // The dialog's positive button leads to the sign-in overlay, which shows after its 300 ms
        // slide.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.loginView).getVisibility());
    }
}

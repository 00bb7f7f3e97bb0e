/*
 * Launches HomeActivity and checks the version label, the density label and the free books it
 * stores.
 */
package com.wellarix.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.wellarix.epubreader.helper.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class StartTest extends AppTest {
    @Test
    public void homeShowsVersionAndStoresFreeBooks() {
        // setup() runs create, start and resume and makes the activity visible, so its views are
        // ready to read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Version 2.0.2", ((TextView) home.findViewById(R.id.version)).getText().toString());
        // The free books reach the database from the network on another thread, so waitUntil runs
        // the main looper until some arrive, and the count is then checked as exactly two.
        waitUntil(() -> !DatabaseHandler.getInstance().getFreeBooks().isEmpty());
        assertTrue(DatabaseHandler.getInstance().getFreeBooks().size() == 2);
    }

    // A density folder's flags beat the default ones, so each must give all five: only its own label shows.
    @Test
    @Config(qualifiers = "xxhdpi")
    public void homeShowsOnlyTheScreensDensityLabel() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int id : new int[]{R.id.mdpi, R.id.hdpi, R.id.xhdpi, R.id.xxhdpi, R.id.xxxhdpi}) {
            assertEquals(id == R.id.xxhdpi ? View.VISIBLE : View.GONE, home.findViewById(id).getVisibility());
        }
    }
}

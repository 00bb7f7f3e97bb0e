package com.wellarix.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.wellarix.epubreader.helper.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void homeShowsVersionAndStoresFreeBooks() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Version 2.0.2", ((TextView) home.findViewById(R.id.version)).getText().toString());
        waitUntil(() -> !DatabaseHandler.getInstance().getFreeBooks().isEmpty());
        assertTrue(DatabaseHandler.getInstance().getFreeBooks().size() == 2);
    }
}

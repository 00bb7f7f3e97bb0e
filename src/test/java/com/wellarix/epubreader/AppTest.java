package com.wellarix.epubreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.wellarix.epubreader.business.FileDownloadManager;
import com.wellarix.epubreader.business.MagazineDownloader;
import com.wellarix.epubreader.helper.DatabaseHandler;
import com.wellarix.epubreader.service.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the host does for every test: the stand-in server runs, the app's root-URL setting points at it (as the
 * triple-tap dialog stores it), Picasso's provider is created, and binding MediaPlayerService hands back its binder.
 * The app's singletons are cleared, since Robolectric gives each test a new Application in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseHandler.class, FileDownloadManager.class, MagazineDownloader.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        DatabaseHandler.getInstance(app);
        server = BackendServer.start(0);
        app.getSharedPreferences("Preferences", 0).edit().putString("rootUrl", server.url()).commit();
        Constants.kBaseUrl = server.url();
        Robolectric.setupContentProvider(PicassoProvider.class);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

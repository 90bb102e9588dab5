package com.privivel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privivel.utils.Constants;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part for the tests: a fresh stub server per test with the app's
 * server setting pointed at it, Picasso's provider started, and Retrofit's callbacks delivered on
 * the main looper as on Android.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startHost() throws Exception {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.privivel.com.squareup.picasso");
        server = StubServer.start(0);
        Constants.WebServicePath = server.baseUrl();
    }

    @After
    public void stopHost() {
        server.stop();
        Constants.favouriteChanges.clear(); // the app's favourite changes outlive an activity, not a test
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

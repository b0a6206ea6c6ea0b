package com.privatix.sophy.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privatix.sophy.app.loader.PatientApi;
import com.privatix.sophy.app.loader.RestApi;
import com.privatix.sophy.app.model.Patient;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.backend.StubServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests. Robolectric keeps the app's static singletons between tests, so they
 * are dropped after each test and the next test's SophyApp.onCreate builds them afresh.
 * Seed patients of the stand-in back end: anna@example.com / anna1234 (two programs),
 * ben@example.com / ben12345 (none), clara@example.com / clara123 (one ended program).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private StubServer server;

    /**
     * Starts a fresh stand-in back end from its seed and points RestApi at it.
     */
    protected StubServer startBackend() {
        server = StubServer.start(0);
        System.setProperty("sophy.base_url", server.url());
        return server;
    }

    /**
     * Signs in through the app's own PatientApi against a fresh stand-in back end.
     */
    protected Patient signIn(String email, String password) throws Exception {
        startBackend();
        PatientApi.login(email, password);
        waitFor(() -> AppManager.getPatient() != null);
        return AppManager.getPatient();
    }

    /**
     * Runs the main looper until the condition holds: Retrofit answers on the main thread.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void resetStatics() {
        if (server != null) {
            server.stop();
        }
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RestApi.class, "restAdapter", null);
        // Screens a test left started stay registered on the one bus: drop them.
        ((Map<?, ?>) ReflectionHelpers.getField(BusProvider.getInstance(), "handlersByType")).clear();
    }
}

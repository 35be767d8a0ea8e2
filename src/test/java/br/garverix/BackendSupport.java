package br.garverix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import com.google.firebase.provider.FirebaseInitProvider;

import stub.backend.BackendServer;

/** Starts the backend stand-in on a free loopback port and points the app at it (ServerConfig's setting). */
public abstract class BackendSupport {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        // Static and started once per JVM, then shared by all test classes. Port 0 lets the OS
        // pick a free port.
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        // Set for every test class, before any screen reads the base address.
        System.setProperty("garverix.baseUrl", backend.baseUrl());
    }

    /** Also what the host does at the process start: the manifest's FirebaseInitProvider runs. */
    @Before
    public void resetBackend() {
        // Every test starts from a fresh backend state.
        backend.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** A task still at the backend would post its result into the next test: it ends in this one. */
    @After
    public void finishTasks() {
        // Waits until no task is running or queued, then drains the main looper so their
        // onPostExecute runs within this test.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: AsyncTask and Rx results arrive there. Counts
     * rounds, not time: Robolectric's clock stands still but for the 20 ms each round moves it.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // Each round idles 20 ms of looper time and sleeps 20 ms of real time so worker threads
        // can progress. 3000 rounds is about 60 s before failing.
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (round > 3000) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

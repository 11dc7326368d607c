package welverex.games.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The server stand-in of stubs/server, started once on a free port, and what the app shows from it. */
class StandIn {

    /**
     * The same path is given to ApiServer, which makes the key there, and is used as the app's
     * trust store.
     */
    static final String KEY_STORE = "target/standin.p12";
    static int port;
    /** What the stand-in printed: its SMS outbox among it. */
    static final List<String> output = new CopyOnWriteArrayList<>();

    static void start() throws IOException {
        if (port == 0) {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/ApiServer.java", "0", "stubs/server/notifications.tsv", KEY_STORE).redirectErrorStream(true).start();
            // The server process is killed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // The first printed line names the port; stripping every non-digit leaves only the
            // number.
            port = Integer.parseInt(out.readLine().replaceAll("\\D", ""));
            // The rest of the output is collected on its own thread, so SMS lines can be awaited
            // while the test runs.
            new Thread(() -> out.lines().forEach(output::add)).start();
        }
        proxyTo(port);
    }

    /** The app's https calls go through the stand-in's proxy, and trust the key that it made. */
    static void proxyTo(int proxyPort) {
        // These properties hold for the whole JVM, not for one test.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    /** Runs the main looper, where the answers arrive, until done holds or 10 s pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Runs what the network threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test once the 10 s are used up.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app as the launcher does, and waits for both lists' answers. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Built from the launcher intent, so the manifest's launcher entry is the one started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        waitFor(StandIn::dialogsDismissed);
        return controller;
    }

    /** Each row's texts, as the list's adapter binds them. */
    static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int id : ids) {
                // Each text ends in |, so an empty text still keeps its place.
                texts.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    /** Both lists' progress dialogs were shown and are gone. */
    static boolean dialogsDismissed() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly two dialogs, one for each list; a rotation adds two more.
        return shown.size() == 2 && !shown.get(0).isShowing() && !shown.get(1).isShowing();
    }
}

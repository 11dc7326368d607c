package welverex.games.online;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app from its launcher against a running server stand-in and prints what
 * it shows. mvn test -Dtest=RunApp -Dstandin.port=8080
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Only points the app at a server already listening on standin.port. Unlike StandIn.start,
        // it starts none.
        StandIn.proxyTo(Integer.getInteger("standin.port", 8080));
        MainActivity activity = StandIn.launch().get();

        System.out.println("Notifications: " + StandIn.rows(activity.findViewById(R.id.lvNotifResult),
                R.id.tvLNDate, R.id.tvLNMsg1, R.id.tvLNMsg2));
        System.out.println("Promotions: " + StandIn.rows(activity.findViewById(R.id.lvNotifcations),
                R.id.tvNTitle, R.id.tvNText, R.id.tvNText2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // RegisterActivity is started when no user is saved.
        System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }
}

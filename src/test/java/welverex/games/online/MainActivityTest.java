/*
 * Runs MainActivity under Robolectric against the HTTPS server that StandIn starts and proxies to.
 * launch can first save a US user, then starts the app through the launcher intent and waits until
 * both progress dialogs are dismissed. Each test then reads the bound rows, clicks links, or
 * checks the next started intent.
 */
package welverex.games.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * launch sets these fields, and it is called again after recreate so that they point at the
     * new activity's views.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ListView notifications, promotions;

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void leave() {
        controller.destroy();
    }

    /** Starts the app for a user saved in US, or as on its first run. */
    void launch(boolean savedUser) throws InterruptedException {
        if (savedUser) {
            // commit writes synchronously, so the flag exists before onCreate checks it, and
            // country "US" selects the rows that the server returns.
            RuntimeEnvironment.getApplication().getSharedPreferences("LOTRNTER_PREF", Context.MODE_PRIVATE).edit()
                    .putInt("flag", 1).putInt("uid", 7).putString("country", "US").commit();
        }
        launch(StandIn.launch());
    }

    void launch(ActivityController<MainActivity> started) {
        controller = started;
        activity = controller.get();
        // lvNotifResult holds the notifications and lvNotifcations the promotions, as the ids
        // stand.
        notifications = activity.findViewById(R.id.lvNotifResult);
        promotions = activity.findViewById(R.id.lvNotifcations);
    }

    @Test
    public void listsShowTheServerRowsForTheSavedCountry() throws Exception {
        launch(true);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Notifications", pager.getAdapter().getPageTitle(0));
        assertEquals("Promotions", pager.getAdapter().getPageTitle(1));
        // the Florida row lacks msg2 and is skipped
        assertEquals(Arrays.asList("2026-12-12|Jackpot $120 million|Results at 10:59 pm|",
                "2026-12-11|Jackpot $85 million|Play online|", "2026-12-09|Jackpot R$30 million|Play from abroad|"),
                StandIn.rows(notifications, R.id.tvLNDate, R.id.tvLNMsg1, R.id.tvLNMsg2));
        assertEquals(Arrays.asList("Welcome bonus|Two free lines|Claim it|",
                "Weekend offer|Half price lines|See the offer|", "Syndicates|Play in a group|Join one|"),
                StandIn.rows(promotions, R.id.tvNTitle, R.id.tvNText, R.id.tvNText2));
        // Because the flag was saved, nothing starts, not even RegisterActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aClickOnMsg2OpensTheLinkByBannerCode() throws Exception {
        launch(true);

        // The rows of each list cover all three ways a link opens: a browser VIEW intent,
        // WebViewActivity, and PromoWebActivity.
        assertEquals(Arrays.asList("android.intent.action.VIEW http://lotto.example/powerball",
                "welverex.games.online.WebViewActivity http://lotto.example/mega",
                "welverex.games.online.PromoWebActivity http://lotto.example/sena"), clicks(notifications, R.id.tvLNMsg2));
        assertEquals(Arrays.asList("welverex.games.online.WebViewActivity http://lotto.example/bonus",
                "welverex.games.online.PromoWebActivity http://lotto.example/weekend",
                "android.intent.action.VIEW http://lotto.example/group"), clicks(promotions, R.id.tvNText2));
    }

    List<String> clicks(ListView list, int msg2) {
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            list.getAdapter().getView(i, null, list).findViewById(msg2).performClick();
            // getNextStartedActivity consumes the intent, so each click's intent is read exactly
            // once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            opened.add(next.getComponent() == null ? next.getAction() + " " + next.getDataString()
                    : next.getComponent().getClassName() + " " + next.getStringExtra("url"));
        }
        return opened;
    }

    @Test
    public void aRotationShowsTheProgressAndRowsOnTheNewScreen() throws Exception {
        launch(true);
        // recreate destroys the activity and builds a new one, as a rotation does.
        controller.recreate();
        launch(controller);

        // The shown list keeps every dialog from this test, so indices 0 and 1 belong to the first
        // screen and 2 and 3 to the recreated one.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        StandIn.waitFor(() -> shown.size() == 4 && !shown.get(2).isShowing() && !shown.get(3).isShowing());
        for (Dialog progress : shown.subList(2, 4)) {
            // Each progress dialog's context wraps the new activity rather than the destroyed one.
            assertSame(activity, ((ContextWrapper) progress.getContext()).getBaseContext());
        }
        assertEquals(3, promotions.getCount());
    }

    @Test
    public void aServerErrorDismissesTheDialogAndLeavesTheListsEmpty() throws Exception {
        // The port is bound and then closed on leaving the block, so the proxy settings point
        // where nothing listens and both requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            StandIn.proxyTo(closed.getLocalPort());
        }
        launch(true);

        assertEquals(0, notifications.getCount());
        assertEquals(0, promotions.getCount());
    }

    @Test
    public void firstRunOpensThePhoneVerification() throws Exception {
        // Robolectric gives each test empty preferences, so without a saved user the activity
        // finds no flag.
        launch(false);

        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

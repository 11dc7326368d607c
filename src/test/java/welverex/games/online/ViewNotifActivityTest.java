/*
 * Covers the two ways ViewNotifActivity receives a notification. With separate string extras, it
 * shows them, underlines the link, clears the badge, and opens the link in a browser on click.
 * With a serialized NotifBean, its banner code forwards it to a web screen, and that screen loads
 * the link.
 */
package welverex.games.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uv.app.config.AppConfig;
import uv.app.config.NotifBean;

@RunWith(RobolectricTestRunner.class)
public class ViewNotifActivityTest {

    @Test
    public void separateExtrasShowTheNotificationAndClearTheBadge() {
        // Starting at 3 makes the reset to 0 visible.
        AppConfig.badge_count = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNotifActivity.class)
                .putExtra("title", "Powerball").putExtra("msg1", "Jackpot").putExtra("msg2", "Tonight")
                .putExtra("banner", "0").putExtra("link", "http://lotto.example/pb");
        ViewNotifActivity activity = Robolectric.buildActivity(ViewNotifActivity.class, intent).setup().get();

        assertEquals("Powerball", ((TextView) activity.findViewById(R.id.tvViewTitle)).getText().toString());
        assertEquals("Jackpot", ((TextView) activity.findViewById(R.id.tvViewMsg1)).getText().toString());
        assertEquals("Tonight", ((TextView) activity.findViewById(R.id.tvViewMsg2)).getText().toString());
        TextView link = activity.findViewById(R.id.tvViewLink);
        assertEquals("http://lotto.example/pb", link.getText().toString());
        // Exactly one UnderlineSpan covers the link text.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), UnderlineSpan.class).length);

        assertEquals(0, AppConfig.badge_count);
        // The first broadcast comes from BadgeUtils.clearBadge, whose class name is taken from the
        // launch intent's component, so MainActivity has to be the launcher.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // The click opens the link as ACTION_VIEW data and finishes the screen.
        link.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://lotto.example/pb", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerBeansForwardToTheirWebScreen() {
        assertForwards("1", WebViewActivity.class);
        assertForwards("2", PromoWebActivity.class);
    }

    private void assertForwards(String banner, Class<? extends WebViewActivity> screen) {
        NotifBean bean = new NotifBean();
        bean.setIsBan(banner);
        bean.setLink("http://lotto.example/" + banner);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNotifActivity.class).putExtra("bean", bean);
        ViewNotifActivity activity = Robolectric.buildActivity(ViewNotifActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), forward.getComponent().getClassName());

        // Starting the forwarded intent runs WebViewActivity.onCreate for real, so the "url" extra
        // is read as the app reads it.
        WebViewActivity web = Robolectric.buildActivity(screen, forward).setup().get();
        // setContentView(webView) makes the WebView the only child of android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://lotto.example/" + banner, shadowOf(webView).getLastLoadedUrl());
    }
}

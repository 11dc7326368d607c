package welverex.games.online;

/** The web screen that promotions (banner code "2") open. */
public class PromoWebActivity extends WebViewActivity {
}

package uv.app.config;

/** Named by NotificListFrag's dbHelper field; nothing uses it yet. */
public class DBHelper {
}

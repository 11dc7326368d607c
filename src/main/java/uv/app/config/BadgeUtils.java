package uv.app.config;

import android.content.Context;
import android.content.Intent;

/** The count that the launcher shows on the app's icon. */
public class BadgeUtils {

    /** Tells the launcher, through its badge broadcast, that the app's count is 0. */
    public static void clearBadge(Context context) {
        // The package needs a launcher activity, because its class name is sent; without one the
        // lookup gives null.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}

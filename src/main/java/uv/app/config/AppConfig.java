/*
 * Keeps the session in static fields that every screen shares, one copy for the whole process,
 * together with the key names used to save and post those values. It also has a blocking helper
 * that posts a form to a URL and returns the reply body. ViewNotifActivityTest expects badge_count
 * to be back at 0 after a view, and RegisterActivityTest reads CODE after the flow fills it.
 */
package uv.app.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user, the app's settings and the names under which they are saved and posted.
 */
public class AppConfig {

    /**
     * These keep their starting values until the app sets them: UID is -1, COUNTRY is "US", the
     * strings are empty, and the flags and the badge count are 0.
     */
    public static int UID = -1;
    public static String COUNTRY = "US";
    public static String APPNAME = "Lottoland";
    public static String FNAME = "";
    public static String LNAME = "";
    public static String EMAIL = "";
    public static String RECEIVER_NUM = "";
    public static String CODE = "";
    public static int VERIFIED = 0;
    public static int REAL_FLAG = 0;
    public static int badge_count = 0;

    public static ArrayList<NotifBean> arrNotifications = new ArrayList<>();

    /**
     * ApiServer reads the SMS fields under these same names (receiver, code, phone), and the tests
     * save "country" and "verified" in preferences.
     */
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_APPNAME = "appname";
    public static final String KEY_FNAME = "fname";
    public static final String KEY_LNAME = "lname";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_CODE = "code";
    public static final String KEY_VERIFIED = "verified";
    public static final String KEY_RECEIVER = "receiver";

    /** Posts the params form-encoded to the url and returns the answer's body. */
    public static String performPostCall(String requestURL, HashMap<String, String> postDataParams) throws IOException {

        // Each key and value is URL-encoded in UTF-8 and joined by '&' in HashMap order, e.g.
        // receiver=447911123456&code=, and spaces become '+'.
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        conn.setRequestMethod("POST");
        // This must come before getOutputStream, which opens the connection and sends the headers.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream os = conn.getOutputStream();
        os.write(data.toString().getBytes("UTF-8"));
        os.close();

        StringBuilder response = new StringBuilder();
        // An HTTP error status makes getInputStream throw IOException, and readLine drops line
        // breaks, so a multi-line body comes back joined.
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        String line;
        while ((line = br.readLine()) != null) {
            response.append(line);
        }
        br.close();

        return response.toString();
    }
}

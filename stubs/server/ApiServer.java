// Stand-in for the app's server (https://api.example/apiservice/), which can't be had here. It
// serves the two notification lists from a tab-separated file (kind, country, title, msg1, msg2,
// link, date, lottername, banner) and the SMS code round trip; its SMS gateway stand-in prints
// each SMS to this program's output. The app reaches it through the proxy on PORT, which tunnels
// each CONNECT to this server's TLS, under a key for api.example that keytool makes into the key
// store KEYSTORE (password "standin") when it is missing; the app is to trust that key store.
// Start: java stubs/server/ApiServer.java PORT FILE KEYSTORE (port 0 takes a free one; the first
// line printed names it).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    static final String[] KEYS = {"title", "msg1", "msg2", "link", "date", "lottername", "banner"};

    static final List<String[]> rows = new ArrayList<>();
    /** The code last sent to each receiver, and the phone verified for each uid. */
    static final Map<String, String> sentCodes = new HashMap<>(), verified = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            if (!line.isBlank()) {
                rows.add(line.split("\t", -1));
            }
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(args[2])));
        server.createContext("/apiservice/fetchlotternotif.php", ex -> list(ex, "lotter"));
        server.createContext("/apiservice/fetchnotifications.php", ex -> list(ex, "promo"));
        server.createContext("/apiservice/sms_send.php", ApiServer::smsSend);
        server.createContext("/apiservice/binary_sms_verified.php", ApiServer::smsVerified);
        server.start();
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on port " + proxy.getLocalPort());
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
        }
    }

    /** TLS under the key of api.example in the key store at the path, made by keytool when missing. */
    static SSLContext tls(String keys) throws Exception {
        char[] password = "standin".toCharArray();
        if (!new File(keys).exists()) {
            Files.createDirectories(Path.of(keys).toAbsolutePath().getParent());
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys,
                    "-storepass", "standin", "-alias", "api", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", "SAN=dns:api.example")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(new File(keys), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** Answers a proxy client's CONNECT, whatever host it names, then carries its bytes to the server and back. */
    static void tunnel(Socket client, int serverPort) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
            InputStream in = client.getInputStream();
            int c, last = 0;
            while ((c = in.read()) != -1 && !(c == '\n' && last == '\n')) {
                last = c == '\r' ? last : c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                } catch (IOException closed) {
                }
            }).start();
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException closed) {
        }
    }

    /** The rows of one kind for the asked country; an empty field is left out of its object. */
    static void list(HttpExchange ex, String kind) throws IOException {
        String country = params(ex.getRequestURI().getRawQuery()).get("country");
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[1].equalsIgnoreCase(country)) {
                json.append(json.length() > 1 ? ",{" : "{");
                String sep = "";
                for (int i = 0; i < KEYS.length; i++) {
                    if (!row[i + 2].isEmpty()) {
                        json.append(sep).append(quote(KEYS[i])).append(':').append(quote(row[i + 2]));
                        sep = ",";
                    }
                }
                json.append('}');
            }
        }
        answer(ex, json.append(']').toString());
    }

    /** Sends the posted code, or a new one when none is posted, to a receiver of 11 to 15 digits. */
    static synchronized void smsSend(HttpExchange ex) throws IOException {
        Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String receiver = p.getOrDefault("receiver", ""), code = p.getOrDefault("code", "");
        if (!receiver.matches("\\d{11,15}")) {
            answer(ex, "{\"id\":-1,\"message\":\"Invalid phone number\"}");
            return;
        }
        boolean made = code.isEmpty();
        if (made) {
            code = String.valueOf(1000 + new SecureRandom().nextInt(9000));
        }
        sentCodes.put(receiver, code);
        System.out.println("SMS to +" + receiver + ": Your access code is " + code);
        answer(ex, "{\"id\":" + (made ? 2 : 1) + (made ? ",\"code\":" + quote(code) : "")
                + ",\"message\":\"An SMS with your access code was sent to +" + receiver + "\"}");
    }

    /** Records the phone as verified for the uid when the code is the one last sent to it. */
    static synchronized void smsVerified(HttpExchange ex) throws IOException {
        Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String phone = p.get("phone"), code = p.get("code");
        boolean ok = code != null && code.equals(sentCodes.get(phone));
        if (ok) {
            verified.put(p.get("uid"), phone);
            System.out.println("verified +" + phone + " for uid " + p.get("uid"));
        }
        answer(ex, "{\"message\":\"" + (ok ? "Phone number verified" : "Code doesn't match") + "\"}");
    }

    static Map<String, String> params(String form) {
        Map<String, String> p = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return p;
    }

    static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                q.append('\\').append(c);
            } else if (c < ' ') {
                q.append(String.format("\\u%04x", (int) c));
            } else {
                q.append(c);
            }
        }
        return q.append('"').toString();
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}

// Stands for the outside servers the app talks to, run in this JVM where stubs/hosts points the app's host names
// (127.0.0.1; another hosts file and -Dstubs.slot=N give a second run its own address and databases):
// on port 88 the vendor's registration lookup and upload endpoint
// (reg.vendor.example) and the office query engine (dev.vendor.example) over the MariaDB database
// `office`; on port 443 TextAnywhere's two SMS services (api.textanywhere.com, www.textapp.net).
// MariaDB itself (127.0.0.1:3306, root, no password) stands for the office MySQL server.
// The JVM needs -Djdk.net.hosts.file=stubs/hosts, -Djavax.net.ssl.trustStore=stubs/stubs.jks
// (password changeit) and, under Robolectric, -Drobolectric.conscryptMode=OFF: with Conscrypt as
// the first security provider the JDK's TLS server here fails its handshakes.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Stubs {

    /** The office database (HTTP engine and MySQL mode), made from stubs/office-schema.sql. */
    public static final String OFFICE_DB = "office" + System.getProperty("stubs.slot", "");
    /** The registration server's database: SERIALNUM(SERIALNUM, PDAURL). */
    public static final String REGISTRATION_DB = "registration" + System.getProperty("stubs.slot", "");
    /** A MariaDB user for the MySQL-mode serial (its PASSWORD= may not be empty). */
    public static final String MYSQL_USER = "skiptrak", MYSQL_PASSWORD = "skiptrak";

    private static final String DIR = System.getProperty("stubs.dir", "stubs");
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private Stubs() {
    }

    /**
     * Starts the servers unless they already run in this JVM, then resets everything. The state is
     * kept in the system properties because Robolectric loads this class once per sandbox.
     */
    public static void start() throws Exception {
        Map<String, Object> state = state();
        synchronized (state) {
            if (!state.containsKey("uploads")) {
                state.put("uploads", Files.createTempDirectory("stubs-uploads"));
            }
            if (!state.containsKey("http")) {
                Path uploads = uploads();
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("dev.vendor.example"), 88), 0);
                http.createContext("/wwwroot/skiptrak/query.php", new QueryEngine(OFFICE_DB, uploads.resolve("office")));
                http.createContext("/wwwroot/android/pda/querySerial.php", new QueryEngine(REGISTRATION_DB, null));
                http.createContext("/wwwroot/android/pda/query.php", new QueryEngine(null, uploads.resolve("vendor")));
                http.start();
                state.put("http", http);

                KeyStore keys = KeyStore.getInstance("JKS");
                try (InputStream in = Files.newInputStream(Paths.get(DIR, "stubs.jks"))) {
                    keys.load(in, KEYSTORE_PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(keys, KEYSTORE_PASSWORD);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.textanywhere.com"), 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                TextAnywhere sms = new TextAnywhere(restSms(), legacySms());
                https.createContext("/API/v1.0/REST/login", sms::login);
                https.createContext("/API/v1.0/REST/sms", sms::sms);
                https.createContext("/webservice/httpservice.aspx", sms::httpService);
                https.start();
                state.put("https", https);
            }
            reset();
        }
    }

    /** Stops the servers. */
    public static void stop() {
        Map<String, Object> state = state();
        synchronized (state) {
            if (state.containsKey("http")) {
                ((HttpServer) state.remove("http")).stop(0);
                ((HttpServer) state.remove("https")).stop(0);
            }
        }
    }

    /** Recreates the office and registration databases empty, and empties the uploads and SMS lists. */
    public static void reset() throws Exception {
        try (Connection con = connect(""); Statement st = con.createStatement()) {
            for (String db : new String[] {OFFICE_DB, REGISTRATION_DB}) {
                st.execute("DROP DATABASE IF EXISTS " + db);
                st.execute("CREATE DATABASE " + db + " CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
            }
            st.execute("USE " + OFFICE_DB);
            String schema = new String(Files.readAllBytes(Paths.get(DIR, "office-schema.sql")), StandardCharsets.UTF_8);
            for (String sql : schema.split(";\\s*\\n")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
            st.execute("CREATE TABLE " + REGISTRATION_DB + ".SERIALNUM (SERIALNUM VARCHAR(50) PRIMARY KEY, PDAURL VARCHAR(255) NOT NULL)");
            st.execute("CREATE USER IF NOT EXISTS '" + MYSQL_USER + "'@'%' IDENTIFIED BY '" + MYSQL_PASSWORD + "'");
            st.execute("GRANT ALL ON " + OFFICE_DB + ".* TO '" + MYSQL_USER + "'@'%'");
        }
        restSms().clear();
        legacySms().clear();
        try (Stream<Path> files = Files.walk(uploads())) {
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(uploads())).forEach(p -> p.toFile().delete());
        }
    }

    /** A connection to a database of the machine's MariaDB ("" for none), as root. */
    public static Connection connect(String database) throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database
                + "?useSSL=false&useUnicode=true&characterEncoding=UTF-8&zeroDateTimeBehavior=convertToNull", "root", "");
    }

    /** Messages the REST API accepted, oldest first: maps with user, sender, recipient, message. */
    public static List<Map<String, String>> restSms() {
        return list("restSms");
    }

    /** Messages the legacy HTTP service accepted, as for restSms. */
    public static List<Map<String, String>> legacySms() {
        return list("legacySms");
    }

    /** Where posted files go: office/<id or file name> and vendor/<company>/<file name>. */
    public static Path uploads() {
        return (Path) state().get("uploads");
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> list(String name) {
        return (List<Map<String, String>>) state().computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent("stubs.state", k -> new ConcurrentHashMap<String, Object>());
    }
}

// Stands for the vendor's and the office's PHP query engines: the office query.php (HTTP mode) that
// runs the app's base64url SQL on the office database and answers XML, takes signatures and files
// as multipart posts and answers `terms` as text; the registration querySerial.php (the same, on
// the registration database); and the vendor upload query.php (files only, no database).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class QueryEngine implements HttpHandler {

    private static final Pattern CONTAINS = Pattern.compile("CONTAINS\\(\\s*([\\w.]+)\\s*,\\s*'((?:[^']|'')*)\\*'\\s*\\)");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private final String database;
    private final Path files;

    /** database is null for the vendor upload endpoint; files is where posted files go. */
    QueryEngine(String database, Path files) {
        this.database = database;
        this.files = files;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestMethod().equals("POST")) {
                Stubs.reply(ex, 200, "text/plain", upload(ex));
                return;
            }
            String query = "";
            for (String param : ex.getRequestURI().getRawQuery().split("&")) {
                if (param.startsWith("query=")) {
                    query = new String(Base64.getUrlDecoder().decode(param.substring(6)), StandardCharsets.UTF_8);
                }
            }
            if (query.equals("terms")) {
                Stubs.reply(ex, 200, "text/plain", terms());
            } else {
                Stubs.reply(ex, 200, "text/xml", run(query));
            }
        } catch (Exception e) {
            Stubs.reply(ex, 200, "text/xml", "<results count=\"-1\" status=\"error\"><error>" + xml(String.valueOf(e)) + "</error></results>");
        }
    }

    /** Runs one statement the way the old engine did and answers the XML DBManager reads. */
    private String run(String sql) throws Exception {
        // a leading - or * picks a database in multi-database setups; this office has one
        if (sql.startsWith("-") || sql.startsWith("*")) {
            sql = sql.substring(1);
        }
        try (Connection con = Stubs.connect(database); Statement st = con.createStatement()) {
            // the old engine's dialect: quotes are doubled, backslash is no escape
            st.execute("SET SESSION sql_mode = CONCAT(@@sql_mode, ',NO_BACKSLASH_ESCAPES')");
            try {
                if (!st.execute(dialect(sql))) {
                    return "<results count=\"" + st.getUpdateCount() + "\" status=\"success\"/>";
                }
            } catch (Exception e) {
                return "<results count=\"-1\" status=\"error\"><error>" + xml(e.getMessage()) + "</error></results>";
            }
            StringBuilder rows = new StringBuilder();
            int count = 0;
            try (ResultSet rs = st.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    count++;
                    rows.append("<result>");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String name = md.getColumnLabel(i);
                        String value;
                        int type = md.getColumnType(i);
                        if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB) {
                            byte[] bytes = rs.getBytes(i);
                            value = bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
                        } else {
                            value = rs.getString(i);
                        }
                        // logical columns of the old engine come out as true/false
                        if (value != null && (name.equals("PDA_WHR") || name.equals("DEFECTS"))) {
                            value = String.valueOf(!value.equals("0"));
                        }
                        rows.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
                    }
                    rows.append("</result>");
                }
            }
            return "<results count=\"" + count + "\" status=\"success\">" + rows + "</results>";
        }
    }

    /** CONTAINS(col, 'X*') becomes col LIKE 'X%'; the column LOAD, reserved in MariaDB, is quoted. */
    private static String dialect(String sql) {
        Matcher m = CONTAINS.matcher(sql);
        sql = m.replaceAll("$1 LIKE '$2%'");
        String[] parts = sql.split("'", -1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append('\'');
            }
            // even parts lie outside string literals
            out.append(i % 2 == 0 ? parts[i].replaceAll("\\bLOAD\\b", "`LOAD`") : parts[i]);
        }
        return out.toString();
    }

    /** The terms and conditions text the office keeps in SETUP. */
    private String terms() throws Exception {
        StringBuilder text = new StringBuilder();
        try (Connection con = Stubs.connect(database); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT TERMS FROM SETUP")) {
            while (rs.next()) {
                text.append(rs.getString(1)).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * Stores a posted file (file, company, id) in the files folder, or signatures (csig, dsig) in
     * JOBIMAGE for a job, or in the WALKAROUND row for a check (field WALKAROUND instead of job).
     */
    private String upload(HttpExchange ex) throws Exception {
        Map<String, String> parts = multipart(ex);
        if (parts.containsKey("file")) {
            String company = text(parts.get("company"));
            String id = text(parts.get("id"));
            String name = text(parts.get("file.filename"));
            Path dir = files.resolve(company);
            Files.createDirectories(dir);
            Path file = dir.resolve(id.isEmpty() ? name.substring(name.lastIndexOf('/') + 1) : id);
            Files.write(file, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
            return "Uploaded " + files.relativize(file);
        }
        boolean walkaround = parts.containsKey("WALKAROUND");
        try (Connection con = Stubs.connect(database);
             PreparedStatement st = con.prepareStatement(walkaround
                     ? "UPDATE WALKAROUND SET CSIG = COALESCE(?, CSIG), DSIG = COALESCE(?, DSIG) WHERE ID = ?"
                     : "INSERT INTO JOBIMAGE (CSIG, DSIG, ID) VALUES (?, ?, ?)"
                     + " ON DUPLICATE KEY UPDATE CSIG = COALESCE(VALUES(CSIG), CSIG), DSIG = COALESCE(VALUES(DSIG), DSIG)")) {
            st.setBytes(1, parts.containsKey("csig") ? Base64.getMimeDecoder().decode(text(parts.get("csig"))) : null);
            st.setBytes(2, parts.containsKey("dsig") ? Base64.getMimeDecoder().decode(text(parts.get("dsig"))) : null);
            st.setInt(3, Integer.parseInt(text(parts.get(walkaround ? "WALKAROUND" : "job"))));
            st.executeUpdate();
        }
        return "Signatures saved";
    }

    /**
     * The app's multipart body: parts between --boundary lines, no closing --boundary--. Values are
     * kept byte for byte as ISO-8859-1 text; a file part's name is kept under "<name>.filename".
     */
    private static Map<String, String> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(Stubs.read(ex.getRequestBody()), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                // the data ends with the CRLF before the next boundary
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2));
                if (m.group(3) != null) {
                    parts.put(m.group(1) + ".filename", m.group(3));
                }
            }
        }
        return parts;
    }

    private static String text(String part) {
        return part == null ? "" : new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** Escapes a value for an element's text; line breaks become character references. */
    static String xml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\n': out.append("&#10;"); break;
                case '\r': out.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\t') {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}

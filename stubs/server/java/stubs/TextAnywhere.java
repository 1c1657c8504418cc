// Stands for TextAnywhere's SMS web services: the REST API on api.textanywhere.com (login with
// Basic auth, then sms with the keys it gave) and the legacy HTTP service on www.textapp.net
// (httpservice.aspx?method=sendsms). Each keeps the messages it accepted in its own list.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TextAnywhere {

    private final List<Map<String, String>> rest;
    private final List<Map<String, String>> legacy;
    /** "user_key;session_key" of each login, to the user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    TextAnywhere(List<Map<String, String>> rest, List<Map<String, String>> legacy) {
        this.rest = rest;
        this.legacy = legacy;
    }

    /** GET /API/v1.0/REST/login: Basic user:password gives "user_key;session_key". */
    void login(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] user = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        // Any non-empty user name and password log in here, while the real service checks them
        // against an account.
        if (user.length < 2 || user[0].isEmpty() || user[1].isEmpty()) {
            Stubs.reply(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        String keys = UUID.randomUUID() + ";" + UUID.randomUUID();
        sessions.put(keys, user[0]);
        Stubs.reply(ex, 200, "text/plain", keys);
    }

    /** POST /API/v1.0/REST/sms with the login's keys and a JSON message: 201 and the order. */
    void sms(HttpExchange ex) throws IOException {
        String user = sessions.get(ex.getRequestHeaders().getFirst("user_key") + ";" + ex.getRequestHeaders().getFirst("session_key"));
        JSONObject json;
        try {
            json = new JSONObject(new String(Stubs.read(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        String message = json.optString("message", null);
        JSONArray recipients = json.optJSONArray("recipient");
        // Only the first recipient is kept and total_sent is always 1, whereas the real API takes
        // every recipient listed in the array and counts what it sent.
        String recipient = recipients == null ? null : recipients.optString(0, null);
        if (user == null) {
            Stubs.reply(ex, 401, "application/json", "{\"result\":\"KO\",\"error\":\"Unauthorized\"}");
            return;
        }
        if (message == null || recipient == null) {
            Stubs.reply(ex, 400, "application/json", "{\"result\":\"KO\",\"error\":\"Bad request\"}");
            return;
        }
        rest.add(entry(user, json.optString("sender", null), recipient, message));
        Stubs.reply(ex, 201, "application/json", "{\"result\":\"OK\",\"order_id\":\"" + rest.size() + "\",\"total_sent\":1}");
    }

    /** GET /webservice/httpservice.aspx?method=sendsms&...: one line of XML with the outcome. */
    void httpService(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String param : ex.getRequestURI().getRawQuery().split("&")) {
            String[] pair = param.split("=", 2);
            params.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        String code = "1", description = "Transaction OK";
        if (!"sendsms".equals(params.get("method"))) {
            code = "0";
            description = "Unknown method";
        } else if (params.getOrDefault("externallogin", "").isEmpty() || params.getOrDefault("password", "").isEmpty()) {
            code = "0";
            description = "Invalid login";
        } else {
            legacy.add(entry(params.get("externallogin"), params.get("originator"), params.get("destinations"), params.get("body")));
        }
        Stubs.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Transaction><Code>" + code
                + "</Code><ClientMessageReference>" + QueryEngine.xml(params.get("clientmessagereference"))
                + "</ClientMessageReference><Description>" + description + "</Description></Transaction><Destinations><Destination><Number>"
                + QueryEngine.xml(params.get("destinations")) + "</Number><Code>" + code + "</Code></Destination></Destinations></Response>");
    }

    private static Map<String, String> entry(String user, String sender, String recipient, String message) {
        Map<String, String> sms = new LinkedHashMap<>();
        sms.put("user", user);
        sms.put("sender", sender);
        sms.put("recipient", recipient);
        sms.put("message", message);
        return sms;
    }
}

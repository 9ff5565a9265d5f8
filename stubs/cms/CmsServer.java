// Stand-in for the event's CMS, which no registry serves: a small HTTP server (JDK only) that answers
// the calls the app makes, from the people in people.txt. Cards and registrations live in memory.
// Start: java stubs/cms/CmsServer.java [data file, default stubs/cms/people.txt] [port, default 8095]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the app's CMS calls from one synchronized HTTP handler over in-memory state. main loads
 * the event line and the six-field person lines from the data file, then starts the server. handle
 * routes each request on its path and finds people by API key. Cards and registrations are kept
 * only in memory, so they are lost when the process stops.
 */
public class CmsServer {
    record Person(String id, String email, String username, String password, String code, String apiKey) {}
    record Card(String owner, Map<String, String> fields) {}

    static String eventKey, eventPassword, eventPasswordUser;
    static final List<Person> people = new ArrayList<>();
    static final Map<String, Card> cards = new HashMap<>();
    static final List<String> registered = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/cms/people.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("event")) {
                eventKey = f[1];
                eventPassword = f[2];
                eventPasswordUser = f[3];
            } else if (!f[0].startsWith("#") && f.length == 6) {
                people.add(new Person(f[0], f[1], f[2], f[3], f[4], f[5]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 1 ? Integer.parseInt(args[1]) : 8095), 0);
        server.createContext("/", CmsServer::handle);
        server.start();
        System.out.println("CMS stand-in listening on " + server.getAddress());
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String[] p = path.split("/");
        int status = 200;
        String body;
        if (path.startsWith("/device/api/auth-check")) {
            body = authCheck(path.substring("/device/api/auth-check".length()), q);
        } else if (path.matches("/device/user/update/[^/]+/[^/]+/registrationStatus/1")) {
            Person person = byKey(p[5]);
            boolean ok = person != null && person.id().equals(p[4]);
            if (ok) registered.add(person.id());
            body = "{\"success\":" + ok + "}";
        } else if (path.matches("/device/api/business-card/create/[^/]+")) {
            Person person = byKey(p[5]);
            if (person == null) {
                body = "{\"error\":\"unknown key\"}";
            } else {
                String cardID = String.valueOf(cards.size() + 1);
                cards.put(cardID, new Card(person.id(), q));
                body = "{\"ID\":\"" + cardID + "\"}";
            }
        } else if (path.matches("/device/api/business-card/update/[^/]+/[^/]+")) {
            Card card = cards.get(p[5]);
            Person person = byKey(p[6]);
            boolean ok = card != null && person != null && card.owner().equals(person.id());
            if (ok) card.fields().putAll(q);
            body = String.valueOf(ok);
        } else if (path.matches("/user/edit-api/[^/]+/1")) {
            Person person = byKey(q.get("userAPIKey"));
            if (person != null && person.id().equals(p[3]) && eventKey.equals(q.get("eventAPIKey"))) {
                body = "<html><body><h1>Your profile</h1><form method=\"post\">"
                        + "<label>Email <input name=\"email\" value=\"" + html(person.email()) + "\"></label><br>"
                        + "<label>Username <input name=\"username\" value=\"" + html(person.username()) + "\"></label><br>"
                        + "<input type=\"submit\" value=\"Save\"></form></body></html>";
            } else {
                status = 403;
                body = "<html><body>Access denied</body></html>";
            }
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /* The person that the credentials of one login method name, as userID and userAPIKey */
    static String authCheck(String method, Map<String, String> q) {
        if (!eventKey.equals(q.get("eventAPIKey"))) return "{\"error\":\"unknown event\"}";
        for (Person person : people) {
            // Each login method compares different query fields, and an unknown method matches no
            // one. The event-password method returns only the person whose id equals the
            // configured event user.
            boolean match = switch (method) {
                case "" -> person.email().equalsIgnoreCase(q.get("email")) && person.password().equals(q.get("password"));
                case "/email" -> person.email().equalsIgnoreCase(q.get("email"));
                case "/username" -> person.username().equals(q.get("username"));
                case "/username-password" -> person.username().equals(q.get("username")) && person.password().equals(q.get("password"));
                case "/code" -> person.code().equals(q.get("code"));
                case "/eventPassword" -> eventPassword.equals(q.get("eventPassword")) && person.id().equals(eventPasswordUser);
                case "/userPassword" -> person.password().equals(q.get("userPassword"));
                default -> false;
            };
            if (match) return "{\"userID\":\"" + person.id() + "\",\"userAPIKey\":\"" + person.apiKey() + "\"}";
        }
        return "{\"error\":\"wrong credentials\"}";
    }

    static Person byKey(String apiKey) {
        for (Person person : people) {
            if (person.apiKey().equals(apiKey)) return person;
        }
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}

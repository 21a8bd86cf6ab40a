/*
 * Stand-in for the parent app's PHP backend, which can't be had here. It answers the scripts that
 * the app posts to (WebLinkController.Links) with the JSON the app reads, keeping accounts and
 * children in memory. Positions come from the children's phones, another program: they are read
 * from a text file, one point a line: child id, yyyy-MM-dd HH:mm:ss, lat, lng, battery.
 *
 * Run: java stubs/ParentBackendStub.java <port> [tracking file]
 * and start the app with -Dparent.domain=http://127.0.0.1:<port>/service/parent/
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ParentBackendStub {
    private static final String PREFIX = "/service/parent/";

    static class Parent {
        int id;
        String name, email, contact, password;
    }

    static class Child {
        int id, parent;
        String name, contact, mail, code, registeredDate;
    }

    private final List<Parent> parents = new ArrayList<>();
    private final List<Child> children = new ArrayList<>();
    private final Random random = new Random();
    private final Path trackingFile;

    ParentBackendStub(Path trackingFile) {
        this.trackingFile = trackingFile;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ParentBackendStub stub = new ParentBackendStub(args.length > 1 ? Paths.get(args[1]) : null);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, stub::handle);
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + PREFIX);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String script = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String reply;
        int status = 200;
        try {
            reply = answer(script, form);
        } catch (RuntimeException e) {
            reply = obj("result", false, "msg", "Bad request: " + e.getMessage());
        }
        if (reply == null) {
            status = 404;
            reply = obj("result", false, "msg", "No such script: " + script);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String script, Map<String, String> form) throws IOException {
        switch (script) {
            case "create_parent_account.php": {
                if (blank(form.get("name")) || blank(form.get("email")) || blank(form.get("password"))) {
                    return obj("result", false, "msg", "Name, email and password are required.");
                }
                if (parentByEmail(form.get("email")) != null) {
                    return obj("result", false, "msg", "An account with this email already exists.");
                }
                Parent p = new Parent();
                p.id = parents.size() + 1;
                p.name = form.get("name");
                p.email = form.get("email");
                p.contact = form.getOrDefault("contact", "");
                p.password = form.get("password");
                parents.add(p);
                return obj("result", true, "msg", "Account created. Sign in with " + p.email + ".");
            }
            case "signin.php": {
                Parent p = parentByEmail(form.get("username"));
                if (p == null || !p.password.equals(form.get("password"))) {
                    return obj("result", false, "msg", "Invalid username or password.");
                }
                return obj("result", true, "uid", p.id, "name", p.name, "email", p.email, "contact", p.contact);
            }
            case "update_password.php": {
                Parent p = parentById(Integer.parseInt(form.get("user_id")));
                if (p == null || !p.password.equals(form.get("current_pass"))) {
                    return obj("result", false, "msg", "The current password is wrong.");
                }
                p.password = form.get("new_pass");
                return obj("result", true, "msg", "Password changed.");
            }
            case "register_child.php": {
                int parent = Integer.parseInt(form.get("parent"));
                if (parentById(parent) == null) {
                    return obj("result", false, "msg", "Unknown parent.");
                }
                Child c = new Child();
                c.id = children.size() + 1;
                c.parent = parent;
                c.name = form.get("name");
                c.contact = form.get("contact");
                c.mail = form.getOrDefault("mail", "");
                c.code = String.format("%06d", random.nextInt(1000000));
                c.registeredDate = LocalDate.now().toString();
                children.add(c);
                return obj("result", true, "msg", "Child registered. Code: " + c.code);
            }
            case "download_child_data.php":
            case "search_child_by_name.php": {
                int parent = Integer.parseInt(form.get("parent"));
                String name = form.getOrDefault("name", "").toLowerCase();
                List<String> rows = new ArrayList<>();
                for (Child c : children) {
                    if (c.parent == parent && c.name.toLowerCase().contains(name)) {
                        rows.add(obj("id", c.id, "name", c.name, "contact", c.contact, "code", c.code,
                                "registered_date", c.registeredDate, "mail", c.mail, "status", 1));
                    }
                }
                return obj("result", true, "data", rows);
            }
            case "download_child_with_last_known_location.php": {
                int parent = Integer.parseInt(form.get("parent"));
                List<String[]> points = points();
                List<String> rows = new ArrayList<>();
                for (Child c : children) {
                    if (c.parent != parent) {
                        continue;
                    }
                    String[] last = {"", "N/A", "0", "0", "0"};
                    for (String[] p : points) {
                        if (p[0].equals("" + c.id) && (last[0].isEmpty() || p[1].compareTo(last[1]) > 0)) {
                            last = p;
                        }
                    }
                    rows.add(obj("id", c.id, "name", c.name, "contact", c.contact, "code", c.code,
                            "registered_date", c.registeredDate, "last_lat", Double.parseDouble(last[2]),
                            "last_lng", Double.parseDouble(last[3]), "last_batt_level", Integer.parseInt(last[4]),
                            "last_date_time", last[1]));
                }
                return obj("result", true, "data", rows);
            }
            case "download_each_child_tracking_data.php": {
                List<String> rows = new ArrayList<>();
                for (String[] p : points()) {
                    if (p[0].equals(form.get("child")) && p[1].startsWith(form.get("date") + " ")) {
                        rows.add(obj("lat", Double.parseDouble(p[2]), "lng", Double.parseDouble(p[3]),
                                "battery", Integer.parseInt(p[4]), "time", p[1].substring(11)));
                    }
                }
                return obj("result", true, "data", rows);
            }
            default:
                return null;
        }
    }

    /** The tracking file's points, read anew on each request since the phones keep adding. */
    private List<String[]> points() throws IOException {
        List<String[]> points = new ArrayList<>();
        if (trackingFile != null && Files.exists(trackingFile)) {
            for (String line : Files.readAllLines(trackingFile)) {
                String[] p = line.split(",");
                if (p.length == 5) {
                    for (int i = 0; i < 5; i++) {
                        p[i] = p[i].trim();
                    }
                    points.add(p);
                }
            }
        }
        return points;
    }

    private Parent parentByEmail(String email) {
        for (Parent p : parents) {
            if (p.email.equalsIgnoreCase(email)) {
                return p;
            }
        }
        return null;
    }

    private Parent parentById(int id) {
        return id >= 1 && id <= parents.size() ? parents.get(id - 1) : null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A JSON object from key, value pairs; a list value holds objects already written. */
    @SuppressWarnings("unchecked")
    private static String obj(Object... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            b.append(i > 0 ? "," : "").append(quote((String) pairs[i])).append(':');
            if (v instanceof String) {
                b.append(quote((String) v));
            } else if (v instanceof List) {
                b.append('[').append(String.join(",", (List<String>) v)).append(']');
            } else {
                b.append(v);
            }
        }
        return b.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }
}

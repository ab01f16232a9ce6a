// Stand-in for the real GPS tracker server (tracker-server.example), which can't be had.
// Serves positions from a plain data file (format documented at the top of trackers.txt)
// the way the Android app expects: GET ...?user=&password=&action=&param1=&param2=&param3=
// answering JSON with status 200. Run: java TrackerServer.java <port> <trackers.txt>
package trackerserver;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.*;
import java.util.*;

public class TrackerServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")
            .withResolverStyle(ResolverStyle.STRICT);

    static class Pos {
        LocalDateTime at;
        String time, lat, lon, speed, alert, other; // strings exactly as in the data file
        int battery;
    }

    static class Tracker {
        String id, name;
        List<Pos> positions = new ArrayList<>(); // newest first once loaded
    }

    static class User {
        String password;
        List<Tracker> trackers = new ArrayList<>(); // data file order
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java TrackerServer.java <port> <trackers.txt>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/track/androidapp.php?");
    }

    /** Loads the data file and starts serving on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Map<String, User> users = load(dataFile);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ex -> { // every path answers the same way
            String body;
            try {
                body = answer(users, query(ex.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) { // bad number, date or %-escape
                body = error("Bad request");
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    static String answer(Map<String, User> users, Map<String, String> q) {
        User u = users.get(q.getOrDefault("user", ""));
        if (u == null || !u.password.equals(q.get("password"))) return error("Bad credentials");
        String action = q.getOrDefault("action", "");
        StringBuilder sb = new StringBuilder();
        if (action.equals("all_last")) {
            for (Tracker t : u.trackers)
                if (!t.positions.isEmpty()) entry(sb, t, t.positions.subList(0, 1));
            return sb.length() == 0 ? "null" : "{" + sb + "}";
        }
        if (!action.equals("lastn") && !action.equals("between")) return error("Unknown action");
        Tracker t = null;
        for (Tracker c : u.trackers)
            if (c.name.equals(q.get("param1")) && t == null) t = c;
        List<Pos> found = new ArrayList<>();
        if (action.equals("lastn")) {
            int n = Integer.parseInt(q.getOrDefault("param2", "").trim());
            if (t != null) found = t.positions.subList(0, Math.max(0, Math.min(n, t.positions.size())));
        } else {
            LocalDateTime from = LocalDateTime.parse(q.getOrDefault("param2", ""), TIME);
            LocalDateTime to = LocalDateTime.parse(q.getOrDefault("param3", ""), TIME);
            if (t != null)
                for (Pos p : t.positions)
                    if (!p.at.isBefore(from) && !p.at.isAfter(to)) found.add(p);
        }
        if (found.isEmpty()) return "null";
        entry(sb, t, found);
        return "{" + sb + "}";
    }

    /** Appends "id":{"name":..,"tracks":[..]} to sb. */
    static void entry(StringBuilder sb, Tracker t, List<Pos> ps) {
        if (sb.length() > 0) sb.append(',');
        sb.append(str(t.id)).append(":{\"name\":").append(str(t.name)).append(",\"tracks\":[");
        for (int i = 0; i < ps.size(); i++) {
            Pos p = ps.get(i);
            sb.append(i > 0 ? "," : "").append("{\"time\":").append(str(p.time))
                    .append(",\"latitude\":").append(str(p.lat))
                    .append(",\"longitude\":").append(str(p.lon))
                    .append(",\"speed\":").append(str(p.speed))
                    .append(",\"battery\":").append(p.battery)
                    .append(",\"alert\":").append(str(p.alert))
                    .append(",\"other\":").append(str(p.other)).append('}');
        }
        sb.append("]}");
    }

    static String error(String msg) {
        return "{\"error\":" + str(msg) + "}";
    }

    /** JSON string literal. */
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Reads the data file (see trackers.txt for the format); positions end up newest first. */
    static Map<String, User> load(Path file) throws IOException {
        Map<String, User> users = new HashMap<>();
        User user = null;
        Tracker tracker = null;
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            line = line.replaceFirst("^\\s+", "");
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.startsWith("pos ") ? line.split(" +", 9) : line.trim().split(" +");
            try {
                if (f[0].equals("user") && f.length == 3 && !users.containsKey(f[1])) {
                    users.put(f[1], user = new User());
                    user.password = f[2];
                    tracker = null;
                } else if (f[0].equals("tracker") && f.length == 3 && user != null) {
                    tracker = new Tracker();
                    tracker.id = f[1];
                    tracker.name = f[2];
                    user.trackers.add(tracker);
                } else if (f[0].equals("pos") && f.length >= 8 && tracker != null) {
                    Pos p = new Pos();
                    p.time = f[1] + " " + f[2];
                    p.at = LocalDateTime.parse(p.time, TIME);
                    p.lat = f[3]; p.lon = f[4]; p.speed = f[5];
                    p.battery = Integer.parseInt(f[6]);
                    p.alert = f[7];
                    p.other = f.length > 8 ? f[8] : "";
                    if (p.battery < 0 || p.battery > 100) throw new IllegalArgumentException();
                    tracker.positions.add(p);
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": bad line: " + line);
            }
        }
        for (User u : users.values())
            for (Tracker t : u.trackers) t.positions.sort((a, b) -> b.at.compareTo(a.at));
        return users;
    }
}

/*
 * Replacement for the library's app server, which can't be had here. It does that server's work for
 * the app from its own data file (data.tsv beside it): validation, searches, event notification
 * choices, holds, the patron's record, card applications, device registrations, item pages and
 * covers. Every reply is worked out from the request and the data, which it keeps in memory.
 *
 * Run from the project's root, as root for port 443:  java stubs/appserver/AppServer.java [port]
 * It serves HTTPS on 127.0.0.1 with a self-signed certificate for appserver.example,
 * appserver01.example and api.example, which it makes with keytool into target/appserver.p12 when
 * that is missing. The app's test JVM resolves those names through stubs/appserver/hosts and trusts
 * that file.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {

    static final String KEYSTORE = "target/appserver.p12";
    static final String PASSWORD = "changeit";
    static final int MAX_RENEWALS = 2;
    static final int LOAN_DAYS = 21;
    static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final String[] NOTIFICATION_TYPES =
            {"friends", "closings", "computers", "kids", "teens", "movies", "speakers", "summer", "bigread"};

    static class Patron {
        String barcode, pin, name;
        List<Checkout> checkouts = new ArrayList<>();
        List<Hold> holds = new ArrayList<>();
        Map<String, String> notifications;
    }

    static class Checkout {
        String[] item;
        LocalDate due;
        int renewals;
    }

    static class Hold {
        String[] item;
        boolean ready;
        String pickup;
    }

    // item rows: bnumber, title, author, material code, material, digital, requestable, link, cover
    static final Map<String, String[]> items = new LinkedHashMap<>();
    static final Map<String, Patron> patrons = new HashMap<>();
    static final Map<String, String> locations = new HashMap<>();
    static final Map<String, String> covers = new HashMap<>();
    static final List<String[]> events = new ArrayList<>();
    static final List<String[]> databases = new ArrayList<>();
    static final List<String[]> overdrive = new ArrayList<>();
    static final Map<String, Map<String, String>> devices = new HashMap<>();
    static final List<Map<String, String>> applications = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        load("stubs/appserver/data.tsv");
        if (!new File(KEYSTORE).exists()) {
            new File(KEYSTORE).getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "appserver", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=appserver.example",
                    "-ext", "SAN=dns:appserver.example,dns:appserver01.example,dns:api.example",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AppServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("App server replacement listening on https://127.0.0.1:" + port);
    }

    static void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            String[] rest = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "location": locations.put(f[1], f[2]); break;
                case "patron":
                    Patron p = new Patron();
                    p.barcode = f[1];
                    p.pin = f[2];
                    p.name = f[3];
                    patrons.put(p.barcode, p);
                    break;
                case "item":
                    items.put(f[1], rest);
                    covers.put(f[1], f[9]);
                    break;
                case "checkout":
                    Checkout c = new Checkout();
                    c.item = items.get(f[2]);
                    c.due = LocalDate.parse(f[3]);
                    c.renewals = Integer.parseInt(f[4]);
                    patrons.get(f[1]).checkouts.add(c);
                    break;
                case "hold":
                    Hold h = new Hold();
                    h.item = items.get(f[2]);
                    h.ready = f[3].equals("ready");
                    h.pickup = f[4];
                    patrons.get(f[1]).holds.add(h);
                    break;
                case "event": events.add(rest); break;
                case "database": databases.add(rest); break;
                case "overdrive":
                    overdrive.add(rest);
                    covers.put(f[1], f[7]);
                    break;
                default: throw new IOException("unknown record: " + f[0]);
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
            in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (AppServer.class) {
                route(exchange, path, in);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static void route(HttpExchange exchange, String path, Map<String, String> in) throws IOException {
        switch (path) {
            case "/mobile/v1/validate/": json(exchange, validate(in)); return;
            case "/mobile/v1/databases/": json(exchange, databases(in)); return;
            case "/mobile/v1/events/": json(exchange, events(in)); return;
            case "/mobile/v1/eventnotifier/": json(exchange, eventNotifier(in)); return;
            case "/mobile/v1/search/": json(exchange, search(in)); return;
            case "/mobile/v1/overdrive/": json(exchange, overdrive(in)); return;
            case "/mobile/v1/record/": json(exchange, record(in)); return;
            case "/mobile/v1/renew/": json(exchange, renew(in)); return;
            case "/mobile/v1/cancelhold/": json(exchange, cancelHold(in)); return;
            case "/vcplmobile/v1/addhold/": json(exchange, List.of(addHold(in))); return;
            case "/vcplmobile/v1/cardapplication/": json(exchange, cardApplication(in)); return;
            case "/vcplmobile/v1/details/": details(exchange, items.get(in.get("itemid"))); return;
            case "/mobile/v1/register/":
                if (in.getOrDefault("token", "").isEmpty()) {
                    send(exchange, 400, "text/plain", "no token".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                devices.put(in.get("token"), in);
                send(exchange, 200, "text/plain", "registered".getBytes(StandardCharsets.UTF_8));
                return;
            case "/mobile/v1/register//unregister":
                boolean known = devices.remove(in.getOrDefault("regId", "")) != null;
                send(exchange, known ? 200 : 404, "text/plain",
                        (known ? "unregistered" : "unknown device").getBytes(StandardCharsets.UTF_8));
                return;
            default:
                if (path.startsWith("/covers/") && path.endsWith(".png")) {
                    cover(exchange, covers.get(path.substring(8, path.length() - 4)));
                    return;
                }
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> validate(Map<String, String> in) {
        Patron patron = patron(in);
        if (patron == null) {
            return reply("0", "Invalid Information", "The barcode or PIN you entered is not correct.");
        }
        return reply("1", "Success", "Welcome, " + patron.name + ". Your account is set up.");
    }

    static Map<String, Object> databases(Map<String, String> in) {
        List<Object> results = new ArrayList<>();
        for (String[] d : databases) {
            if (matches(in.get("query"), d[0], d[1], d[2])) {
                results.add(object("title", d[0], "description", d[1], "subjects", d[2], "link", d[3]));
            }
        }
        return object("count", results.size(), "results", results);
    }

    static Map<String, Object> events(Map<String, String> in) {
        List<Object> results = new ArrayList<>();
        for (String[] e : events) {
            if (matches(in.get("query"), e[0], e[1], e[2], e[3])) {
                results.add(object("title", e[0], "description", e[1], "location", e[2], "library", e[3],
                        "date", e[4], "time", e[5], "signup", Integer.parseInt(e[6]), "link", e[7]));
            }
        }
        return object("count", results.size(), "results", results);
    }

    static Map<String, Object> eventNotifier(Map<String, String> in) {
        Patron patron = patrons.get(in.getOrDefault("barcode", ""));
        if ("get".equals(in.get("action"))) {
            if (patron == null || patron.notifications == null) {
                return reply("0", "No Choices Saved", "No event notification choices are saved for this card.");
            }
            Map<String, Object> types = new LinkedHashMap<>();
            for (String type : NOTIFICATION_TYPES) {
                types.put(type, patron.notifications.get(type));
            }
            return object("result", "1", "message", object("email", patron.notifications.get("email"), "types", types));
        }
        if (patron == null) {
            return reply("0", "Not Saved", "This library card is not known.");
        }
        String email = in.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply("0", "Invalid Email", "\"" + email + "\" is not an email address.");
        }
        Map<String, String> choices = new HashMap<>();
        choices.put("email", email);
        int chosen = 0;
        for (String type : NOTIFICATION_TYPES) {
            String flag = "1".equals(in.get(type)) ? "1" : "0";
            choices.put(type, flag);
            chosen += flag.equals("1") ? 1 : 0;
        }
        patron.notifications = choices;
        return reply("1", "Saved", "Notices of " + chosen + " kinds of events will be sent to " + email + ".");
    }

    static Map<String, Object> search(Map<String, String> in) {
        String material = in.getOrDefault("m", "");
        List<Object> results = new ArrayList<>();
        for (String[] i : items.values()) {
            if ((material.isEmpty() || material.equals(i[3])) && matches(in.get("query"), i[1], i[2])) {
                results.add(object("title", i[1], "image", "https://api.example/covers/" + i[0] + ".png",
                        "link", i[7], "material", i[4], "bnumber", i[0],
                        "isDigital", Boolean.parseBoolean(i[5]), "isRequestable", Boolean.parseBoolean(i[6])));
            }
        }
        return object("count", results.size(), "results", results);
    }

    static Map<String, Object> overdrive(Map<String, String> in) {
        List<Object> results = new ArrayList<>();
        for (String[] o : overdrive) {
            if (matches(in.get("query"), o[1], o[2])) {
                results.add(object("title", o[1], "coverImage", "https://api.example/covers/" + o[0] + ".png",
                        "mediaType", o[2], "link", o[3],
                        "availability", object("available", Boolean.parseBoolean(o[4]), "copies", o[5])));
            }
        }
        return object("count", results.size(), "results", results);
    }

    static Map<String, Object> record(Map<String, String> in) {
        Patron patron = patron(in);
        if (patron == null) {
            return reply("0", "Invalid Information", "The barcode or PIN you entered is not correct.");
        }
        List<Object> checkouts = new ArrayList<>();
        for (Checkout c : patron.checkouts) {
            checkouts.add(object("itemID", c.item[0], "itemTitle", c.item[1], "itemStatus", "Due " + c.due.format(DUE),
                    "isOverdue", c.due.isBefore(LocalDate.now())));
        }
        List<Object> holds = new ArrayList<>();
        for (Hold h : patron.holds) {
            holds.add(object("itemID", h.item[0], "itemTitle", h.item[1],
                    "itemStatus", (h.ready ? "Ready for pickup at " : "Waiting, to be picked up at ") + locations.get(h.pickup),
                    "isReady", h.ready));
        }
        return object("result", "1", "checkouts", checkouts, "holds", holds);
    }

    static Map<String, Object> renew(Map<String, String> in) {
        Patron patron = patron(in);
        if (patron == null) {
            return reply("0", "Not Renewed", "The barcode or PIN you entered is not correct.");
        }
        for (Checkout c : patron.checkouts) {
            if (c.item[0].equals(in.get("itemid"))) {
                if (c.renewals >= MAX_RENEWALS) {
                    return reply("0", "Not Renewed", c.item[1] + " has been renewed " + MAX_RENEWALS
                            + " times, the most allowed.");
                }
                c.renewals++;
                c.due = (c.due.isAfter(LocalDate.now()) ? c.due : LocalDate.now()).plusDays(LOAN_DAYS);
                return reply("1", "Renewed", c.item[1] + " is now due " + c.due.format(DUE) + ".");
            }
        }
        return reply("0", "Not Renewed", "That item is not checked out to you.");
    }

    static Map<String, Object> cancelHold(Map<String, String> in) {
        Patron patron = patron(in);
        if (patron == null) {
            return reply("0", "Not Cancelled", "The barcode or PIN you entered is not correct.");
        }
        for (Iterator<Hold> it = patron.holds.iterator(); it.hasNext(); ) {
            Hold h = it.next();
            if (h.item[0].equals(in.get("itemid"))) {
                if (h.ready) {
                    return reply("0", "Not Cancelled", h.item[1] + " is ready for pickup and can't be cancelled.");
                }
                it.remove();
                return reply("1", "Hold Cancelled", "Your hold on " + h.item[1] + " has been cancelled.");
            }
        }
        return reply("0", "Not Cancelled", "You have no hold on that item.");
    }

    static Map<String, Object> addHold(Map<String, String> in) {
        Patron patron = patron(in);
        String[] item = items.get(in.getOrDefault("uid", ""));
        String location = locations.get(in.getOrDefault("location", ""));
        if (patron == null) {
            return reply("0", "Request Failed", "The barcode or PIN you entered is not correct.");
        }
        if (item == null || !Boolean.parseBoolean(item[6])) {
            return reply("0", "Request Failed", "This item can't be requested.");
        }
        if (location == null) {
            return reply("0", "Request Failed", "Please choose a pickup location.");
        }
        for (Hold h : patron.holds) {
            if (h.item == item) {
                return reply("0", "Request Failed", "You already have a hold on " + item[1] + ".");
            }
        }
        Hold hold = new Hold();
        hold.item = item;
        hold.pickup = in.get("location");
        patron.holds.add(hold);
        return reply("1", "Request Placed", item[1] + " will be held for you at " + location + ".");
    }

    static Map<String, Object> cardApplication(Map<String, String> in) {
        List<String> missing = new ArrayList<>();
        String[][] required = {{"fullname", "full name"}, {"address", "street address"}, {"homephone", "home phone"}};
        for (String[] field : required) {
            if (in.getOrDefault(field[0], "").trim().isEmpty()) {
                missing.add(field[1]);
            }
        }
        if (!isJpeg(in.get("photo1"))) {
            missing.add("photo of ID");
        }
        if (!isJpeg(in.get("photo2"))) {
            missing.add("photo of utility bill");
        }
        if (!missing.isEmpty()) {
            return reply("0", "Application Incomplete", "Missing: " + String.join(", ", missing) + ".");
        }
        applications.add(in);
        boolean renewing = "1".equals(in.get("isRenewing"));
        return reply("1", renewing ? "Renewal Received" : "Application Received", "Thank you, "
                + in.get("fullname").trim() + ". Your " + (renewing ? "renewal" : "application") + " is number "
                + applications.size() + "; bring your ID to any branch to pick up your card.");
    }

    static boolean isJpeg(String base64) {
        try {
            byte[] image = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            return image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static void details(HttpExchange exchange, String[] item) throws IOException {
        if (item == null) {
            send(exchange, 404, "text/html", "<html><body>No such item.</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><body><h2>" + html(item[1]) + "</h2><p>" + html(item[2]) + "</p><p>" + html(item[4])
                + "</p><p>" + (Boolean.parseBoolean(item[5]) ? "Available online"
                : Boolean.parseBoolean(item[6]) ? "Can be requested" : "Library use only") + "</p></body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A cover is a plain PNG in the title's colour; "blank" is the 1-pixel image that cover services
     * send for a title they have no cover for.
     */
    static void cover(HttpExchange exchange, String colour) throws IOException {
        boolean blank = "blank".equals(colour);
        if (colour == null || !blank && !colour.startsWith("#")) {
            send(exchange, 404, "text/plain", "no cover".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = blank ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(blank ? Color.WHITE : Color.decode(colour));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static Patron patron(Map<String, String> in) {
        Patron patron = patrons.get(in.getOrDefault("barcode", ""));
        return patron != null && patron.pin.equals(in.get("pin")) ? patron : null;
    }

    /**
     * Every word of the query must appear in one of the fields, ignoring case; an empty query
     * matches everything.
     */
    static boolean matches(String query, String... fields) {
        String text = String.join(" ", fields).toLowerCase(Locale.ROOT);
        for (String word : (query == null ? "" : query).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    static Map<String, Object> reply(String result, String title, String message) {
        return object("result", result, "title", title, "message", message);
    }

    static Map<String, Object> object(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static void json(HttpExchange exchange, Object value) throws IOException {
        StringBuilder out = new StringBuilder();
        write(out, value);
        send(exchange, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            String separator = "{";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                write(out, entry.getKey());
                out.append(':');
                write(out, entry.getValue());
                separator = ",";
            }
            out.append(separator.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            out.append('[');
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                out.append(i > 0 ? "," : "");
                write(out, ((List<?>) value).get(i));
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * StubServer: a small working replacement of the app's REST server (the one ApiService calls
 * through Retrofit), which is not available here. It is used by the tests and by the start
 * command. It serves the API under /api/ and the seed's images, audio and uploaded profile photos
 * under /files/. Each start() loads fresh state from /stubserver/seed.json; changes stay in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubData data = StubData.load();

    /** One form field or uploaded file of a request. */
    private record Part(String fileName, byte[] bytes) {
        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/files/", this::handleFile);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with fresh state from the seed. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port, e);
        }
    }

    /** The API base, like the app's Constants.WebServicePath: "http://127.0.0.1:PORT/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.baseUrl());
        Thread.currentThread().join(); // runs until killed
    }

    // ---- API

    private void handleApi(HttpExchange ex) throws IOException {
        try (ex) {
            // A user id the app never stored reads "N/A" (PreferencesHandler): keep it one segment.
            String raw = ex.getRequestURI().getPath().substring("/api/".length()).replace("N/A", "NA");
            String[] path = Arrays.stream(raw.split("/"))
                    .filter(s -> !s.isEmpty()).toArray(String[]::new);
            Map<String, Part> form = "POST".equals(ex.getRequestMethod()) ? readForm(ex) : Map.of();
            String host = ex.getRequestHeaders().getFirst("Host");
            String files = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/files/";
            JsonObject reply;
            int code = 200;
            try {
                synchronized (data) {
                    reply = route(ex.getRequestMethod(), path, form, files);
                }
            } catch (RuntimeException e) {
                code = 500;
                reply = result(false, "Server error: " + e);
            }
            if (reply == null) {
                code = 404;
                reply = result(false, "Unknown API call: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            }
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply of one call, or null for an unknown call. */
    private JsonObject route(String method, String[] p, Map<String, Part> form, String files) {
        String call = p.length == 0 ? "" : p[0];
        switch (method + " " + call + " " + (p.length - 1)) { // method, name and number of path arguments
            case "GET categories 0": {
                JsonObject o = result(true, "Categories found");
                o.addProperty("image_base_url", files + "images/");
                o.add("categories", GSON.toJsonTree(data.seed.categories));
                return o;
            }
            case "GET get_home_content 1": {
                StubData.User user = data.user(number(p[1]));
                if (user == null) {
                    return result(false, "User not found");
                }
                JsonObject o = bases(result(true, "Home content found"), files);
                StubData.Book pick = data.book(data.seed.daily_pick);
                if (pick != null) {
                    JsonObject daily = data.bookJson(pick, user, true, GSON);
                    daily.remove("b_cover_image"); // not a key of HomeContentResponse.DailyPic
                    o.add("free_daily_pics", daily);
                }
                String[] keys = {"trending", "newed", "editor_choice", "for_you"};
                for (int type = 1; type <= 4; type++) {
                    o.add(keys[type - 1], data.booksJson(StubData.page(data.section(user, type), 0), user, true, GSON));
                }
                return o;
            }
            case "GET books_by_categories 3": {
                if (data.category(number(p[1])) == null) {
                    return result(false, "Category not found");
                }
                return bookPage(data.inCategory(number(p[1])), number(p[2]), data.user(number(p[3])), files);
            }
            case "GET get_other_book 3": {
                StubData.User user = data.user(number(p[1]));
                if (user == null) {
                    return result(false, "User not found");
                }
                List<StubData.Book> books = data.section(user, number(p[3]));
                return books == null ? result(false, "Unknown section type") : bookPage(books, number(p[2]), user, files);
            }
            case "GET user_book_list 1": {
                StubData.User user = data.user(number(p[1]));
                return user == null ? result(false, "User not found") : bookList(data.library(user), user, files);
            }
            case "GET my_favorite_books 2": {
                StubData.User user = data.user(number(p[1]));
                return user == null ? result(false, "User not found") : bookPage(data.favourites(user), number(p[2]), user, files);
            }
            case "GET my_highlight_books 2": {
                StubData.User user = data.user(number(p[1]));
                return user == null ? result(false, "User not found") : bookPage(data.highlights(user), number(p[2]), user, files);
            }
            case "GET get_profile 1": {
                StubData.User user = data.user(number(p[1]));
                if (user == null) {
                    return result(false, "User not found");
                }
                JsonObject o = result(true, "Profile found");
                o.addProperty("profile_image_url", files + "profile/");
                JsonArray profile = new JsonArray();
                profile.add(StubData.profileJson(user));
                o.add("profile", profile);
                return o;
            }
            case "POST search_book 0": {
                StubData.User user = data.user(number(field(form, "user_id")));
                String key = field(form, "search_key").trim();
                if (user == null) {
                    return result(false, "User not found");
                }
                return key.isEmpty() ? result(false, "Enter a book name or author to search") : bookList(data.search(key), user, files);
            }
            case "POST start_end_read_book 0": {
                StubData.User user = data.user(number(field(form, "user_id")));
                StubData.Book book = data.book(number(field(form, "book_id")));
                int status = number(field(form, "status"));
                if (user == null || book == null) {
                    return result(false, user == null ? "User not found" : "Book not found");
                }
                if (status != 2 && status != 3) {
                    return result(false, "Status must be 2 (reading) or 3 (finished)");
                }
                user.reading_status.put(book.b_id, status);
                return result(true, status == 2 ? "Book is now in progress" : "Book marked as finished");
            }
            case "POST add_to_highlight 0": {
                StubData.User user = data.user(number(field(form, "hb_user_id")));
                StubData.Book book = data.book(number(field(form, "hb_book_id")));
                if (user == null || book == null) {
                    return result(false, user == null ? "User not found" : "Book not found");
                }
                return result(true, data.highlight(user, book) ? "Book highlighted" : "Book is already highlighted");
            }
            case "POST add_to_favourite 0":
            case "POST remove_from_favourite 0": {
                StubData.User user = data.user(number(field(form, "fb_user_id")));
                StubData.Book book = data.book(number(field(form, "fb_book_id")));
                if (user == null || book == null) {
                    return result(false, user == null ? "User not found" : "Book not found");
                }
                if (call.equals("add_to_favourite")) {
                    return result(true, data.addFavourite(user, book) ? "Book added to favourites" : "Book is already in favourites");
                }
                return result(true, data.removeFavourite(user, book) ? "Book removed from favourites" : "Book is not in favourites");
            }
            case "GET privacy_policy 0": {
                JsonObject o = result(true, "Privacy policy found");
                JsonObject item = new JsonObject();
                item.addProperty("p_id", 1);
                item.addProperty("p_name", data.seed.privacy_policy);
                JsonArray list = new JsonArray();
                list.add(item);
                o.add("privacy", list);
                return o;
            }
            case "GET whatsapp_link 0": {
                JsonObject o = result(true, "Link found");
                JsonObject item = new JsonObject();
                item.addProperty("id", 1);
                item.addProperty("link", data.seed.whatsapp_link);
                JsonArray list = new JsonArray();
                list.add(item);
                o.add("link", list);
                return o;
            }
            case "POST update_profile 0":
                return updateProfile(form);
            case "POST register_mobile 0":
                return registerMobile(field(form, "mobile").trim(), field(form, "password"));
            default:
                return null;
        }
    }

    private JsonObject updateProfile(Map<String, Part> form) {
        StubData.User user = data.user(number(field(form, "user_id")));
        if (user == null) {
            return result(false, "User not found");
        }
        String mobile = field(form, "mobile").trim();
        StubData.User owner = data.userByPhone(mobile);
        if (owner != null && owner != user) {
            return result(false, "This mobile number belongs to another user");
        }
        if (!mobile.isEmpty()) {
            user.u_phone = mobile;
        }
        if (form.containsKey("first_name")) {
            user.u_first_name = field(form, "first_name");
        }
        if (form.containsKey("last_name")) {
            user.u_last_name = field(form, "last_name");
        }
        Part photo = form.get("image_file");
        if (photo != null && photo.bytes().length > 0) {
            String ext = "jpg";
            Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(photo.fileName() == null ? "" : photo.fileName());
            if (m.find()) {
                ext = m.group(1).toLowerCase(Locale.ROOT);
            }
            String name = "user_" + user.u_id + "_" + (data.uploads.size() + 1) + "." + ext;
            data.uploads.put(name, photo.bytes());
            user.u_image = name;
        }
        return result(true, "Profile updated successfully");
    }

    private JsonObject registerMobile(String mobile, String password) {
        if (mobile.isEmpty() || password.isEmpty()) {
            return result(false, "Mobile number and password are required");
        }
        StubData.User user = data.userByPhone(mobile);
        boolean known = user != null;
        if (known && !user.u_password.equals(password)) {
            JsonObject o = result(false, "Wrong password");
            o.addProperty("is_login", false);
            return o;
        }
        if (!known) {
            user = data.register(mobile, password);
        }
        JsonObject o = result(true, known ? "Logged in successfully" : "Registered successfully");
        o.addProperty("is_login", known);
        JsonObject d = new JsonObject();
        d.addProperty("u_id", String.valueOf(user.u_id)); // a string in RegisterMobileResponse
        d.addProperty("u_phone", user.u_phone);
        d.addProperty("u_password", user.u_password);
        o.add("data", d);
        return o;
    }

    /** Page p of books for the user: status true with the page, an empty list past the end. */
    private JsonObject bookPage(List<StubData.Book> all, int p, StubData.User user, String files) {
        if (user == null) {
            return result(false, "User not found");
        }
        if (p < 0) {
            return result(false, "Invalid page");
        }
        return bookList(StubData.page(all, p), user, files);
    }

    private JsonObject bookList(List<StubData.Book> books, StubData.User user, String files) {
        JsonObject o = bases(result(true, books.isEmpty() ? "No book found" : "Books found"), files);
        o.add("books", data.booksJson(books, user, false, GSON));
        return o;
    }

    private static JsonObject bases(JsonObject o, String files) {
        o.addProperty("image_base_url", files + "images/");
        o.addProperty("chapter_image_url", files + "images/");
        o.addProperty("chapter_audio_url", files + "audio/");
        return o;
    }

    private static JsonObject result(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** A path segment or field as an int; -1 (never an id) when it is not a number. */
    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String field(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? "" : part.text();
    }

    // ---- request bodies: application/x-www-form-urlencoded and multipart/form-data

    private static Map<String, Part> readForm(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> form = new HashMap<>();
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) {
                readMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + b.group(1), form);
            }
            return form;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(name, new Part(null, value.getBytes(StandardCharsets.UTF_8)));
            }
        }
        return form;
    }

    /** body is the raw bytes as ISO-8859-1 text, so each char is one byte and offsets match. */
    private static void readMultipart(String body, String delimiter, Map<String, Part> form) {
        int pos = body.indexOf(delimiter);
        while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
            int headersStart = body.indexOf("\r\n", pos) + 2;
            int headersEnd = body.indexOf("\r\n\r\n", headersStart);
            int next = headersEnd < 0 ? -1 : body.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (headersStart < 2 || next < 0) {
                return;
            }
            String headers = body.substring(headersStart, headersEnd);
            String name = attribute(headers, "name");
            if (name != null) {
                form.put(name, new Part(attribute(headers, "filename"),
                        body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)));
            }
            pos = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)\\b" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- files: /files/images/NAME, /files/audio/NAME, /files/profile/NAME

    private void handleFile(HttpExchange ex) throws IOException {
        try (ex) {
            Matcher m = Pattern.compile("/files/(images|audio|profile)/([A-Za-z0-9_-][A-Za-z0-9._-]*)")
                    .matcher(ex.getRequestURI().getPath());
            byte[] bytes = null;
            if (m.matches() && ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
                synchronized (data) {
                    bytes = m.group(1).equals("profile") ? data.uploads.get(m.group(2)) : null;
                }
                if (bytes == null) {
                    try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + m.group(1) + "/" + m.group(2))) {
                        bytes = in == null ? null : in.readAllBytes();
                    }
                }
            }
            if (bytes == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = m.group(2).toLowerCase(Locale.ROOT);
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".wav") ? "audio/wav"
                    : name.endsWith(".mp3") ? "audio/mpeg"
                    : "application/octet-stream";
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

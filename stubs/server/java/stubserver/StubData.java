package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The stub server's data: loaded from /stubserver/seed.json on the class path, then kept and
 * changed in memory only (never written back). Not thread-safe: StubServer locks it per request.
 */
final class StubData {
    static final int PAGE_SIZE = 10;

    // Field names are the seed's JSON keys; the b_, bch_, bc_ and u_ ones are also the app's keys.
    static final class Category {
        int bc_id;
        String bc_name;
        String bc_image;
    }

    static final class Chapter {
        int bch_id;
        String bch_name, bch_sort_description, bch_content, bch_image, bch_audio;
    }

    static final class Book {
        int b_id;
        int category_id;
        int reads;               // how often it was read: orders trending and "for you"
        boolean trending;        // listed under trending (home section type 1)
        boolean editor_choice;   // listed under editor's choice (home section type 3)
        String b_name, b_author, book_status, b_image, b_cover_image;
        String b_sort_description, b_full_description;
        List<Chapter> chapters = new ArrayList<>();
    }

    static final class User {
        int u_id;
        String u_phone, u_password, u_first_name = "", u_last_name = "", u_email = "", u_image = "";
        List<Integer> favourites = new ArrayList<>();            // in the order they were added
        List<Integer> highlights = new ArrayList<>();
        Map<Integer, Integer> reading_status = new HashMap<>();  // book id -> 1 open, 2 reading, 3 finished
    }

    static final class Seed {
        List<Category> categories = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        List<User> users = new ArrayList<>();
        int daily_pick;
        String privacy_policy;
        String whatsapp_link;
    }

    final Seed seed;
    /** Photos uploaded through update_profile, by file name (served under the profile base). */
    final Map<String, byte[]> uploads = new HashMap<>();

    private StubData(Seed seed) {
        this.seed = seed;
    }

    static StubData load() {
        try (InputStream in = StubData.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/stubserver/seed.json is not on the class path");
            }
            return new StubData(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- look-ups (null when unknown)

    Book book(int id) {
        return seed.books.stream().filter(b -> b.b_id == id).findFirst().orElse(null);
    }

    User user(int id) {
        return seed.users.stream().filter(u -> u.u_id == id).findFirst().orElse(null);
    }

    User userByPhone(String phone) {
        return seed.users.stream().filter(u -> phone.equals(u.u_phone)).findFirst().orElse(null);
    }

    Category category(int id) {
        return seed.categories.stream().filter(c -> c.bc_id == id).findFirst().orElse(null);
    }

    // ---- book lists, each in a fixed order

    List<Book> inCategory(int categoryId) {
        return seed.books.stream().filter(b -> b.category_id == categoryId)
                .sorted(Comparator.comparingInt(b -> b.b_id)).collect(Collectors.toList());
    }

    /**
     * Home section type 1 trending (flagged, most read first), 2 new (the ten newest ids),
     * 3 editor's choice (flagged), 4 for you (books not yet favourite in the categories of the
     * user's favourites, most read first; without such books, any book not yet favourite).
     * Null for another type.
     */
    List<Book> section(User user, int type) {
        Comparator<Book> mostRead = Comparator.comparingInt((Book b) -> -b.reads).thenComparingInt(b -> b.b_id);
        switch (type) {
            case 1:
                return seed.books.stream().filter(b -> b.trending).sorted(mostRead).collect(Collectors.toList());
            case 2:
                return seed.books.stream().sorted(Comparator.comparingInt((Book b) -> -b.b_id))
                        .limit(PAGE_SIZE).collect(Collectors.toList());
            case 3:
                return seed.books.stream().filter(b -> b.editor_choice)
                        .sorted(Comparator.comparingInt(b -> b.b_id)).collect(Collectors.toList());
            case 4:
                Set<Integer> favCategories = user.favourites.stream().map(this::book)
                        .filter(b -> b != null).map(b -> b.category_id).collect(Collectors.toSet());
                List<Book> notFav = seed.books.stream().filter(b -> !user.favourites.contains(b.b_id))
                        .sorted(mostRead).collect(Collectors.toList());
                List<Book> inFavCategories = notFav.stream().filter(b -> favCategories.contains(b.category_id))
                        .collect(Collectors.toList());
                return inFavCategories.isEmpty() ? notFav : inFavCategories;
            default:
                return null;
        }
    }

    List<Book> favourites(User user) {
        return user.favourites.stream().map(this::book).filter(b -> b != null).collect(Collectors.toList());
    }

    List<Book> highlights(User user) {
        return user.highlights.stream().map(this::book).filter(b -> b != null).collect(Collectors.toList());
    }

    /** The user's library: books at status 1 (open) or 2 (reading), by id. */
    List<Book> library(User user) {
        return seed.books.stream().filter(b -> {
            int s = user.reading_status.getOrDefault(b.b_id, 0);
            return s == 1 || s == 2;
        }).collect(Collectors.toList());
    }

    List<Book> search(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        return seed.books.stream().filter(b -> b.b_name.toLowerCase(Locale.ROOT).contains(k)
                || b.b_author.toLowerCase(Locale.ROOT).contains(k)).collect(Collectors.toList());
    }

    /** Page p (from 0) of PAGE_SIZE items; empty past the end. */
    static <T> List<T> page(List<T> all, int p) {
        int from = Math.min(all.size(), p * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    // ---- changes

    /** Adds a favourite; false when it already was one. */
    boolean addFavourite(User user, Book book) {
        if (user.favourites.contains(book.b_id)) {
            return false;
        }
        user.favourites.add(book.b_id);
        return true;
    }

    /** Removes a favourite; false when it was none. */
    boolean removeFavourite(User user, Book book) {
        return user.favourites.remove(Integer.valueOf(book.b_id));
    }

    /** Records a highlight and opens the book (status 1) if it had no status; false when already highlighted. */
    boolean highlight(User user, Book book) {
        user.reading_status.putIfAbsent(book.b_id, 1);
        if (user.highlights.contains(book.b_id)) {
            return false;
        }
        user.highlights.add(book.b_id);
        return true;
    }

    User register(String phone, String password) {
        User user = new User();
        user.u_id = seed.users.stream().mapToInt(u -> u.u_id).max().orElse(0) + 1;
        user.u_phone = phone;
        user.u_password = password;
        seed.users.add(user);
        return user;
    }

    // ---- JSON in the app's keys

    /**
     * One book for the given user, in BookResponse.Book's keys, or (home) in
     * HomeContentResponse.Trending's: chapters under "chapters" and no "ubh_status".
     */
    JsonObject bookJson(Book b, User user, boolean home, Gson gson) {
        JsonObject o = new JsonObject();
        o.addProperty("b_id", b.b_id);
        o.addProperty("b_name", b.b_name);
        o.addProperty("b_author", b.b_author);
        o.addProperty("book_status", b.book_status);
        o.addProperty("b_image", b.b_image);
        o.addProperty("b_cover_image", b.b_cover_image);
        o.addProperty("b_sort_description", b.b_sort_description);
        o.addProperty("b_full_description", b.b_full_description);
        if (!home) {
            o.addProperty("ubh_status", user.reading_status.getOrDefault(b.b_id, 0));
        }
        o.addProperty("is_fav", user.favourites.contains(b.b_id) ? 1 : 0);
        o.addProperty("is_high", user.highlights.contains(b.b_id) ? 1 : 0);
        o.add(home ? "chapters" : "book_chapters", gson.toJsonTree(b.chapters)); // Chapter's field names are the app's keys
        return o;
    }

    JsonArray booksJson(List<Book> books, User user, boolean home, Gson gson) {
        JsonArray a = new JsonArray();
        for (Book b : books) {
            a.add(bookJson(b, user, home, gson));
        }
        return a;
    }

    static JsonObject profileJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("u_id", u.u_id);
        o.addProperty("u_first_name", u.u_first_name);
        o.addProperty("u_last_name", u.u_last_name);
        o.addProperty("u_email", u.u_email);
        o.addProperty("u_phone", u.u_phone);
        o.addProperty("u_image", u.u_image);
        return o;
    }
}

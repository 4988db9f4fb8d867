/*
 * The data of the app's servers' stand-in (StubServer): the catalogue loaded at start from
 * stubs/stubserver/catalogue.json, kept in memory and changed by the calls (users, tokens, ...).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class Catalogue {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject root;
    private final Map<String, Integer> tokens = new HashMap<>();

    private Catalogue(JsonObject root) {
        this.root = root;
    }

    static Catalogue load(File file) throws IOException {
        return new Catalogue(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** A top-level object of the data file, such as "home" or "configurations"; empty when absent. */
    synchronized JsonObject object(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** The items of a top-level list ("works", "users", ...) that pass the filter, as copies. */
    synchronized List<JsonObject> list(String name, Predicate<JsonObject> filter) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(name)) {
            if (filter.test(e.getAsJsonObject())) {
                items.add(e.getAsJsonObject().deepCopy());
            }
        }
        return items;
    }

    synchronized JsonObject find(String name, int id) {
        List<JsonObject> found = list(name, item -> item.has("id") && item.get("id").getAsInt() == id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds an item to a list under the next free id and returns that id. */
    synchronized int add(String name, JsonObject item) {
        int id = 0;
        for (JsonElement e : array(name)) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        item.addProperty("id", id + 1);
        array(name).add(item);
        return id + 1;
    }

    /** Changes the stored item with this id (copies handed out stay as they were). */
    synchronized void update(String name, int id, java.util.function.Consumer<JsonObject> change) {
        for (JsonElement e : array(name)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                change.accept(e.getAsJsonObject());
            }
        }
    }

    /** Removes the stored items of a list that pass the filter. */
    synchronized void remove(String name, Predicate<JsonObject> filter) {
        for (java.util.Iterator<JsonElement> it = array(name).iterator(); it.hasNext(); ) {
            if (filter.test(it.next().getAsJsonObject())) {
                it.remove();
            }
        }
    }

    private JsonArray array(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** Works of a content type (0 for all) meant for a gender (1 male, 2 female; 0 or others for all). */
    List<JsonObject> works(int type, int gender) {
        return list("works", w -> (type == 0 || w.get("type").getAsInt() == type)
                && (gender != 1 && gender != 2 || w.get("gender").getAsInt() == 0 || w.get("gender").getAsInt() == gender));
    }

    /** Sorts works in place: "hot" (most read first), "score", "new" (latest update first) or by id. */
    static List<JsonObject> sort(List<JsonObject> works, String order) {
        Comparator<JsonObject> by;
        switch (order == null ? "" : order) {
            case "hot": by = Comparator.comparingInt(w -> -w.get("hot").getAsInt()); break;
            case "score": by = Comparator.comparingDouble(w -> -w.get("score").getAsDouble()); break;
            case "new": by = Comparator.comparing((JsonObject w) -> w.get("updated").getAsString()).reversed(); break;
            default: by = Comparator.comparingInt(w -> w.get("id").getAsInt());
        }
        works.sort(by);
        return works;
    }

    /** True when the keyword is in the work's title, author or tags, ignoring case. */
    static boolean matches(JsonObject work, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        if (work.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)
                || work.has("author") && work.get("author").getAsString().toLowerCase(Locale.ROOT).contains(k)) {
            return true;
        }
        for (JsonElement tag : work.getAsJsonArray("tags")) {
            if (tag.getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** One page (0-based) of a list. */
    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    /** Creates a user with a salted password hash; null when the account is taken. */
    synchronized JsonObject signUp(String account, String password, String nickname) {
        if (userByAccount(account) != null) {
            return null;
        }
        JsonObject user = new JsonObject();
        String salt = Long.toHexString(RANDOM.nextLong());
        user.addProperty("account", account);
        user.addProperty("nickname", nickname == null || nickname.isEmpty() ? account : nickname);
        user.addProperty("salt", salt);
        user.addProperty("password_sha256", sha256(salt + password));
        user.addProperty("balance", 0);
        user.addProperty("level", 1);
        // A new account's VIP: the catalogue's sign_up_vip_days from now (none while it gives none).
        long vipDays = object("config").has("sign_up_vip_days") ? object("config").get("sign_up_vip_days").getAsLong() : 0;
        if (vipDays > 0) {
            user.addProperty("vip_expire_time", System.currentTimeMillis() / 1000 + vipDays * 24 * 3600);
        }
        add("users", user);
        return user.deepCopy();
    }

    /** The user whose password matches, with a new token under "access_token"; null otherwise. */
    synchronized JsonObject logIn(String account, String password) {
        JsonObject user = userByAccount(account);
        if (user == null || password == null
                || !sha256(user.get("salt").getAsString() + password).equals(user.get("password_sha256").getAsString())) {
            return null;
        }
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        tokens.put(token, user.get("id").getAsInt());
        user.addProperty("access_token", token);
        return user;
    }

    /** A new access token for a user who signed in another way (a linked Google or Facebook account). */
    synchronized String issueToken(int userId) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        tokens.put(token, userId);
        return token;
    }

    synchronized JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", id);
    }

    private JsonObject userByAccount(String account) {
        List<JsonObject> found = list("users", u -> u.get("account").getAsString().equalsIgnoreCase(account));
        return found.isEmpty() ? null : found.get(0);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

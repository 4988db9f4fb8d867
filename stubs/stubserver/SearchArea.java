/*
 * Part of the app's servers' stand-in (StubServer): search. Hot words are the titles of the most
 * read works; completion and keyword search look for the word in the works' titles and authors;
 * results come one tab per content type, paged; "others like" recommends the best rated works of a
 * type for the reader's gender; the old tag page lists one tag's works, paged.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchArea implements StubServer.Area {
    static final int PAGE_SIZE = 10;
    private static final int HOT_WORDS = 6;

    @Override
    public void register(StubServer server) {
        server.route("/api/search/getHotWords", SearchArea::hotWords);
        server.route("/api/search/autoComplete", SearchArea::autoComplete);
        server.route("/api/search/searchByKeyWords", SearchArea::search);
        server.route("/api/search/searchByKeyWordsAndType", SearchArea::searchPage);
        server.route("/api/cartoons/othersLike", SearchArea::othersLike);
        server.route("/api/search/searchById", SearchArea::searchById);
    }

    private static Object hotWords(StubServer.Call call) {
        List<JsonObject> works = Catalogue.sort(call.server.data.works(0, 0), "hot");
        JsonArray words = new JsonArray();
        for (JsonObject work : works.subList(0, Math.min(HOT_WORDS, works.size()))) {
            words.add(work.get("title").getAsString());
        }
        java.util.Map<String, Object> reply = StubServer.ok(words);
        reply.put("keyword", works.isEmpty() ? "" : works.get(0).get("title").getAsString());
        return reply;
    }

    private static Object autoComplete(StubServer.Call call) {
        JsonArray words = new JsonArray();
        for (JsonObject work : matches(call, call.param("word", ""), 0)) {
            words.add(work.get("title").getAsString());
        }
        return StubServer.ok(words);
    }

    /** One tab per content type with matches: its title, total count and first page of rows. */
    private static Object search(StubServer.Call call) {
        String text = call.param("text", "");
        JsonArray tabs = new JsonArray();
        for (String type : call.server.data.object("types").keySet()) {
            List<JsonObject> found = matches(call, text, Integer.parseInt(type));
            if (found.isEmpty()) {
                continue;
            }
            JsonArray rows = new JsonArray();
            JsonObject title = new JsonObject();
            title.addProperty("data_type", "title");
            title.addProperty("title", typeName(call, type));
            rows.add(title);
            rows.addAll(rows(call, Catalogue.page(found, 0, PAGE_SIZE)));
            JsonObject tab = new JsonObject();
            tab.addProperty("type", Integer.parseInt(type));
            tab.addProperty("title", typeName(call, type));
            tab.addProperty("total_count", found.size());
            tab.add("data", rows);
            tabs.add(tab);
        }
        return StubServer.ok(tabs);
    }

    /** The 0-based page `page` of a content type's matches. */
    private static Object searchPage(StubServer.Call call) {
        List<JsonObject> found = matches(call, call.param("text", ""), call.intParam("type", 0));
        JsonObject page = new JsonObject();
        page.addProperty("total_count", found.size());
        page.add("data", rows(call, Catalogue.page(found, call.intParam("page", 0), PAGE_SIZE)));
        return StubServer.ok(page);
    }

    /** The 0-based page (20 a page) of one tag's works ("search_type" tag, "id" the tag's id), most read first. */
    private static Object searchById(StubServer.Call call) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject tag = call.server.data.find("tags", call.intParam("id", 0));
        if ("tag".equals(call.param("search_type", "")) && tag != null) {
            for (JsonObject work : call.server.data.works(0, 0)) {
                if (work.getAsJsonArray("tags").contains(tag.get("name"))) {
                    found.add(work);
                }
            }
        }
        Map<String, Object> page = StubServer.ok(rows(call, Catalogue.page(Catalogue.sort(found, "hot"), call.intParam("page", 0), 20)));
        page.put("total_count", found.size());
        return page;
    }

    private static Object othersLike(StubServer.Call call) {
        List<JsonObject> works = Catalogue.sort(call.server.data.works(call.intParam("type", 1), call.intParam("sex_tag", 0)), "score");
        return StubServer.ok(rows(call, works.subList(0, Math.min(HOT_WORDS, works.size()))));
    }

    /** Works of a type (0 for all) whose title or author holds the word, ignoring case; most read first. */
    private static List<JsonObject> matches(StubServer.Call call, String word, int type) {
        String k = word.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (k.isEmpty()) {
            return found;
        }
        for (JsonObject work : call.server.data.works(type, 0)) {
            if (work.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)
                    || work.has("author") && work.get("author").getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                found.add(work);
            }
        }
        return Catalogue.sort(found, "hot");
    }

    private static JsonArray rows(StubServer.Call call, List<JsonObject> works) {
        JsonArray rows = new JsonArray();
        for (JsonObject work : works) {
            int id = work.get("id").getAsInt();
            StringBuilder tags = new StringBuilder();
            for (JsonElement tag : work.getAsJsonArray("tags")) {
                tags.append(tags.length() == 0 ? "" : "/").append(tag.getAsString());
            }
            JsonObject row = new JsonObject();
            row.addProperty("data_type", "content");
            row.addProperty("id", id);
            row.addProperty("type", work.get("type").getAsInt());
            row.addProperty("title", work.get("title").getAsString());
            row.addProperty("sub_title", work.has("author") ? work.get("author").getAsString() : "");
            row.addProperty("author", work.has("author") ? work.get("author").getAsString() : "");
            row.addProperty("description", work.get("description").getAsString());
            row.addProperty("tags", tags.toString());
            row.addProperty("show_str", work.get("hot").getAsInt() + " reads");
            row.addProperty("img_url", call.picture("cover", id));
            rows.add(row);
        }
        return rows;
    }

    private static String typeName(StubServer.Call call, String type) {
        return call.server.data.object("types").getAsJsonObject(type).get("name").getAsString();
    }
}

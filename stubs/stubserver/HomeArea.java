/*
 * Part of the app's servers' stand-in (StubServer): the home tab (HomeService, AdConversionService,
 * CalendarService). Categories, recommend cards built from the catalogue's home sections, card
 * turns, the home dialogs and the day-update lists.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class HomeArea implements StubServer.Area {
    private static final int CALENDAR_PAGE_SIZE = 12;

    @Override
    public void register(StubServer server) {
        server.route("/api/home/categories", call -> StubServer.ok(call.server.data.object("home").get("categories")));
        server.route("/api/home/index", HomeArea::index);
        server.route("/api/home/takeTurns", HomeArea::takeTurns);
        server.route("/api/home/getAnnouncementOfOpenHomepage", call -> dialog(call, "announcement"));
        server.route("/api/home/getMiniDialog", call -> dialog(call, "mini"));
        // The ad network's install attribution can't be had: no install here came from an ad.
        server.route("/api/adwords/conversion", call -> StubServer.error(1, "no ad conversion for this device"));
        server.route("/api/calender/list", HomeArea::calendar);
    }

    /** The cards of one home category, one per section of the catalogue, for the reader's gender. */
    private static Object index(StubServer.Call call) {
        int category = call.intParam("category_id", 0);
        int gender = call.intParam("sex_tag", 0);
        JsonArray cards = new JsonArray();
        for (JsonElement e : call.server.data.object("home").getAsJsonArray("sections")) {
            JsonObject section = e.getAsJsonObject();
            if (section.get("category_id").getAsInt() == category) {
                JsonObject card = card(call, section, 0, gender);
                if (card != null) {
                    cards.add(card);
                }
            }
        }
        if (!hasCategory(call, category)) {
            return StubServer.error(404, "no home category " + category);
        }
        return StubServer.ok(cards);
    }

    private static boolean hasCategory(StubServer.Call call, int id) {
        for (JsonElement e : call.server.data.object("home").getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** The next works of a card: request_param is "<section>:<offset>:<gender>" as index gave it. */
    private static Object takeTurns(StubServer.Call call) {
        String[] param = call.param("request_param", "").split(":");
        if (param.length != 3 || !String.join("", param).matches("[0-9]+")) {
            return StubServer.error(400, "bad request_param");
        }
        for (JsonElement e : call.server.data.object("home").getAsJsonArray("sections")) {
            JsonObject section = e.getAsJsonObject();
            if (section.get("id").getAsInt() == Integer.parseInt(param[0])) {
                return StubServer.ok(card(call, section, Integer.parseInt(param[1]), Integer.parseInt(param[2])));
            }
        }
        return StubServer.error(404, "no section " + param[0]);
    }

    /** A card {type, data} of a section's works from offset on (wrapping), or null with no works. */
    private static JsonObject card(StubServer.Call call, JsonObject section, int offset, int gender) {
        List<JsonObject> works = Catalogue.sort(call.server.data.works(section.get("type").getAsInt(), gender), section.get("sort").getAsString());
        if (section.has("tag")) {
            works.removeIf(w -> !w.getAsJsonArray("tags").contains(section.get("tag")));
        }
        if (works.isEmpty()) {
            return null;
        }
        int count = Math.min(section.get("count").getAsInt(), works.size());
        String kind = section.get("card").getAsString();
        JsonArray items = new JsonArray();
        for (int i = 0; i < count; i++) {
            items.add(item(call, works.get((offset + i) % works.size()), section, kind));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        if (section.has("title")) {
            data.addProperty("title", section.get("title").getAsString());
        }
        if (section.has("more")) {
            JsonObject more = new JsonObject();
            more.addProperty("more_action_url", section.get("more").getAsString());
            more.addProperty("track_data", "section=" + section.get("id"));
            data.add("more", more);
        }
        if (works.size() > count) {
            JsonObject turns = new JsonObject();
            turns.addProperty("next_request_param", section.get("id") + ":" + (offset + count) % works.size() + ":" + gender);
            turns.addProperty("track_data", "section=" + section.get("id"));
            data.add("take_turns", turns);
        }
        JsonObject card = new JsonObject();
        card.addProperty("type", kind);
        card.add("data", data);
        return card;
    }

    private static JsonObject item(StubServer.Call call, JsonObject work, JsonObject section, String kind) {
        int id = work.get("id").getAsInt();
        String action = String.format(call.server.data.object("types").getAsJsonObject(work.get("type").getAsString()).get("action").getAsString(), id);
        JsonObject item = new JsonObject();
        item.addProperty("action_url", action);
        item.addProperty("track_data", "work=" + id);
        JsonObject track = new JsonObject();
        track.addProperty("category_id", section.get("category_id").getAsInt());
        track.addProperty("section_id", section.get("id").getAsInt());
        track.addProperty("id", id);
        track.addProperty("url", action);
        item.add("old_track_data", track);
        if (kind.equals("banner_card")) {
            item.addProperty("image_url", call.picture("banner", id));
            item.addProperty("bg_image_url", call.picture("banner", id));
            return item;
        }
        JsonArray episodes = work.getAsJsonArray("episodes");
        item.addProperty("image_url", call.picture("cover", id));
        item.addProperty("title", work.get("title").getAsString());
        item.addProperty("sub_title", episodes.size() == 0 ? work.get("author").getAsString()
                : episodes.get(episodes.size() - 1).getAsJsonObject().get("title").getAsString());
        item.addProperty("description", work.get("description").getAsString());
        JsonObject subscript = new JsonObject();
        subscript.addProperty("words", String.valueOf(work.get("score").getAsDouble()));
        item.add("subscript", subscript);
        return item;
    }

    /** The first home dialog of this kind whose time has come and not passed, or no data. */
    private static Object dialog(StubServer.Call call, String kind) {
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : call.server.data.object("home").getAsJsonArray("dialogs")) {
            JsonObject dialog = e.getAsJsonObject();
            if (dialog.get("kind").getAsString().equals(kind) && dialog.get("start_time").getAsLong() <= now
                    && now < dialog.get("end_time").getAsLong()) {
                dialog.addProperty("image_url", call.picture("dialog", dialog.get("sub_id").getAsInt()));
                dialog.addProperty("mini_image_url", call.picture("dialog_mini", dialog.get("sub_id").getAsInt()));
                return StubServer.ok(dialog);
            }
        }
        return StubServer.ok(null);
    }

    /** One page (0-based) of the works of a type that update on a weekday (0 Sunday to 6 Saturday), latest first. */
    private static Object calendar(StubServer.Call call) {
        int day = call.intParam("day", -1);
        List<JsonObject> works = Catalogue.sort(call.server.data.works(call.intParam("type", 0), call.intParam("sex_tag", 0)), "new");
        works.removeIf(w -> !w.getAsJsonArray("update_days").contains(new JsonPrimitive(day)));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject work : Catalogue.page(works, call.intParam("page", 0), CALENDAR_PAGE_SIZE)) {
            int id = work.get("id").getAsInt();
            JsonArray episodes = work.getAsJsonArray("episodes");
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("title", work.get("title").getAsString());
            item.addProperty("horizontal_image_url", call.picture("banner", id));
            item.addProperty("image_url", call.picture("cover", id));
            item.addProperty("episodes_count", episodes.size());
            item.addProperty("episodes_title", episodes.size() == 0 ? "" : episodes.get(episodes.size() - 1).getAsJsonObject().get("title").getAsString());
            item.add("tag", work.get("tags"));
            JsonObject subscript = new JsonObject();
            subscript.addProperty("color", "#E0484F");
            subscript.addProperty("words", work.get("updated").getAsString().substring(5));
            item.add("subscript", subscript);
            items.add(item);
        }
        return StubServer.ok(items);
    }
}

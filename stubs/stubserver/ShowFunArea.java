/*
 * Part of the app's servers' stand-in (StubServer): the second app's (ShowFun) server, at the host
 * api.showfun.example, with its own data (stubs/stubserver/showfun.json, loaded at start). Its home
 * tabs, its home popup, the tabs of its hot pages, the signed-in user and users' profiles, log-in
 * and sign-up (by email and password, or a Google or Facebook account), profile changes and head
 * images (kept while the server runs), the videos' detail pages and episodes, the hot tabs' cards
 * and the signed-in user's collected videos (kept while the server runs), and the videos' comments
 * (new ones and likes kept while the server runs); a danmu sent on an episode is kept in "danmus"; the
 * page after a video's episode ends (its card, the other videos' cards); the player's videos by id, an
 * episode's stream (a silent WAV), likes on episodes (kept while the server runs), the last played video, an episode's danmus,
 * the home's recommended videos page by page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

final class ShowFunArea implements StubServer.Area {
    /** The private half of the key the app seals its account payloads with (PKCS#8, Base64). */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALk9Rni2EZAnK4GgRlN0XxK8P4MELOD2NJHrB57wFj8kdnsLGWxdWxQhPq8NHfFFSbppOCDNKIluN5m2np9CTlH8TUUpi9YtFKCZiKoTyJ7taUsdNr376gh+MfqQZjiBm3FYykJoHnm1IxlJH67koVN+Z6jmR/D4OQvkKjqgvA21AgMBAAECgYEAg6KTrbxUhsgPFrK6xxtvZHT5/TS+X68WdIs8gynB5WUX/SBKFMPSsV9emC8OFCJU3m9fP5ALOn5kbItl9W69EDg/AtSkHPpOClu1PPEe3Jj147Y4WZhTGAswkytXR1vYcnUKNECxrHOPfbg7dR+aQSsq7yMvWhxzJfmTobNmJhECQQDgx3GIFqZrOQbW5uvIcb0KejGNqLqhYze1IiELjCTFDEBKDhiPKE+q1t/pwGRJ7uwBAROeBXonYNltLvtmASOjAkEA0vfnF20hV5kKevoV232BQKchleilfEYJ2i/OdbBlYX0Eb9P4AgupYoMCg+5P+XG8Ij151IxE1uJXjbrIombexwJAQCTqIxnDl+mIKB9xvZunhKvmJDS4PYHgzdHVeEQf4hNi7T8khwXL5ka3Uy9R7z89HfQ+suOBPmeG5H95wlwk3QJBAJT2bFsTOH7E1iydVz+jL9e56zIRkn/caGqCZRKemgcrIi3gCvdOyqx/exAy/o9Qapn2tIaLALSGH3I42CAr6NMCQHhQ2BY0QJhHdf3yBHGAampnCLrbKGBdc9/loEfxSOPLG6ifTXdqYm5MmHIODQZ9mCbzA88Zat/2eL6nxURGPLY=";

    private JsonObject data;
    private final List<byte[]> images = new ArrayList<>();

    @Override
    public void register(StubServer server) {
        File file = new File(System.getProperty("stubserver.showfun", "stubs/stubserver/showfun.json"));
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A video without a picture of its own shows this server's placeholder picture of it, as the comic works do.
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject video = e.getAsJsonObject();
            if (video.get("image_url").getAsString().isEmpty()) {
                video.addProperty("image_url", server.base + "/pic/video/" + video.get("video_id").getAsString() + ".png");
            }
        }
        server.route("/api/home/groups", call -> StubServer.ok(data.getAsJsonArray("home_groups")));
        server.route("/api/home/dialog", this::dialog);
        server.route("/api/user/info", this::userInfo);
        server.route("api.showfun.example", "/api/user/profile", this::profile);
        server.route("api.showfun.example", "/api/user/login", call -> login(call, null));
        server.route("api.showfun.example", "/api/user/login/google", call -> login(call, "google_id"));
        server.route("api.showfun.example", "/api/user/login/facebook", call -> login(call, "facebook_id"));
        server.route("api.showfun.example", "/api/user/register", this::register);
        server.route("api.showfun.example", "/api/user/modify", this::modify);
        server.route("api.showfun.example", "/api/user/upload_image", this::upload);
        server.route("api.showfun.example", "/api/user/image/", this::image);
        server.route("api.showfun.example", "/api/video/detail", this::videoDetail);
        server.route("api.showfun.example", "/api/video/recommend/page", this::recommendPage);
        server.route("api.showfun.example", "/api/video/episodes", call -> {
            JsonObject video = video(call.param("video_id", ""));
            return video == null ? StubServer.error(404, "no such video")
                    : StubServer.ok(likes(episodes(video, call.intParam("start", 0), call.intParam("end", -1)), call));
        });
        server.route("api.showfun.example", "/api/video/infos", this::videoInfos);
        server.route("api.showfun.example", "/api/video/recommend/list", call -> {
            JsonArray videos = data.getAsJsonArray("videos");
            int size = call.intParam("page_size", 10);
            JsonArray page = new JsonArray();
            for (int i = call.intParam("page", 0) * size; i < Math.min(videos.size(), (call.intParam("page", 0) + 1) * size); i++) {
                JsonObject video = videos.get(i).getAsJsonObject().deepCopy();
                video.add("episodes", likes(episodes(video, 0, 19), call));
                page.add(video);
            }
            return StubServer.ok(page);
        });
        server.route("api.showfun.example", "/api/video/play_info", this::playInfo);
        server.route("api.showfun.example", "/media/", this::stream);
        server.route("api.showfun.example", "/api/video/episode/like", this::likeEpisode);
        server.route("api.showfun.example", "/api/video/episode/latest", this::latestEpisode);
        server.route("api.showfun.example", "/api/danmu/list", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : call.server.data.list("danmus", d -> d.get("episode_id").getAsString().equals(call.param("episode_id", "")))) {
                JsonObject item = new JsonObject();
                item.add("playtime", d.get("time"));
                item.add("uid", d.get("user_id"));
                JsonObject text = new JsonObject();
                text.add("text", d.get("content"));
                JsonArray content = new JsonArray();
                content.add(text);
                item.add("content", content);
                list.add(item);
            }
            return StubServer.ok(list);
        });
        server.route("api.showfun.example", "/api/special/list", this::hotList);
        server.route("api.showfun.example", "/api/video/collect", call -> collect(call, true));
        server.route("api.showfun.example", "/api/video/collect/cancel", call -> collect(call, false));
        server.route("api.showfun.example", "/api/video/collects", this::collects);
        server.route("api.showfun.example", "/api/video/collects/cancel", this::cancelCollects);
        server.route("api.showfun.example", "/api/comment/list", this::comments);
        server.route("api.showfun.example", "/api/comment/send", this::sendComment);
        server.route("api.showfun.example", "/api/comment/like", this::likeComment);
        server.route("api.showfun.example", "/api/danmu/send", this::sendDanMu);
        server.route("/api/special/tags", call -> {
            JsonObject tags = data.getAsJsonObject("special_tags");
            String id = call.param("id", "");
            return tags.has(id) ? StubServer.ok(tags.get(id)) : StubServer.error(404, "no such group: " + id);
        });
    }

    /**
     * A page of a video's detail: on the first, the video (with its first 20 episodes) and the
     * title over the others; on each, a page of the other videos.
     */
    private Object videoDetail(StubServer.Call call) {
        JsonObject video = video(call.param("video_id", ""));
        if (video == null) {
            return StubServer.error(404, "no such video");
        }
        int page = call.intParam("page", 0);
        int size = call.intParam("page_size", 10);
        JsonArray items = new JsonArray();
        if (page == 0) {
            JsonObject info = video.deepCopy();
            info.remove("related_recommend");
            info.add("episodes", episodes(video, 0, 19));
            items.add(item("detail_header", info));
            JsonObject title = new JsonObject();
            title.addProperty("title", "More videos");
            items.add(detailRow("detail_other_video_title", title));
        }
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (!e.getAsJsonObject().get("video_id").equals(video.get("video_id"))) {
                JsonObject other = e.getAsJsonObject().deepCopy();
                other.remove("related_recommend");
                others.add(other);
            }
        }
        for (int i = page * size; i < Math.min(others.size(), (page + 1) * size); i++) {
            items.add(item("detail_other_video", others.get(i)));
        }
        JsonObject detail = new JsonObject();
        detail.add("title", video.get("video_title"));
        detail.add("related_recommend", video.get("related_recommend"));
        detail.add("items", items);
        return StubServer.ok(detail);
    }

    /**
     * The page after a video's episode ends: the video (collected by the signed-in user or not, with
     * its share text), a title, the other videos' cards, most watched first, and the video's related
     * recommendation.
     */
    private synchronized Object recommendPage(StubServer.Call call) {
        JsonObject video = video(call.param("video_id", ""));
        if (video == null) {
            return StubServer.error(404, "no such video");
        }
        JsonObject header = new JsonObject();
        header.add("video_title", video.get("video_title"));
        header.add("image_url", video.get("image_url"));
        header.addProperty("collect_state", collects(find("token", String.valueOf(call.token()))).contains(video.get("video_id")) ? 1 : 0);
        JsonObject share = new JsonObject();
        share.addProperty("content", video.get("video_title").getAsString() + " https://www.videoshare.example/web/share/video?video=" + video.get("video_id").getAsString());
        header.add("share_v1", share);
        JsonArray items = new JsonArray();
        items.add(detailRow("page_header", header));
        JsonObject title = new JsonObject();
        title.addProperty("type", "line_title");
        title.addProperty("data", "You may also like");
        items.add(title);
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (!e.getAsJsonObject().get("video_id").equals(video.get("video_id"))) {
                others.add(e.getAsJsonObject());
            }
        }
        others.sort((a, b) -> Long.compare(b.get("hot").getAsLong(), a.get("hot").getAsLong()));
        for (JsonObject other : others) {
            JsonObject card = new JsonObject();
            card.add("video_title", other.get("video_title"));
            card.add("image_url", other.get("image_url"));
            card.addProperty("action_url", "showfun://app/main/detail?video_id=" + other.get("video_id").getAsString());
            items.add(detailRow("recommend_item", card));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.add("related", video.get("related_recommend"));
        return StubServer.ok(page);
    }

    /**
     * A page of a hot tab's cards; a card that names a video carries it, marked collected when the
     * signed-in user collected it.
     */
    private synchronized Object hotList(StubServer.Call call) {
        JsonObject lists = data.getAsJsonObject("special_lists");
        String id = call.param("id", "");
        if (!lists.has(id)) {
            return StubServer.error(404, "no such tab: " + id);
        }
        JsonArray cards = lists.getAsJsonArray(id);
        int page = call.intParam("page", 0);
        int size = call.intParam("page_size", 20);
        JsonArray collects = collects(find("token", String.valueOf(call.token())));
        JsonArray result = new JsonArray();
        for (int i = page * size; i < Math.min(cards.size(), (page + 1) * size); i++) {
            JsonObject card = cards.get(i).getAsJsonObject().deepCopy();
            JsonObject body = card.getAsJsonObject("data");
            if (body.has("video_id")) {
                JsonObject video = video(body.remove("video_id").getAsString()).deepCopy();
                video.remove("related_recommend");
                video.addProperty("collect_status", collects.contains(video.get("video_id")) ? 1 : 0);
                body.add("video", video);
            }
            result.add(card);
        }
        return StubServer.ok(result);
    }

    /** The signed-in user collects a video (newest first), or no longer does; -1103 / -1104 refuse it. */
    private synchronized Object collect(StubServer.Call call, boolean add) {
        JsonObject user = find("token", String.valueOf(call.token()));
        JsonObject video = video(call.param("video_id", ""));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        if (video == null) {
            return StubServer.error(404, "no such video");
        }
        JsonArray collects = collects(user);
        if (add == collects.contains(video.get("video_id"))) {
            return StubServer.error(add ? -1103 : -1104, add ? "Already collected" : "Not collected");
        }
        JsonArray changed = new JsonArray();
        if (add) {
            changed.add(video.get("video_id"));
        }
        for (JsonElement e : collects) {
            if (!e.equals(video.get("video_id"))) {
                changed.add(e);
            }
        }
        user.add("collects", changed);
        return StubServer.ok(add ? "Collected" : "Removed from your collection");
    }

    /** A page (offset, limit) of the signed-in user's collected videos, each with its update tag. */
    private synchronized Object collects(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        JsonArray collects = collects(user);
        int offset = call.intParam("offset", 0);
        JsonArray result = new JsonArray();
        for (int i = offset; i < Math.min(collects.size(), offset + call.intParam("limit", 50)); i++) {
            JsonObject video = video(collects.get(i).getAsString()).deepCopy();
            video.remove("related_recommend");
            video.addProperty("collect_status", 1);
            JsonObject tag = new JsonObject();
            tag.addProperty("is_updated", video.get("update_desc").getAsString().startsWith("Updated"));
            tag.add("text", video.get("update_desc"));
            JsonObject item = new JsonObject();
            item.add("video", video);
            item.add("tag", tag);
            result.add(item);
        }
        return StubServer.ok(result);
    }

    /** The signed-in user no longer collects the videos named by "ids" (joined by commas). */
    private synchronized Object cancelCollects(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        List<String> ids = Arrays.asList(call.param("ids", "").split(","));
        JsonArray kept = new JsonArray();
        for (JsonElement e : collects(user)) {
            if (!ids.contains(e.getAsString())) {
                kept.add(e);
            }
        }
        user.add("collects", kept);
        return StubServer.ok("Removed from your collection");
    }

    /**
     * A page (page, page_size) of a video's comments, or of an episode's when no video is named,
     * newest first, each with its like count and whether the signed-in user likes it.
     */
    private synchronized Object comments(StubServer.Call call) {
        int videoId = call.intParam("video_id", -1);
        String key = videoId >= 0 ? "video_id" : "episode_id";
        int id = videoId >= 0 ? videoId : call.intParam("episode_id", -1);
        JsonObject user = find("token", String.valueOf(call.token()));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                all.add(0, e.getAsJsonObject());
            }
        }
        int page = call.intParam("page", 0);
        int size = call.intParam("page_size", 20);
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            JsonObject comment = all.get(i).deepCopy();
            JsonArray likes = comment.getAsJsonArray("likes");
            comment.remove("likes");
            comment.addProperty("like_count", likes.size());
            comment.addProperty("is_liked", user != null && likes.contains(user.get("user_id")));
            list.add(comment);
        }
        JsonObject result = new JsonObject();
        result.addProperty("cursor", String.valueOf(page + 1));
        result.addProperty("total", all.size());
        result.add("comments", list);
        return StubServer.ok(result);
    }

    /** The signed-in user comments on a video; a reply starts with a mention of the comment it answers. */
    private synchronized Object sendComment(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.error(400, "empty comment");
        }
        JsonArray comments = data.getAsJsonArray("comments");
        JsonObject replied = comment(call.intParam("reply_id", -1));
        if (replied != null) {
            content = "<@" + replied.get("id").getAsInt() + "|" + replied.get("name").getAsString() + "> " + content;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", comments.size() == 0 ? 1 : comments.get(comments.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
        comment.addProperty("video_id", call.intParam("video_id", -1));
        comment.addProperty("episode_id", call.intParam("episode_id", -1));
        comment.addProperty("user_id", user.get("user_id").getAsInt());
        comment.add("name", user.get("nick_name"));
        comment.add("head_url", user.get("image_url"));
        comment.addProperty("content", content);
        comment.addProperty("time", LocalDateTime.now(ZoneOffset.UTC).toLocalDate().toString());
        comment.add("likes", new JsonArray());
        comments.add(comment);
        return StubServer.ok(null);
    }

    /** The signed-in user's danmu on an episode, at a time of its play (ms): kept in the server's "danmus". */
    private synchronized Object sendDanMu(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.error(400, "empty danmu");
        }
        JsonObject danmu = new JsonObject();
        danmu.addProperty("episode_id", call.param("episode_id", ""));
        danmu.addProperty("user_id", user.get("user_id").getAsInt());
        danmu.addProperty("time", Long.parseLong(call.param("time", "0")));
        danmu.addProperty("content", content);
        call.server.data.add("danmus", danmu);
        return StubServer.ok(null);
    }

    /** The signed-in user likes a comment (status 0) or takes the like back (-1). */
    private synchronized Object likeComment(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        JsonObject comment = comment(call.intParam("comment_id", -1));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        if (comment == null) {
            return StubServer.error(404, "no such comment");
        }
        JsonArray likes = comment.getAsJsonArray("likes");
        likes.remove(user.get("user_id"));
        if (call.intParam("status", 0) == 0) {
            likes.add(user.get("user_id"));
        }
        return StubServer.ok(null);
    }

    private JsonObject comment(int id) {
        for (JsonElement e : data.getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray collects(JsonObject user) {
        return user != null && user.has("collects") ? user.getAsJsonArray("collects") : new JsonArray();
    }

    /** How many users collect the video. */
    private int collectors(JsonObject video) {
        int count = 0;
        for (JsonElement user : data.getAsJsonArray("users")) {
            count += collects(user.getAsJsonObject()).contains(video.get("video_id")) ? 1 : 0;
        }
        return count;
    }

    /** The player's videos by id (comma-separated), each with its first 20 episodes, the user's collect state and its collectors' count. */
    private synchronized Object videoInfos(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        JsonArray list = new JsonArray();
        for (String id : call.param("video_ids", "").split(",")) {
            JsonObject video = video(id.trim());
            if (video != null) {
                JsonObject info = video.deepCopy();
                info.add("episodes", likes(episodes(video, 0, 19), call));
                info.addProperty("collect_status", collects(user).contains(video.get("video_id")) ? 1 : 0);
                info.addProperty("collect_count", collectors(video));
                list.add(info);
            }
        }
        return StubServer.ok(list);
    }

    /** An episode's stream and its video's aspect ratio; an episode the data doesn't hold is refused. */
    private Object playInfo(StubServer.Call call) {
        String episode = call.param("episode_id", "");
        JsonObject video = videoOf(episode);
        if (video == null) {
            return StubServer.error(404, "no such episode");
        }
        JsonObject info = new JsonObject();
        info.addProperty("play_url", call.server.base + "/api.showfun.example/media/" + episode + ".wav");
        info.add("aspect_ratio", video.get("aspect_ratio"));
        return StubServer.ok(info);
    }

    /** The stream of an episode (media/<episode id>.wav): 30 seconds of silence, as the comic app's streams. */
    private Object stream(StubServer.Call call) {
        if (videoOf(call.path.substring(call.path.lastIndexOf('/') + 1).replace(".wav", "")) == null) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        return new StubServer.Reply(200, "audio/wav", MediaArea.silence(30));
    }

    /** The video an episode id names (the video's id times 100 plus the episode's number from 1), or null. */
    private JsonObject videoOf(String episodeId) {
        int id = episodeId.matches("\\d{1,9}") ? Integer.parseInt(episodeId) : -1;
        JsonObject video = id < 0 ? null : video(String.valueOf(id / 100));
        return video != null && id % 100 >= 1 && id % 100 <= video.get("episode_count").getAsInt() ? video : null;
    }

    /** The signed-in user likes an episode (like=1) or takes the like back (0); kept in "episode_likes". */
    private synchronized Object likeEpisode(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        String episode = call.param("episode_id", "");
        call.server.data.remove("episode_likes", like -> like.get("episode_id").getAsString().equals(episode)
                && like.get("user_id").equals(user.get("user_id")));
        if (call.intParam("like", 1) == 1) {
            JsonObject like = new JsonObject();
            like.addProperty("episode_id", episode);
            like.add("user_id", user.get("user_id"));
            call.server.data.add("episode_likes", like);
        }
        return StubServer.ok(null);
    }

    /** The signed-in user's last played video, kept as "latest_video". */
    private synchronized Object latestEpisode(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        user.addProperty("latest_video", call.param("video_id", ""));
        return StubServer.ok(null);
    }

    /** Episodes with their like counts, and whether the signed-in user likes each. */
    private synchronized JsonArray likes(JsonArray episodes, StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        for (JsonElement e : episodes) {
            JsonObject episode = e.getAsJsonObject();
            List<JsonObject> likes = call.server.data.list("episode_likes", like -> like.get("episode_id").equals(episode.get("id")));
            episode.addProperty("like", likes.size());
            episode.addProperty("is_like", user != null && likes.stream().anyMatch(like -> like.get("user_id").equals(user.get("user_id"))) ? 1 : 0);
        }
        return episodes;
    }

    private JsonObject video(String id) {
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("video_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A video's episodes numbered start to end (both included, zero-based), made from its episode
     * count; an episode's id is the video's id times 100 plus its number from 1, its picture the
     * video's, its share text the video's title, the episode and its web link.
     */
    private static JsonArray episodes(JsonObject video, int start, int end) {
        JsonArray list = new JsonArray();
        String id = video.get("video_id").getAsString();
        for (int n = Math.max(start, 0); n <= Math.min(end, video.get("episode_count").getAsInt() - 1); n++) {
            JsonObject episode = new JsonObject();
            episode.addProperty("id", String.valueOf(Integer.parseInt(id) * 100 + n + 1));
            episode.addProperty("episode_num", n);
            episode.addProperty("episode_name", "Episode " + (n + 1));
            episode.add("image_url", video.get("image_url"));
            JsonObject share = new JsonObject();
            share.addProperty("content", video.get("video_title").getAsString() + " Episode " + (n + 1)
                    + " https://www.videoshare.example/web/share/video?video=" + id + "&episode=" + n);
            episode.add("share", share);
            list.add(episode);
        }
        return list;
    }

    private static JsonObject item(String type, JsonObject videoInfo) {
        JsonObject data = new JsonObject();
        data.add("video_info", videoInfo);
        return detailRow(type, data);
    }

    private static JsonObject detailRow(String type, JsonObject data) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.add("data", data);
        return row;
    }

    /**
     * The popups running now (their ids), and the first of them the app hasn't shown under its
     * current key (the app sends what it showed as show_time: id, key, time).
     */
    private synchronized Object dialog(StubServer.Call call) {
        long now = LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC);
        JsonArray shown = call.params.containsKey("show_time")
                ? JsonParser.parseString(call.params.get("show_time")).getAsJsonArray() : new JsonArray();
        JsonArray ids = new JsonArray();
        JsonObject ui = null;
        for (JsonElement e : data.getAsJsonArray("home_dialogs")) {
            JsonObject dialog = e.getAsJsonObject();
            if (NoticeArea.seconds(dialog.get("from").getAsString()) > now || NoticeArea.seconds(dialog.get("to").getAsString()) < now) {
                continue;
            }
            ids.add(dialog.get("id"));
            if (ui == null && !wasShown(shown, dialog)) {
                JsonObject fields = dialog.deepCopy();
                fields.addProperty("expired_time", NoticeArea.seconds(dialog.get("to").getAsString()));
                ui = new JsonObject();
                ui.add("style", dialog.get("style"));
                ui.add("data", fields);
            }
        }
        JsonObject result = new JsonObject();
        result.add("ids", ids);
        result.add("ui", ui);
        return StubServer.ok(result);
    }

    private static boolean wasShown(JsonArray shown, JsonObject dialog) {
        for (JsonElement e : shown) {
            JsonObject time = e.getAsJsonObject();
            if (time.get("id").getAsInt() == dialog.get("id").getAsInt() && time.has("key")
                    && time.get("key").getAsString().equals(dialog.get("key").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Another user's public profile, by user_id. */
    private synchronized Object profile(StubServer.Call call) {
        int id = call.intParam("user_id", 0);
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_id").getAsInt() == id) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                user.remove("token");
                user.remove("birthday");
                user.remove("password");
                return StubServer.ok(user);
            }
        }
        return StubServer.error(404, "no such user: " + id);
    }

    private synchronized Object userInfo(StubServer.Call call) {
        String token = call.token();
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                user.remove("token");
                user.remove("password");
                return StubServer.ok(user);
            }
        }
        return StubServer.error(401, "not logged in");
    }

    /**
     * The account payload of a log-in or sign-up: RSA blocks under the app's key, holding JSON
     * with the request's timestamp; null when it can't be read or was made for another request.
     */
    private static JsonObject payload(StubServer.Call call) throws Exception {
        if (call.param("data", "").isEmpty()) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        byte[] sealed = Base64.getDecoder().decode(call.param("data", ""));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sealed.length; i += 128) {
            text.append(new String(cipher.doFinal(sealed, i, Math.min(128, sealed.length - i)), StandardCharsets.UTF_8));
        }
        JsonObject json = JsonParser.parseString(text.toString()).getAsJsonObject();
        return json.has("timestamp") && json.get("timestamp").getAsString().equals(call.param("timestamp", "-"))
                ? json : null;
    }

    /**
     * Log-in: by email and password ([idKey] null), or by a Google or Facebook id, which signs up
     * a new user at its first log-in. Each log-in starts a session with a new token.
     */
    private synchronized Object login(StubServer.Call call, String idKey) throws Exception {
        JsonObject request = payload(call);
        if (request == null) {
            return StubServer.error(400, "bad payload");
        }
        String key = idKey == null ? "email" : idKey;
        JsonObject user = find(key, request.has(key) ? request.get(key).getAsString() : "");
        if (idKey == null && (user == null || !user.has("password")
                || !user.get("password").getAsString().equals(request.get("password").getAsString()))) {
            return StubServer.error(401, "Wrong email or password");
        }
        if (user == null) {
            String name = request.has("name") ? request.get("name").getAsString()
                    : request.has("nickname") ? request.get("nickname").getAsString() : "";
            user = newUser(key, request.get(key).getAsString(), name);
        }
        return session(user);
    }

    /** Sign-up by email and password; an email can hold one account only. */
    private synchronized Object register(StubServer.Call call) throws Exception {
        JsonObject request = payload(call);
        if (request == null) {
            return StubServer.error(400, "bad payload");
        }
        String email = request.get("email").getAsString();
        if (find("email", email) != null) {
            return StubServer.error(409, "This email already has an account");
        }
        JsonObject user = newUser("email", email, email.substring(0, Math.max(0, email.indexOf('@'))));
        user.addProperty("password", request.get("password").getAsString());
        return session(user);
    }

    private JsonObject find(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!value.isEmpty() && user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject newUser(String key, String value, String name) {
        int id = 7001;
        for (JsonElement e : data.getAsJsonArray("users")) {
            id = Math.max(id, e.getAsJsonObject().get("user_id").getAsInt() + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty(key, value);
        user.addProperty("nick_name", name);
        user.addProperty("image_url", "");
        user.addProperty("gender", 0);
        data.getAsJsonArray("users").add(user);
        return user;
    }

    /** A new session of [user]: its token, and the user as the app keeps it. */
    private static Object session(JsonObject user) {
        String token = "showfun-" + UUID.randomUUID();
        user.addProperty("token", token);
        JsonObject info = user.deepCopy();
        info.remove("token");
        info.remove("password");
        JsonObject result = new JsonObject();
        result.add("user_info", info);
        result.addProperty("token", token);
        return StubServer.ok(result);
    }

    /** The signed-in user changes the fields the request names (nick_name, image_url, gender, birthday, intro). */
    private synchronized Object modify(StubServer.Call call) {
        JsonObject user = find("token", String.valueOf(call.token()));
        if (user == null) {
            return StubServer.error(401, "not logged in");
        }
        for (String key : new String[] {"nick_name", "image_url", "birthday", "intro"}) {
            if (call.params.containsKey(key)) {
                user.addProperty(key, call.params.get(key));
            }
        }
        if (call.params.containsKey("gender")) {
            user.addProperty("gender", call.intParam("gender", 0));
        }
        return StubServer.ok(null);
    }

    /** A head image uploaded as the multipart part "image"; answers where it is served. */
    private synchronized Object upload(StubServer.Call call) {
        String type = String.valueOf(call.headers.getFirst("Content-Type"));
        if (find("token", String.valueOf(call.token())) == null || !type.contains("boundary=")) {
            return StubServer.error(401, "not logged in");
        }
        int start = indexOf(call.body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0) + 4;
        int end = indexOf(call.body, ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8), start);
        if (start < 4 || end < 0) {
            return StubServer.error(400, "no image");
        }
        images.add(Arrays.copyOfRange(call.body, start, end));
        JsonObject result = new JsonObject();
        result.addProperty("image_url", call.server.base + "/api.showfun.example/api/user/image/" + (images.size() - 1) + ".jpg");
        return StubServer.ok(result);
    }

    private synchronized Object image(StubServer.Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".jpg", "");
        int index = name.matches("\\d+") ? Integer.parseInt(name) : -1;
        return index >= 0 && index < images.size() ? new StubServer.Reply(200, "image/jpeg", images.get(index))
                : StubServer.error(404, "no such image");
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(0, from); i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}

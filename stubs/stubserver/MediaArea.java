/*
 * Part of the app's servers' stand-in (StubServer): video and audio book playback. The swipe
 * player's pages of video works (cartoons/detailInfo), a video episode's streams
 * (cartoonvideo/episodeinfo) and the stream itself (video/<episode>.wav, silent like the audio). An audio
 * episode's stream URL (soundfictioncontent/getContent), computed from the catalogue's works of
 * type 4 and their episodes, and the stream itself (audio/<work>/<episode>.wav: a short silent
 * WAV clip, one second per ten minutes of the episode's duration); the listening and watching time
 * the players report (mission/watchTime), kept in the list "watch_times". A video episode's danmaku
 * (danmaku/list, from the list "danmakus") and the ones users send (danmaku/send, signed in, kept there).
 * A signed-in viewer's like of a video episode (cartooncontent/like, once each, kept in the list "video_likes").
 * Asked with a work's cartoon_id and no episode_id (a work's info tab), the like is the work's, kept in "work_likes".
 * A comic episode's like (the comic reader's) is kept in "episode_likes", which DetailArea's episode list reads.
 * The full-screen player's video (cartoonvideo/videoInfo) and play scripts of its episodes
 * (video_kankan_tags/v2/api/cartoons/mp4Script.json).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MediaArea implements StubServer.Area {
    private static final int COMIC = 1;
    private static final int VIDEO = 2;
    private static final int AUDIO_BOOK = 4;

    @Override
    public void register(StubServer server) {
        server.route("/api/soundfictioncontent/getContent", MediaArea::audioSource);
        server.route("/api/mission/watchTime", MediaArea::watchTime);
        server.route("/audio/", MediaArea::audioStream);
        server.route("/api/cartoons/detailInfo", MediaArea::videoPages);
        server.route("/api/cartoonvideo/episodeinfo", MediaArea::videoSource);
        server.route("/api/cartooncontent/like", MediaArea::likeVideoEpisode);
        server.route("/video/", MediaArea::videoStream);
        server.route("/api/danmaku/list", MediaArea::danmakuList);
        server.route("/api/danmaku/send", MediaArea::danmakuSend);
        server.route("/video_kankan_tags/v2/api/cartoons/mp4Script.json", MediaArea::videoScript);
        server.route("/api/cartoonvideo/videoInfo", MediaArea::videoInfo);
    }

    /** The episode of that id among the works of a type, with its work's id, or null. */
    private static JsonObject episode(StubServer.Call call, int type, int episodeId) {
        for (JsonObject work : call.server.data.works(type, 0)) {
            for (JsonElement episode : work.getAsJsonArray("episodes")) {
                if (episode.getAsJsonObject().get("id").getAsInt() == episodeId) {
                    JsonObject found = episode.getAsJsonObject();
                    found.addProperty("work_id", work.get("id").getAsInt());
                    return found;
                }
            }
        }
        return null;
    }

    private static Object audioSource(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", 0);
        JsonObject episode = episode(call, AUDIO_BOOK, episodeId);
        if (episode == null) {
            return StubServer.error(404, "no such audio episode: " + episodeId);
        }
        return StubServer.ok(call.server.base + "/media.comicreader.example/audio/"
                + episode.get("work_id").getAsInt() + "/" + episodeId + ".wav");
    }

    /** The video works, from the one asked for on, one page (0-based) at a time, for the swipe player. */
    private static Object videoPages(StubServer.Call call) {
        List<JsonObject> videos = Catalogue.sort(call.server.data.works(VIDEO, 0), "id");
        int first = call.intParam("id", 0);
        videos.sort(Comparator.comparing(w -> w.get("id").getAsInt() != first));
        List<Map<String, Object>> page = new ArrayList<>();
        for (JsonObject work : Catalogue.page(videos, call.intParam("page", 0), call.intParam("page_size", 5))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", work.get("id").getAsInt());
            item.put("title", work.get("title").getAsString());
            item.put("type", VIDEO);
            item.put("author", work.get("author").getAsString());
            item.put("description", work.get("description").getAsString());
            item.put("img_url", call.picture("cover", work.get("id").getAsInt()));
            item.put("episodes_count", work.getAsJsonArray("episodes").size());
            item.put("video_id", work.get("id").getAsInt());
            page.add(item);
        }
        return StubServer.ok(page);
    }

    /** A video episode's streams: its own and, as the backup, the same episode on the second line. */
    private static Object videoSource(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", 0);
        if (episode(call, VIDEO, episodeId) == null) {
            return StubServer.error(404, "no such video episode: " + episodeId);
        }
        String stream = call.server.base + "/media.comicreader.example/video/" + episodeId + ".wav";
        Map<String, Object> backup = new LinkedHashMap<>();
        backup.put("play_url", stream + "?line=2");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("play_url", stream);
        info.put("aspect_ratio", "16:9");
        info.put("is_support_full_screen", 1);
        info.put("backup_list", Collections.singletonList(backup));
        return StubServer.ok(info);
    }

    /** The full-screen player's video (`video_id`: a video work is its own video): its title and episodes. */
    private static Object videoInfo(StubServer.Call call) {
        JsonObject work = call.server.data.find("works", call.intParam("video_id", -1));
        if (work == null || work.get("type").getAsInt() != VIDEO) {
            return StubServer.error(404, "no such video");
        }
        List<Map<String, Object>> episodes = new ArrayList<>();
        for (JsonElement e : work.getAsJsonArray("episodes")) {
            Map<String, Object> episode = new LinkedHashMap<>();
            episode.put("id", e.getAsJsonObject().get("id").getAsInt());
            episode.put("title", e.getAsJsonObject().get("title").getAsString());
            episodes.add(episode);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", work.get("id").getAsInt());
        info.put("title", work.get("title").getAsString());
        info.put("image", call.picture("cover", work.get("id").getAsInt()));
        info.put("episodes_count", episodes.size());
        info.put("episodes", episodes);
        return StubServer.ok(info);
    }

    /**
     * The full-screen player's sources of a video work's episode (`id`, the episode's 0-based position `episode_id`,
     * absent for the first): one line, whose play script (read by the native-library stand-in stubs/native/site.c)
     * names the episode's stream and its length in seconds.
     */
    private static Object videoScript(StubServer.Call call) {
        JsonObject work = call.server.data.find("works", call.intParam("id", -1));
        int position = call.intParam("episode_id", 0);
        if (work == null || work.get("type").getAsInt() != VIDEO || position >= work.getAsJsonArray("episodes").size()) {
            return StubServer.error(404, "no such video episode");
        }
        JsonObject episode = work.getAsJsonArray("episodes").get(position).getAsJsonObject();
        Map<String, Object> source = new LinkedHashMap<>();
        source.put("site", "stubserver");
        source.put("name", "Line 1");
        source.put("type", "wav");
        source.put("script", call.server.base + "/media.comicreader.example/video/" + episode.get("id").getAsInt() + ".wav "
                + Math.max(1, episode.get("duration").getAsInt() / 600) + "\n");
        return StubServer.ok(Collections.singletonList(source));
    }

    private static Object videoStream(StubServer.Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".wav", "");
        JsonObject episode = name.matches("\\d+") ? episode(call, VIDEO, Integer.parseInt(name)) : null;
        if (episode == null) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        return new StubServer.Reply(200, "audio/wav", silence(Math.max(1, episode.get("duration").getAsInt() / 600)));
    }

    private static Object audioStream(StubServer.Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".wav", "");
        JsonObject episode = name.matches("\\d+") ? episode(call, AUDIO_BOOK, Integer.parseInt(name)) : null;
        if (episode == null) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        return new StubServer.Reply(200, "audio/wav", silence(Math.max(1, episode.get("duration").getAsInt() / 600)));
    }

    /** A mono 16-bit 8 kHz WAV file of that many seconds of silence. */
    static byte[] silence(int seconds) {
        int size = seconds * 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        return wav.array();
    }

    /** An episode's danmaku in play-time order, each as its sender and one text segment. */
    private static Object danmakuList(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        List<JsonObject> found = call.server.data.list("danmakus", d -> d.get("episode_id").getAsInt() == episodeId);
        found.sort(Comparator.comparingLong(d -> d.get("playtime").getAsLong()));
        for (JsonObject d : found) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", d.get("id").getAsLong());
            item.put("playtime", d.get("playtime").getAsLong());
            item.put("uid", d.get("uid").getAsInt());
            item.put("content", Collections.singletonList(Collections.singletonMap("text", d.get("text").getAsString())));
            list.add(item);
        }
        return StubServer.ok(list);
    }

    private static Object danmakuSend(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(401, "sign in to send danmaku");
        }
        String message = call.param("message", "").trim();
        if (message.isEmpty()) {
            return StubServer.error(400, "empty danmaku");
        }
        JsonObject d = new JsonObject();
        d.addProperty("episode_id", call.intParam("episode_id", 0));
        d.addProperty("playtime", Long.parseLong(call.param("playtime", "0")));
        d.addProperty("uid", user.get("id").getAsInt());
        d.addProperty("text", message);
        call.server.data.add("danmakus", d);
        return StubServer.ok(null);
    }

    /** The signed-in viewer likes a video or comic episode, once (list video_likes or episode_likes); the answer is the episode's like count. */
    private static Object likeVideoEpisode(StubServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return StubServer.error(AccountArea.NOT_LOGGED_IN, "not logged in");
        }
        int episodeId = call.intParam("episode_id", 0);
        int workId = call.intParam("cartoon_id", 0);
        if (episodeId == 0 && workId != 0) {
            return likeWork(call, user.get("id").getAsInt(), workId);
        }
        if (episode(call, COMIC, episodeId) != null) {
            return likeOnce(call, "episode_likes", "episode_id", episodeId, user.get("id").getAsInt());
        }
        if (episode(call, VIDEO, episodeId) == null) {
            return StubServer.error(404, "no such video episode: " + episodeId);
        }
        return likeOnce(call, "video_likes", "episode_id", episodeId, user.get("id").getAsInt());
    }

    /** The user's like of the item whose `key` is id, kept once in the list; answers how many users like it. */
    private static Object likeOnce(StubServer.Call call, String list, String key, int id, int userId) {
        if (!call.server.data.list(list, l -> l.get(key).getAsInt() == id && l.get("user_id").getAsInt() == userId).isEmpty()) {
            return StubServer.error(409, "already liked");
        }
        JsonObject like = new JsonObject();
        like.addProperty(key, id);
        like.addProperty("user_id", userId);
        call.server.data.add(list, like);
        return StubServer.ok(String.valueOf(call.server.data.list(list, l -> l.get(key).getAsInt() == id).size()));
    }

    /** A reader's like of a work, once each; answers how many readers like it. */
    private static Object likeWork(StubServer.Call call, int userId, int workId) {
        if (call.server.data.find("works", workId) == null) {
            return StubServer.error(404, "no such work: " + workId);
        }
        return likeOnce(call, "work_likes", "work_id", workId, userId);
    }

    private static Object watchTime(StubServer.Call call) {
        JsonObject record = new JsonObject();
        record.addProperty("cartoon_id", call.intParam("cartoon_id", 0));
        record.addProperty("episode_id", call.intParam("episode_id", 0));
        record.addProperty("type", call.intParam("type", 0));
        record.addProperty("duration", call.intParam("duration", 0));
        call.server.data.add("watch_times", record);
        return StubServer.ok(null);
    }
}

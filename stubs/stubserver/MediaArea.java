/*
 * Part of the app's servers' stand-in (StubServer): video and audio book playback. An audio
 * episode's stream URL (soundfictioncontent/getContent), computed from the catalogue's works of
 * type 4 and their episodes; the listening and watching time the players report (mission/watchTime),
 * kept in the list "watch_times".
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MediaArea implements StubServer.Area {
    private static final int AUDIO_BOOK = 4;

    @Override
    public void register(StubServer server) {
        server.route("/api/soundfictioncontent/getContent", MediaArea::audioSource);
        server.route("/api/mission/watchTime", MediaArea::watchTime);
    }

    private static Object audioSource(StubServer.Call call) {
        int episodeId = call.intParam("episode_id", 0);
        for (JsonObject work : call.server.data.works(AUDIO_BOOK, 0)) {
            for (JsonElement episode : work.getAsJsonArray("episodes")) {
                if (episode.getAsJsonObject().get("id").getAsInt() == episodeId) {
                    return StubServer.ok("https://media.comicreader.example/audio/" + work.get("id").getAsInt()
                            + "/" + episodeId + ".mp3");
                }
            }
        }
        return StubServer.error(404, "no such audio episode: " + episodeId);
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

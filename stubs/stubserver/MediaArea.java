/*
 * Part of the app's servers' stand-in (StubServer): video and audio book playback. An audio
 * episode's stream URL (soundfictioncontent/getContent), computed from the catalogue's works of
 * type 4 and their episodes, and the stream itself (audio/<work>/<episode>.wav: a short silent
 * WAV clip, one second per ten minutes of the episode's duration); the listening and watching time
 * the players report (mission/watchTime), kept in the list "watch_times".
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class MediaArea implements StubServer.Area {
    private static final int AUDIO_BOOK = 4;

    @Override
    public void register(StubServer server) {
        server.route("/api/soundfictioncontent/getContent", MediaArea::audioSource);
        server.route("/api/mission/watchTime", MediaArea::watchTime);
        server.route("/audio/", MediaArea::audioStream);
    }

    /** The audio episode of that id, or null. */
    private static JsonObject audioEpisode(StubServer.Call call, int episodeId) {
        for (JsonObject work : call.server.data.works(AUDIO_BOOK, 0)) {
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
        JsonObject episode = audioEpisode(call, episodeId);
        if (episode == null) {
            return StubServer.error(404, "no such audio episode: " + episodeId);
        }
        return StubServer.ok(call.server.base + "/media.comicreader.example/audio/"
                + episode.get("work_id").getAsInt() + "/" + episodeId + ".wav");
    }

    private static Object audioStream(StubServer.Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".wav", "");
        JsonObject episode = name.matches("\\d+") ? audioEpisode(call, Integer.parseInt(name)) : null;
        if (episode == null) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        return new StubServer.Reply(200, "audio/wav", silence(Math.max(1, episode.get("duration").getAsInt() / 600)));
    }

    /** A mono 16-bit 8 kHz WAV file of that many seconds of silence. */
    private static byte[] silence(int seconds) {
        int size = seconds * 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        return wav.array();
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

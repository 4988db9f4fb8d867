/*
 * Part of the app's servers' stand-in (StubServer): the pictures. Every picture is a small plain
 * placeholder, one solid colour, made as a PNG on request: /pic/<kind>/<id>.png. A work's cover,
 * banner and pages take the work's "color" from the catalogue; anything else a colour from its name.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Pictures implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/pic/", this::picture);
    }

    private Object picture(StubServer.Call call) throws IOException {
        String[] parts = call.path.split("/");
        if (parts.length != 4 || !parts[3].endsWith(".png")) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        String kind = parts[2];
        String name = parts[3].substring(0, parts[3].length() - 4);
        int rgb = 0x404040 + ((kind + "/" + name).hashCode() & 0x7F7F7F);
        int width = 90;
        int height = 120;
        String id = name.split("_")[0];
        if ((kind.equals("cover") || kind.equals("banner") || kind.equals("page")) && id.matches("[0-9]{1,9}")) {
            JsonObject work = call.server.data.find("works", Integer.parseInt(id));
            if (work != null && work.has("color")) {
                rgb = Integer.parseInt(work.get("color").getAsString().substring(1), 16);
            }
            width = kind.equals("banner") ? 240 : kind.equals("page") ? 180 : 90;
            height = kind.equals("page") ? 260 : 120;
        } else if (kind.equals("avatar")) {
            width = 48;
            height = 48;
        }
        return new StubServer.Reply(200, "image/png", png(width, height, rgb));
    }

    /** A PNG of one solid RGB colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

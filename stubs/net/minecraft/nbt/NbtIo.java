// Stand-in for Minecraft's NbtIo: a CompoundTag to and from a gzip stream, each entry a type byte, a name and a value.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /**
     * These type ids and this layout belong to this stub only. Minecraft uses ids such as 4 for
     * longs and 10 for compounds, and writes the root as a named compound, so neither can read the
     * other's files.
     */
    private static final int END = 0, LONG = 1, INT = 2, BYTES = 3, STRING = 4, COMPOUND = 5;

    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return read(new DataInputStream(new GZIPInputStream(in)));
    }

    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        final DataOutputStream data = new DataOutputStream(new GZIPOutputStream(out));
        write(tag, data);
        data.close();
    }

    private static CompoundTag read(DataInputStream in) throws IOException {
        final CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != END; type = in.readByte()) {
            final String key = in.readUTF();
            tag.tags.put(key, switch (type) {
                case LONG -> in.readLong();
                case INT -> in.readInt();
                case BYTES -> in.readNBytes(in.readInt());
                case STRING -> in.readUTF();
                case COMPOUND -> read(in);
                default -> throw new IOException("unknown tag type " + type);
            });
        }
        return tag;
    }

    private static void write(CompoundTag tag, DataOutputStream out) throws IOException {
        for (Map.Entry<String, Object> entry : tag.tags.entrySet()) {
            final Object value = entry.getValue();
            out.writeByte(value instanceof Long ? LONG : value instanceof Integer ? INT : value instanceof byte[] ? BYTES
                    : value instanceof String ? STRING : COMPOUND);
            out.writeUTF(entry.getKey());
            if (value instanceof Long l) out.writeLong(l);
            else if (value instanceof Integer i) out.writeInt(i);
            else if (value instanceof byte[] bytes) {
                out.writeInt(bytes.length);
                out.write(bytes);
            } else if (value instanceof String s) out.writeUTF(s);
            else write((CompoundTag) value, out);
        }
        out.writeByte(END);
    }
}

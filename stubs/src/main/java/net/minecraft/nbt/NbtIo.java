// Stand-in for Minecraft 1.21.1's NbtIo: reads and writes (gzip) binary NBT with a named root compound.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        // The given stream is left open here; Minecraft closes it, with its wrappers, once the
        // read ends.
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, NbtAccounter.unlimitedHeap());
    }

    // The root is a tag id, a (normally empty) name and the compound's payload.
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte id = input.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        String name = input.readUTF();
        accounter.accountBytes(3 + name.length());
        return (CompoundTag) readPayload(id, input, accounter);
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        output.writeUTF("");
        tag.write(output);
    }

    // Counts about the bytes each value takes in the stream, before any list or compound grows.
    static Tag readPayload(byte id, DataInput in, NbtAccounter accounter) throws IOException {
        // Charges roughly each value's size in the stream. Minecraft charges a larger estimate of
        // the memory each tag takes, so a quota that stops a read there may let it pass here.
        switch (id) {
            case Tag.TAG_BYTE -> { accounter.accountBytes(1); return ByteTag.valueOf(in.readByte()); }
            case Tag.TAG_INT -> { accounter.accountBytes(4); return IntTag.valueOf(in.readInt()); }
            case Tag.TAG_LONG -> { accounter.accountBytes(8); return LongTag.valueOf(in.readLong()); }
            case Tag.TAG_FLOAT -> { accounter.accountBytes(4); return FloatTag.valueOf(in.readFloat()); }
            case Tag.TAG_DOUBLE -> { accounter.accountBytes(8); return DoubleTag.valueOf(in.readDouble()); }
            case Tag.TAG_STRING -> {
                String text = in.readUTF();
                accounter.accountBytes(2 + text.length());
                return StringTag.valueOf(text);
            }
            case Tag.TAG_LIST -> {
                accounter.accountBytes(5);
                accounter.pushDepth();
                byte type = in.readByte();
                int size = in.readInt();
                if (size < 0) throw new IOException("Negative NBT list size " + size);
                if (type == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(type, in, accounter));
                accounter.popDepth();
                return list;
            }
            case Tag.TAG_COMPOUND -> {
                accounter.accountBytes(1);
                accounter.pushDepth();
                CompoundTag compound = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    accounter.accountBytes(3 + key.length());
                    compound.put(key, readPayload(type, in, accounter));
                }
                accounter.popDepth();
                return compound;
            }
            // Short and array tags end here with an IOException; Minecraft reads them.
            default -> throw new IOException("Unsupported NBT tag type " + id);
        }
    }
}

// Stand-in for Minecraft's NbtIo: reads gzip-compressed binary NBT (structure templates) into CompoundTag trees.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Nothing here counts size or nesting depth, unlike the game's reader, which takes an
     * NbtAccounter and fails on oversized or too deeply nested data.
     */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new GZIPInputStream(in));
        if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(10, data);
    }

    private static Tag read(int type, DataInput in) throws IOException {
        switch (type) {
            // Every scalar and array kind becomes a ValueTag holding the Java value, where the
            // game makes a separate tag class for each kind, such as ByteTag or IntTag.
            case 1: return new ValueTag(in.readByte());
            case 2: return new ValueTag(in.readShort());
            case 3: return new ValueTag(in.readInt());
            case 4: return new ValueTag(in.readLong());
            case 5: return new ValueTag(in.readFloat());
            case 6: return new ValueTag(in.readDouble());
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new ValueTag(bytes);
            }
            case 8: return new ValueTag(in.readUTF());
            case 9: {
                int elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(elementType, in));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String name = in.readUTF();
                    compound.put(name, read(t, in));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new ValueTag(ints);
            }
            case 12: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new ValueTag(longs);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}

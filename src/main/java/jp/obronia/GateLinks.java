/*
 * Keeps the server's list of linked gate pairs as saved data under the id obronia:gate_links. Each
 * link is a Pair of two End records, and the codecs below write them as a "pairs" list of
 * dimension, base and axis fields. get returns the stored instance or a new empty one. find looks
 * up the pair holding an end, and add appends a pair and marks the data dirty. add does not
 * consult find, so when an end is added twice, find returns the earliest pair that holds it.
 */
package jp.obronia;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Saved list of linked gate pairs.
 */
public final class GateLinks extends SavedData {

    /** One end of a link: dimension, base position and the axis the gate runs along. */
    public record End(String dimension, BlockPos base, String axis) {
        public static final Codec<End> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("dimension").forGetter(End::dimension),
                BlockPos.CODEC.fieldOf("base").forGetter(End::base),
                Codec.STRING.fieldOf("axis").forGetter(End::axis)
        ).apply(i, End::new));

        /** East for the "x" axis, south otherwise. */
        public Direction along() {
            return axis.equals("x") ? Direction.EAST : Direction.SOUTH;
        }

        /** The cell {@code offset} along the gate from the base, {@code level} blocks up. */
        public BlockPos at(int offset, int level) {
            // With base (10,64,5) and axis "x", at(2,1) steps two blocks east and one up, giving
            // (12,65,5).
            return base.relative(along(), offset).above(level);
        }
    }

    public record Pair(End first, End second) {
        public static final Codec<Pair> CODEC = RecordCodecBuilder.create(i -> i.group(
                End.CODEC.fieldOf("first").forGetter(Pair::first),
                End.CODEC.fieldOf("second").forGetter(Pair::second)
        ).apply(i, Pair::new));

        public End other(End known) {
            // Only first is compared, so an end that belongs to neither side still yields first.
            return first.equals(known) ? second : first;
        }
    }

    /**
     * Decoding passes the list to the private constructor, and encoding reads it through pairs().
     */
    public static final Codec<GateLinks> CODEC = Pair.CODEC.listOf().<GateLinks>xmap(
            GateLinks::new, GateLinks::pairs).fieldOf("pairs").codec();
    /**
     * The no-argument constructor supplies an empty list when nothing has been saved yet.
     */
    public static final SavedDataType<GateLinks> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("obronia", "gate_links"),
            GateLinks::new, CODEC, null);

    private final List<Pair> pairs;

    public GateLinks() {
        this.pairs = new ArrayList<>();
    }

    private GateLinks(List<Pair> pairs) {
        // Copies into an ArrayList so add can append whatever list the codec hands over.
        this.pairs = new ArrayList<>(pairs);
    }

    public static GateLinks get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public List<Pair> pairs() {
        // Returns an unmodifiable snapshot, so callers can't change the stored list and later adds
        // don't show up in it.
        return List.copyOf(pairs);
    }

    /** The pair this end already belongs to, if any. */
    public Pair find(End end) {
        for (Pair pair : pairs) {
            // Matches either side, and the first pair found wins.
            if (pair.first().equals(end) || pair.second().equals(end)) return pair;
        }
        return null;
    }

    public void add(End first, End second) {
        pairs.add(new Pair(first, second));
        // Marks the data changed so the storage writes it on its next save.
        setDirty();
    }
}

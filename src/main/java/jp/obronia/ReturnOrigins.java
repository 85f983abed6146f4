/*
 * Persists, per server, the gate link each player will return through, keyed by the player's UUID
 * as a string; ReturnOfuda writes entries with remember and reads them with entrance.
 */
package jp.obronia;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Where each player's return ticket points: the link they came in on. */
public final class ReturnOrigins extends SavedData {
    /**
     * Saves the map under a players field; encoding copies it to an immutable map and decoding
     * goes through the private constructor.
     */
    public static final Codec<ReturnOrigins> CODEC = Codec.unboundedMap(
                    Codec.STRING, GateLinks.Pair.CODEC)
            .fieldOf("players")
            .xmap(ReturnOrigins::new, (ReturnOrigins r) -> Map.copyOf(r.homes))
            .codec();

    public static final SavedDataType<ReturnOrigins> TYPE = new SavedDataType<>(
            Obronia.id("return_origins"), ReturnOrigins::new, CODEC, null);

    private final Map<String, GateLinks.Pair> homes = new HashMap<>();

    public ReturnOrigins() {
    }

    private ReturnOrigins(Map<String, GateLinks.Pair> loaded) {
        this.homes.putAll(loaded);
    }

    public static ReturnOrigins get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public void remember(UUID player, GateLinks.Pair pair) {
        this.homes.put(player.toString(), pair);
        // Marks the data dirty so the change is written at the next save.
        this.setDirty();
    }

    /** The link this player entered on, or else the only link if there is
     * exactly one; otherwise null. */
    public GateLinks.Pair entrance(UUID player, GateLinks links) {
        final GateLinks.Pair own = this.homes.get(player.toString());
        if (own != null) {
            return own;
        }
        // With no remembered pair, only a single registered link is used: one link returns it,
        // while zero or two or more return null.
        return links.pairs().size() == 1 ? links.pairs().getFirst() : null;
    }
}

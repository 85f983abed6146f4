/*
 * Keeps server-wide battle state as saved data. It records whether the arena was built, whether
 * the battle was won, the UUID string of the current boss, and one return origin per player. get
 * loads or creates the single instance; OrochiHead reads won and boss to discard stale heads.
 */
package jp.obronia;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Persistent state for the Orochi battle. */
public final class OrochiMemory extends SavedData {
    /**
     * Every field is optional, so missing keys decode as false, an empty string and an empty list.
     */
    public static final Codec<OrochiMemory> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("built", false).forGetter(m -> m.built),
            Codec.BOOL.optionalFieldOf("won", false).forGetter(m -> m.won),
            Codec.STRING.optionalFieldOf("boss", "").forGetter(m -> m.boss),
            Origin.CODEC.listOf().optionalFieldOf("origins", List.of()).forGetter(m -> m.origins))
            .apply(i, OrochiMemory::new));
    public static final SavedDataType<OrochiMemory> TYPE = new SavedDataType<>(Obronia.id("orochi_battle"), OrochiMemory::new, CODEC, null);

    /**
     * Writing these public fields does not mark the data dirty. Only remember calls setDirty here,
     * so other changes are saved only when the caller calls setDirty.
     */
    public boolean built, won; public String boss = ""; private final List<Origin> origins;
    public OrochiMemory() { origins = new ArrayList<>(); }
    /**
     * Copies into an ArrayList because a decoded list may be immutable, such as the List.of
     * default, and remember mutates it.
     */
    private OrochiMemory(boolean built, boolean won, String boss, List<Origin> origins) {
        this.built = built; this.won = won; this.boss = boss; this.origins = new ArrayList<>(origins);
    }
    public static OrochiMemory get(MinecraftServer server) { return server.getDataStorage().computeIfAbsent(TYPE); }
    /**
     * Removes any previous entry first, so each player has at most one origin.
     */
    public void remember(UUID player, String dimension, BlockPos pos) {
        origins.removeIf(origin -> origin.player.equals(player.toString()));
        origins.add(new Origin(player.toString(), dimension, pos.immutable())); setDirty();
    }
    /**
     * Returns null when the player has no recorded origin.
     */
    public Origin origin(UUID player) {
        return origins.stream().filter(origin -> origin.player.equals(player.toString())).findFirst().orElse(null);
    }

    /**
     * The player is stored as a UUID string and compared as text.
     */
    public record Origin(String player, String dimension, BlockPos pos) {
        public static final Codec<Origin> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("player").forGetter(Origin::player),
                Codec.STRING.fieldOf("dimension").forGetter(Origin::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(Origin::pos)).apply(i, Origin::new));
    }
}

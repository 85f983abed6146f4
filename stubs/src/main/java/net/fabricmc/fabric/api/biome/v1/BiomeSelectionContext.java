// Stand-in for Fabric's BiomeSelectionContext: the biome a selector is asked about.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public record BiomeSelectionContext(Holder<Biome> biome) {
    public boolean hasTag(TagKey<Biome> tag) {
        return biome.is(tag);
    }
}

// Stand-in for Minecraft's ItemTags: the vanilla item tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SWORDS = TagKey.vanilla(Registries.ITEM, "swords",
            "wooden_sword", "stone_sword", "copper_sword", "iron_sword", "golden_sword", "diamond_sword",
            "netherite_sword");
    public static final TagKey<Item> GAZE_DISGUISE_EQUIPMENT = TagKey.vanilla(Registries.ITEM,
            "gaze_disguise_equipment", "carved_pumpkin");

    private ItemTags() {
    }
}

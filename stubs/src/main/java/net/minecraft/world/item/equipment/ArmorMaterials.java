// Stand-in for Minecraft's ArmorMaterials: the vanilla leather and iron materials the mod copies.
package net.minecraft.world.item.equipment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;

public final class ArmorMaterials {
    public static final ArmorMaterial LEATHER = material("leather", 5, 1, 3, 2, 1, 15, 0f);
    public static final ArmorMaterial IRON = material("iron", 15, 2, 6, 5, 2, 9, 0f);

    private static ArmorMaterial material(String name, int durability, int helmet, int chest, int legs, int boots,
            int enchantmentValue, float toughness) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // The equip sound is built as a direct, unregistered holder, whereas Minecraft's materials
        // point at the registered equip sound events.
        return new ArmorMaterial(durability,
                Map.of(ArmorType.HELMET, helmet, ArmorType.CHESTPLATE, chest, ArmorType.LEGGINGS, legs, ArmorType.BOOTS, boots),
                enchantmentValue,
                Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("item.armor.equip_" + name))),
                toughness, 0f, TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_" + name + "_armor")),
                ResourceKey.create(EquipmentAssets.ROOT_ID, id));
    }

    private ArmorMaterials() {
    }
}

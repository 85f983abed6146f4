/*
 * Creates the club and leg-armour items, registers them, and keeps them in public static fields.
 * These fields are null until register runs, and the Oni constructor reads KANABO, so register
 * needs to run before any Oni is built.
 */
package jp.obronia;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;

/** 鬼が所持する武具。 */
public final class OniEquipment {
    public static Item KANABO;
    public static Item PANTS;

    public static void register() {
        var key = ResourceKey.create(Registries.ITEM, Obronia.id("kanabo"));
        // Sword stats come from the iron tool material with 5.0 attack damage and a -3.2 speed
        // modifier. durability is set after sword(), so 350 is used.
        KANABO = Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key).sword(ToolMaterial.IRON, 5.0f, -3.2f).durability(350)));

        // Takes durability, defense, enchantability, toughness and knockback resistance from iron,
        // and the equip sound and repair ingredient from leather. Its own equipment asset key
        // selects the worn appearance.
        var pantsMaterial = new ArmorMaterial(ArmorMaterials.IRON.durability(), ArmorMaterials.IRON.defense(), ArmorMaterials.IRON.enchantmentValue(), ArmorMaterials.LEATHER.equipSound(), ArmorMaterials.IRON.toughness(), ArmorMaterials.IRON.knockbackResistance(), ArmorMaterials.LEATHER.repairIngredient(), ResourceKey.create(EquipmentAssets.ROOT_ID, Obronia.id("oni_pants")));
        var pantsKey = ResourceKey.create(Registries.ITEM, Obronia.id("oni_pants"));
        // The item uses only the leggings slot of that material.
        PANTS = Registry.register(BuiltInRegistries.ITEM, pantsKey, new Item(new Item.Properties().setId(pantsKey).humanoidArmor(pantsMaterial, ArmorType.LEGGINGS)));
    }
}

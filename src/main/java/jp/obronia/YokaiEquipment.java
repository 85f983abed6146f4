/*
 * Creates the yokai items, the shrine block with its block item and the shrine feature type, and
 * stores each registered object in a public static field that other classes read. For example,
 * YukiOnna's blizzard checks the chest slot against YUKI_KIMONO. The fields stay null until
 * register() runs, so it must be called before any of them is used. Inside register() the block is
 * registered before its item. A block-break listener links this registration to the Tengu.
 */
package jp.obronia;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpyglassItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

// Registers the yokai equipment: the yuki kimono, the feather fan, the far mirror
// and the mountain shrine with its block item and worldgen feature.
public final class YokaiEquipment {
	/**
	 * Each field is null until register() assigns it.
	 */
	public static Item FAN;
	public static Item MIRROR;
    public static Item YUKI_KIMONO;
	public static net.minecraft.world.level.block.Block SHRINE;
	public static Item SHRINE_ITEM;

	public static void register() {
        // The yuki kimono: leather stats without toughness or knockback resistance, worn as a chestplate.
        var leather = net.minecraft.world.item.equipment.ArmorMaterials.LEATHER;
        // Durability, defense, enchantability, equip sound and repair ingredient are copied from
        // leather. The asset key under EquipmentAssets.ROOT_ID reuses the "yuki_kimono" id.
        var woolMaterial = new net.minecraft.world.item.equipment.ArmorMaterial(
                leather.durability(), leather.defense(), leather.enchantmentValue(), leather.equipSound(),
                0f, 0f, leather.repairIngredient(),
                net.minecraft.resources.ResourceKey.create(
                        net.minecraft.world.item.equipment.EquipmentAssets.ROOT_ID,
                        Obronia.id("yuki_kimono")));
        var kimonoKey = net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.ITEM, Obronia.id("yuki_kimono"));
        // The properties take the same key that the item is registered under.
        YUKI_KIMONO = Registry.register(BuiltInRegistries.ITEM, kimonoKey,
                new Item(new Item.Properties().setId(kimonoKey).humanoidArmor(
                        woolMaterial, net.minecraft.world.item.equipment.ArmorType.CHESTPLATE)));

        var fanKey = net.minecraft.resources.ResourceKey.create(
				net.minecraft.core.registries.Registries.ITEM, Obronia.id("feather_fan"));
		// Giving the fan a durability of 128 also limits its stack to one.
		FAN = Registry.register(BuiltInRegistries.ITEM, fanKey,
				new FeatherFan(new Item.Properties().setId(fanKey).durability(128)));

		var mirrorKey = ResourceKey.create(Registries.ITEM, Obronia.id("far_mirror"));
		// The mirror is a plain spyglass under its own id.
		MIRROR = Registry.register(BuiltInRegistries.ITEM, mirrorKey,
				new SpyglassItem(new Item.Properties().setId(mirrorKey).stacksTo(1)));

		// The mountain shrine block, built on oak plank properties without occlusion.
		var shrineKey = ResourceKey.create(Registries.BLOCK, Obronia.id("mountain_shrine"));
		// SHRINE must hold the registered block before the BlockItem below is built from it.
		SHRINE = Registry.register(BuiltInRegistries.BLOCK, shrineKey, new MountainShrine(
				BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).setId(shrineKey).noOcclusion()));
		var shrineItemKey = ResourceKey.create(Registries.ITEM, Obronia.id("mountain_shrine"));
		// useBlockDescriptionPrefix gives the item the block's translation key.
		SHRINE_ITEM = Registry.register(BuiltInRegistries.ITEM, shrineItemKey, new BlockItem(SHRINE,
				new Item.Properties().setId(shrineItemKey).useBlockDescriptionPrefix()));

        // Worldgen feature for shrines; breaking either kind of shrine disturbs the Tengu.
        Registry.register(BuiltInRegistries.FEATURE_TYPE, Obronia.id("mountain_shrine"),
                MountainShrineFeature.CODEC);
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            // The state is the block that was just broken. Either shrine qualifies. Only a
            // ServerLevel gets past this check, since disturbShrine takes one.
            if ((state.is(SHRINE) || state.is(Otake.SHRINE))
                    && level instanceof ServerLevel serverLevel) {
                Tengu.disturbShrine(serverLevel, pos, player);
            }
        });
	}
}

/*
 * Registers the Tsuchigumo boss type with its default attributes, a spawn egg, two blades, a proof
 * item, a cocoon block with its item and a binding-web block, then hooks two player events and the
 * nest structure. Breaking a cocoon in survival on the server wakes the nearest boss and has it
 * spawn young around the cocoon. Hitting a cobweb or binding web with either blade destroys it at
 * once with no drops and costs the blade one durability outside creative. register must run before
 * any static field is read, since every field stays null until then.
 */
package jp.obronia;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Registers the Tsuchigumo boss, its items and blocks, and the nest structure. */
public final class SpiderNest {
	/**
	 * Assigned once in register; code that reads it earlier gets null.
	 */
	public static EntityType<Tsuchigumo> BOSS;
	public static Item EGG, HIZAMARU, KUMOGIRI, PROOF, COCOON_ITEM;
	public static Block COCOON, WEB;

	/**
	 * The same key names the registry entry and is stored in the properties, so the item and its
	 * registry id always agree.
	 */
	private static Item item(String path, Item.Properties properties) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Obronia.id(path));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
	}

	public static void register() {
		ResourceKey<EntityType<?>> type = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("tsuchigumo"));
		// The boss is 8 blocks wide and 3.2 tall, tracked out to 16 chunks and synced every 3
		// ticks, with no loot table of its own.
		BOSS = Registry.register(BuiltInRegistries.ENTITY_TYPE, type,
				EntityType.Builder.of(Tsuchigumo::new, MobCategory.CREATURE)
						.sized(8f, 3.2f).eyeHeight(1.8f).clientTrackingRange(16).updateInterval(3).noLootTable()
						.build(type));
		// The boss type gets its default attribute set here, at registration, before any boss is
		// spawned.
		FabricDefaultAttributeRegistry.register(BOSS, Tsuchigumo.attributes());
		ResourceKey<Item> eggKey = ResourceKey.create(Registries.ITEM, Obronia.id("tsuchigumo_spawn_egg"));
		// The egg's entity data names the BOSS type with an empty tag, which is how the egg knows
		// what to spawn.
		EGG = Registry.register(BuiltInRegistries.ITEM, eggKey, new SpawnEggItem(new Item.Properties()
				.setId(eggKey)
				.component(DataComponents.ENTITY_DATA, TypedEntityData.of(BOSS, new CompoundTag()))));
		// Both blades use the same damage bonus and speed; Hizamaru takes stone as its material
		// but overrides durability to 1024, while Kumogiri keeps diamond's durability.
		HIZAMARU = item("hizamaru", new Item.Properties().sword(ToolMaterial.STONE, 3f, -2.4f).durability(1024));
		KUMOGIRI = item("kumogiri", new Item.Properties().sword(ToolMaterial.DIAMOND, 3f, -2.4f));
		PROOF = item("tsuchigumo_proof", new Item.Properties());

		ResourceKey<Block> cocoonKey = ResourceKey.create(Registries.BLOCK, Obronia.id("spider_cocoon"));
		COCOON = Registry.register(BuiltInRegistries.BLOCK, cocoonKey,
				new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.WOOL.white()).setId(cocoonKey)
						.strength(.5f).noLootTable()));
		// The item key reuses the block's path, so block and item share one id, and
		// useBlockDescriptionPrefix names the item from the block's translation key.
		ResourceKey<Item> cocoonItemKey = ResourceKey.create(Registries.ITEM, Obronia.id("spider_cocoon"));
		COCOON_ITEM = Registry.register(BuiltInRegistries.ITEM, cocoonItemKey,
				new BlockItem(COCOON, new Item.Properties().setId(cocoonItemKey).useBlockDescriptionPrefix()));
		ResourceKey<Block> webKey = ResourceKey.create(Registries.BLOCK, Obronia.id("binding_web"));
		WEB = Registry.register(BuiltInRegistries.BLOCK, webKey,
				new WebBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.COBWEB).setId(webKey).noLootTable()));

		// AFTER runs once the block is gone, so state is the cocoon as it was before breaking.
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, entity) -> {
			if (state.is(COCOON) && world instanceof ServerLevel level && !player.isCreative()) breakCocoon(level, pos, player);
		});
		AttackBlockCallback.EVENT.register((player, level, hand, pos, facing) -> {
			// Anything but a blade striking cobweb or binding web returns PASS and leaves normal
			// block attacking alone.
			if (!isBlade(player.getItemInHand(hand)) || (!level.getBlockState(pos).is(Blocks.COBWEB) && !level.getBlockState(pos).is(WEB))) return InteractionResult.PASS;
			if (level instanceof ServerLevel server) {
				// The drop flag is false, so the web leaves no item behind.
				level.destroyBlock(pos, false, player);
				if (!player.isCreative()) player.getItemInHand(hand).hurtAndBreak(1, player,
						hand == net.minecraft.world.InteractionHand.MAIN_HAND
								? net.minecraft.world.entity.EquipmentSlot.MAINHAND
								: net.minecraft.world.entity.EquipmentSlot.OFFHAND);
			}
			// SUCCESS is returned on both client and server, so the normal attack handling is cut
			// short on both sides.
			return InteractionResult.SUCCESS;
		});
		SpiderNestStructure.register();
	}

	public static boolean isBlade(ItemStack stack) { return stack.is(HIZAMARU) || stack.is(KUMOGIRI); }

	/** Wakes the nearest living Tsuchigumo within 48 blocks and has it spawn two or three young at the cocoon. */
	public static int breakCocoon(ServerLevel level, BlockPos cocoon, Player player) {
		// The search box is the cocoon block grown by 48 on every axis, a cube 97 blocks across,
		// so height counts as much as horizontal distance.
		List<Tsuchigumo> bosses = level.getEntitiesOfClass(Tsuchigumo.class, new AABB(cocoon).inflate(48),
				Entity::isAlive);
		// With no living boss in range, nothing spawns and 0 is returned.
		if (bosses.isEmpty()) return 0;
		// Sorting by squared distance to the cocoon's centre puts the nearest boss first; a boss
		// 10 blocks away (100) comes before one 20 away (400).
		bosses.sort(Comparator.comparingDouble(tsuchigumo -> tsuchigumo.distanceToSqr(Vec3.atCenterOf(cocoon))));
		Tsuchigumo mother = bosses.getFirst();
		mother.awaken(player);
		// nextInt(2) yields 0 or 1, so the brood size is 2 or 3; the return value is whatever
		// spawnBrood reports.
		return mother.spawnBrood(level, 2 + level.getRandom().nextInt(2), cocoon);
	}
}

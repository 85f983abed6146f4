/*
 * Registers the boss entity type, its fire projectile, an orb item, a spawn egg, and a stone block
 * with its item, storing each in a public static field that starts out null. Kyubi reads BOSS and
 * ORB from here, so register must run before any boss spawns or dies. A player breaking the stone
 * on the server clears the site through SesshoSekiBlock.clear and spawns a boss homed at the
 * returned position. Registration ends by handing off to KyubiSiteStructure.
 */
package jp.obronia;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class KyubiContent {
    public static EntityType<Kyubi> BOSS;
    public static EntityType<FoxFire> FIRE;
    public static Item ORB;
    public static Item EGG;
    public static Item STONE_ITEM;
    public static Block STONE;

    public static void register() {
        ResourceKey<EntityType<?>> mobKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("kyubi"));
        // The 0.65 by 2.0 size matches Kyubi's disguised dimensions; with no loot table, the orb
        // comes only from Kyubi's custom death drop.
        BOSS = Registry.register(BuiltInRegistries.ENTITY_TYPE, mobKey, EntityType.Builder
                .of(Kyubi::new, MobCategory.MONSTER)
                .sized(0.65F, 2.0F)
                .clientTrackingRange(12)
                .updateInterval(2)
                .noLootTable()
                .build(mobKey));
        // Supplies the boss's health, speed, follow range and step height.
        FabricDefaultAttributeRegistry.register(BOSS, Kyubi.attributes());

        ResourceKey<EntityType<?>> fireKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("fox_fire"));
        FIRE = Registry.register(BuiltInRegistries.ENTITY_TYPE, fireKey, EntityType.Builder
                .<FoxFire>of(FoxFire::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(10)
                .updateInterval(1)
                .noLootTable()
                .build(fireKey));

        ResourceKey<Item> orbKey = ResourceKey.create(Registries.ITEM, Obronia.id("kyubi_orb"));
        // With durability 256, each throw costs one point, so a fresh orb gives 256 throws before
        // it breaks.
        ORB = Registry.register(BuiltInRegistries.ITEM, orbKey, new Item(new Item.Properties()
                .setId(orbKey)
                .durability(256)) {
            @Override
            public InteractionResult use(Level level, Player player, InteractionHand hand) {
                ItemStack stack = player.getItemInHand(hand);
                // Once used, the 40-tick cooldown blocks further use on both sides; spawning,
                // cooldown and wear happen only on the server.
                if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
                if (level instanceof ServerLevel server) {
                    FoxFire fire = new FoxFire(server, player);
                    // The thrown fire moves along the player's look direction at 1.0 block per
                    // tick.
                    fire.setDeltaMovement(player.getLookAngle().scale(1.0));
                    server.addFreshEntity(fire);
                    player.getCooldowns().addCooldown(stack, 40);
                    stack.hurtAndBreak(1, player, hand);
                }
                return InteractionResult.SUCCESS;
            }
        });

        ResourceKey<Item> eggKey = ResourceKey.create(Registries.ITEM, Obronia.id("kyubi_spawn_egg"));
        // The entity data component ties the egg to the boss type with an empty tag.
        EGG = Registry.register(BuiltInRegistries.ITEM, eggKey, new SpawnEggItem(new Item.Properties()
                .setId(eggKey)
                .component(DataComponents.ENTITY_DATA, TypedEntityData.of(BOSS, new CompoundTag()))));

        ResourceKey<Block> stoneKey = ResourceKey.create(Registries.BLOCK, Obronia.id("sessho_seki"));
        // Strength 3.0 and no loot table, so breaking it yields nothing.
        STONE = Registry.register(BuiltInRegistries.BLOCK, stoneKey, new SesshoSekiBlock(BlockBehaviour.Properties.of()
                .setId(stoneKey)
                .strength(3.0F)
                .sound(SoundType.STONE)
                .noLootTable()));

        ResourceKey<Item> stoneItemKey = ResourceKey.create(Registries.ITEM, Obronia.id("sessho_seki"));
        STONE_ITEM = Registry.register(BuiltInRegistries.ITEM, stoneItemKey, new BlockItem(STONE, new Item.Properties()
                .setId(stoneItemKey)
                .useBlockDescriptionPrefix()));

        // Breaking the killing stone releases the boss at the cleared spot.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, entity) -> {
            // Other blocks and client-side breaks are ignored.
            if (!state.is(STONE) || !(level instanceof ServerLevel server)) return;
            BlockPos place = SesshoSekiBlock.clear(server, pos, state);
            // The boss arrives disguised and reveals itself after 40 ticks or when hurt.
            Kyubi boss = BOSS.create(server, EntitySpawnReason.TRIGGERED);
            // Homing the boss at the cleared spot sets its 28-block leash and relocation area
            // there.
            boss.setHome(place);
            boss.setPos(place.getX() + 0.5, place.getY(), place.getZ() + 0.5);
            server.addFreshEntity(boss);
            server.sendParticles(ParticleTypes.POOF, place.getX() + 0.5, place.getY() + 1.0, place.getZ() + 0.5,
                    30, 1.0, 1.0, 1.0, 0.03);
        });

        KyubiSiteStructure.register();
    }
}

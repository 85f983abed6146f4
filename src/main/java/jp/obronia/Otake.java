/*
 * Registers the barrier blocks, swords, projectile and mob entity types, the spawn egg, the shrine
 * block with its block entity and the house structure, and stores each in a static field. It also
 * hooks block attacks so that barrier blocks break only under the rule enforced below. The fields
 * are null until register() runs, and register() must go in the order shown. BOSS is needed by the
 * egg, SHRINE by its block entity type and item, and FLESH, SKULL and ROOF by the barrier(Block)
 * check that the attack callback uses.
 */
package jp.obronia;

import java.util.Set;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlimeBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

public final class Otake {
    /**
     * Each of these fields is assigned once by register() and read by other classes, so any reader
     * must run after registration.
     */
    public static EntityType<Otakemaru> BOSS;
    public static EntityType<OtakeGuard> GUARD;
    public static EntityType<FlyingBlade> BLADE;
    public static Item EGG;
    public static Item KENMYOREN;
    public static Item PROOF;
    public static Item SHRINE_ITEM;
    public static Item KOTSUREN;
    public static Item DAITSUREN;
    public static EntityType<KotsurenBlade> PLAYER_BLADE;
    public static Block FLESH;
    public static Block SKULL;
    public static Block ROOF;
    public static Block SHRINE;
    public static BlockEntityType<SuzukaShrineEntity> SHRINE_ENTITY;

    /**
     * Registers a slime-type block and a matching block item under the same id. Hardness -1 makes
     * it unminable by normal digging, and the 3,600,000 blast resistance keeps explosions from
     * removing it. IMMOVEABLE stops pistons from moving it, so the attack callback below decides
     * whether it can be broken.
     */
    private static Block barrier(String name) {
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, Obronia.id(name));
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of().setId(blockKey)
                .strength(-1.0F, 3_600_000.0F).sound(SoundType.SLIME_BLOCK).pushReaction(PushReaction.IMMOVEABLE);
        // Only barrier_skull is marked as not occluding its neighbours; the flesh and roof
        // barriers keep normal face culling.
        if (name.equals("barrier_skull")) properties.noOcclusion();
        SlimeBlock block = Registry.register(
                BuiltInRegistries.BLOCK, blockKey, new SlimeBlock(properties));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Obronia.id(name));
        // useBlockDescriptionPrefix gives the item the block's translation key, so block and item
        // share one name entry.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
        return block;
    }

    /**
     * Compares by identity against the three registered barriers. Any other block, including the
     * shrine, returns false.
     */
    public static boolean barrier(Block block) {
        return block == FLESH || block == SKULL || block == ROOF;
    }
    /**
     * Builds a fresh DAITSUREN stack with Sharpness III and Unbreaking III taken from the level's
     * enchantment registry. lookupOrThrow and getOrThrow throw instead of returning an unenchanted
     * stack if either is absent.
     */
    public static ItemStack enchantedDaitsuren(ServerLevel level) {
        ItemStack stack = new ItemStack(DAITSUREN);
        Registry<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        stack.enchant(registry.getOrThrow(Enchantments.SHARPNESS), 3);
        stack.enchant(registry.getOrThrow(Enchantments.UNBREAKING), 3);
        return stack;
    }

    /**
     * With enchanted true the result is the enchanted DAITSUREN from above; otherwise it is a
     * plain KOTSUREN stack.
     */
    public static ItemStack reward(ServerLevel level, boolean enchanted) {
        return enchanted ? enchantedDaitsuren(level) : new ItemStack(KOTSUREN);
    }
    /**
     * Must run once, before any of the static fields are read.
     */
    public static void register() {
        FLESH = barrier("barrier_flesh");
        SKULL = barrier("barrier_skull");
        ROOF = barrier("barrier_roof");

        ResourceKey<Item> kenmyorenKey = ResourceKey.create(Registries.ITEM, Obronia.id("kenmyoren"));
        // Iron-tier sword stats with attack damage bonus 3 and speed modifier -2.4, but durability
        // 1024 replaces the iron material's own value.
        KENMYOREN = Registry.register(BuiltInRegistries.ITEM, kenmyorenKey,
                new Item(new Item.Properties().setId(kenmyorenKey).sword(ToolMaterial.IRON, 3.0F, -2.4F).durability(1024)));
        ResourceKey<Item> daitsurenKey = ResourceKey.create(Registries.ITEM, Obronia.id("daitsuren"));
        DAITSUREN = Registry.register(BuiltInRegistries.ITEM, daitsurenKey,
                new Item(new Item.Properties().setId(daitsurenKey).sword(ToolMaterial.DIAMOND, 3.0F, -2.4F)));
        ResourceKey<Item> kotsurenKey = ResourceKey.create(Registries.ITEM, Obronia.id("kotsuren"));
        KOTSUREN = Registry.register(BuiltInRegistries.ITEM, kotsurenKey,
                new Kotsuren(new Item.Properties().setId(kotsurenKey).sword(ToolMaterial.IRON, 3.0F, -2.4F).durability(1024)));
        ResourceKey<EntityType<?>> kotsurenBladeKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("kotsuren_blade"));
        // A 0.3 by 0.3 hitbox with updateInterval 1 sends the blade's position to clients every
        // tick, which keeps fast motion smooth. noLootTable means it drops nothing.
        PLAYER_BLADE = Registry.register(BuiltInRegistries.ENTITY_TYPE, kotsurenBladeKey,
                EntityType.Builder.<KotsurenBlade>of(KotsurenBlade::new, MobCategory.MISC)
                        .sized(0.3F, 0.3F).clientTrackingRange(12).updateInterval(1).noLootTable()
                        .build(kotsurenBladeKey));
        ResourceKey<Item> proofKey = ResourceKey.create(Registries.ITEM, Obronia.id("otakemaru_proof"));
        PROOF = Registry.register(BuiltInRegistries.ITEM, proofKey, new Item(new Item.Properties().setId(proofKey)));

        ResourceKey<EntityType<?>> bossKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("otakemaru"));
        // A 6.3-wide, 13.5-tall hitbox with the eye at 11.8. Position updates go out every 3
        // ticks, and the boss has no loot table.
        BOSS = Registry.register(BuiltInRegistries.ENTITY_TYPE, bossKey,
                EntityType.Builder.<Otakemaru>of(Otakemaru::new, MobCategory.MONSTER)
                        .sized(6.3F, 13.5F).eyeHeight(11.8F).clientTrackingRange(16).updateInterval(3).noLootTable()
                        .build(bossKey));
        // Living entity types need default attributes registered, or they cannot be created with
        // valid stats.
        FabricDefaultAttributeRegistry.register(BOSS, Otakemaru.attributes());

        ResourceKey<EntityType<?>> guardKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("otake_guard"));
        GUARD = Registry.register(BuiltInRegistries.ENTITY_TYPE, guardKey,
                EntityType.Builder.<OtakeGuard>of(OtakeGuard::new, MobCategory.MONSTER)
                        .sized(2.1F, 4.5F).eyeHeight(3.95F).clientTrackingRange(10).updateInterval(3)
                        .build(guardKey));
        // The guard reuses the shared Oni attribute set. Unlike the boss it has no noLootTable
        // call, so it keeps a loot table.
        FabricDefaultAttributeRegistry.register(GUARD, Oni.attributes());

        ResourceKey<EntityType<?>> bladeKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("flying_blade"));
        BLADE = Registry.register(BuiltInRegistries.ENTITY_TYPE, bladeKey,
                EntityType.Builder.<FlyingBlade>of(FlyingBlade::new, MobCategory.MISC)
                        .sized(0.4F, 0.4F).clientTrackingRange(12).updateInterval(1).noLootTable()
                        .build(bladeKey));

        ResourceKey<Item> eggKey = ResourceKey.create(Registries.ITEM, Obronia.id("otakemaru_spawn_egg"));
        // The ENTITY_DATA component holds the BOSS type with an empty tag, which is what makes
        // this egg spawn the boss.
        EGG = Registry.register(BuiltInRegistries.ITEM, eggKey,
                new SpawnEggItem(new Item.Properties().setId(eggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(BOSS, new CompoundTag()))));

        ResourceKey<Block> shrineKey = ResourceKey.create(Registries.BLOCK, Obronia.id("suzuka_shrine"));
        SHRINE = Registry.register(BuiltInRegistries.BLOCK, shrineKey,
                new SuzukaShrine(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).setId(shrineKey).noOcclusion()));
        // The block entity type accepts only SHRINE, so it has to be created after SHRINE is
        // registered.
        SHRINE_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Obronia.id("suzuka_shrine"), new BlockEntityType<>(SuzukaShrineEntity::new, Set.of(SHRINE)));
        ResourceKey<Item> shrineItemKey = ResourceKey.create(Registries.ITEM, Obronia.id("suzuka_shrine"));
        SHRINE_ITEM = Registry.register(BuiltInRegistries.ITEM, shrineItemKey,
                new BlockItem(SHRINE, new Item.Properties().setId(shrineItemKey).useBlockDescriptionPrefix()));

        // Barrier blocks can only be broken with the kenmyoren outside creative mode.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // Non-barrier blocks and creative players go on to vanilla handling untouched.
            if (!barrier(level.getBlockState(pos).getBlock()) || player.isCreative()) {
                return InteractionResult.PASS;
            }
            if (!player.getItemInHand(hand).is(KENMYOREN)) {
                // The client passes so that the server alone sends the overlay message and returns
                // FAIL, which cancels the attack.
                if (level.isClientSide()) return InteractionResult.PASS;
                player.sendOverlayMessage(Component.literal("特別な力が働いていて、壊せない。"));
                return InteractionResult.FAIL;
            }
            if (level instanceof ServerLevel) {
                // Only the server destroys the block, with drops enabled, and takes 1 durability
                // from the held kenmyoren in the slot of the hand used. Both sides return SUCCESS
                // so the client treats the hit as handled.
                level.destroyBlock(pos, true, player);
                player.getItemInHand(hand).hurtAndBreak(1, player,
                        hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
            return InteractionResult.SUCCESS;
        });

        // Registers the structure type and piece type, which the world generator needs.
        OtakeHouseStructure.register();
    }
}

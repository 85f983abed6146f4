/*
 * Registers the yokai entity types, their spawn eggs and one sound, then drives their natural
 * spawning in the realm dimension from a server tick hook. register() fills the public static
 * fields and lists; the spawn methods later call create on those fields, so register must run
 * before the first tick that reaches them. Every 100 server ticks, tick() runs one spawner per
 * kind for each non-spectator player. Each spawner rolls a chance, counts that kind within 96
 * blocks against a cap, and then places the mob. To place it, a spawner picks a random angle and
 * distance around the player, skips unloaded columns, takes the heightmap surface, validates the
 * ground, positions the new mob and adds it only if it neither collides nor touches liquid.
 */
package jp.obronia;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Registers the yokai entities and their spawn eggs, and runs their natural spawning
 * around players in the realm.
 */
public final class Yokai {
    /**
     * Each entity type and egg field stays null until register() or registerMountainYokai()
     * assigns it; the spawn helpers dereference these fields directly.
     */
    public static EntityType<Tengu> TENGU;
    public static EntityType<FoxVillager> FOX_VILLAGER;
    public static Item FOX_VILLAGER_EGG;
    public static EntityType<YukiOnna> YUKI_ONNA;
    public static Item YUKI_ONNA_EGG;
    public static EntityType<Kamaitachi> KAMAITACHI;
    public static Item TENGU_EGG;
    public static Item KAMAITACHI_EGG;
    public static EntityType<Tanuki> TANUKI;
    public static Item TANUKI_EGG;
    /** The Tanuki's "pon" sound. */
    public static SoundEvent TANUKI_PON;
    public static EntityType<Karakasa> KARAKASA;
    public static Item KARAKASA_EGG;
    public static EntityType<Nopperabo> NOPPERABO;
    public static Item NOPPERABO_EGG;
    public static EntityType<TofuKozo> TOFU_KOZO;
    public static Item TOFU_KOZO_EGG;
    public static EntityType<Kappa> KAPPA;
    public static Item KAPPA_EGG;
    public static EntityType<Hyakume> HYAKUME;
    public static Item HYAKUME_EGG;
    // indexed by tribe variant: 0 red / 1 blue / 2 yellow - see Kooni
    public static final List<EntityType<Kooni>> KOONI = new ArrayList<>();
    /**
     * Filled in the same loop iteration as KOONI, so the egg at index i spawns KOONI.get(i); both
     * lists are empty until register() runs.
     */
    public static final List<Item> KOONI_EGGS = new ArrayList<>();
    public static EntityType<KooniStone> KOONI_STONE;
    public static EntityType<ShutenDoji> SHUTEN;
    public static Item SHUTEN_EGG;
    public static EntityType<Oni> ONI;
    public static Item ONI_EGG;
    // indexed by variant: 0 the base oni / 1 blue / 2 yellow - see Oni
    public static final List<EntityType<Oni>> ONI_VARIANTS = new ArrayList<>();
    /**
     * Parallel to ONI_VARIANTS: index 0 holds ONI_EGG, and indices 1 and 2 are appended by the
     * variant loop together with their types.
     */
    public static final List<Item> ONI_EGGS = new ArrayList<>();

    /**
     * Each entity type is registered before its egg, because the egg's ENTITY_DATA component holds
     * the type. Its default attributes are registered right after it. The mountain yokai come
     * first, through registerMountainYokai().
     */
    public static void register() {
        OniEquipment.register();
        YokaiEquipment.register();
        registerMountainYokai();
        // The sound event's id is the same identifier as its registry key, and
        // createVariableRangeEvent gives it a range that scales with volume.
        TANUKI_PON = Registry.register(BuiltInRegistries.SOUND_EVENT, Obronia.id("tanuki_pon"),
                SoundEvent.createVariableRangeEvent(Obronia.id("tanuki_pon")));

        // The key is built once and passed both to Registry.register and to build, so the type's
        // own id matches the name it is registered under.
        ResourceKey<EntityType<?>> tanukiKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("tanuki"));
        // noLootTable leaves the type without a loot table. Kappa, Hyakume, Kooni, Oni, Tengu,
        // Kamaitachi and Yuki-onna are built without that call.
        TANUKI = Registry.register(BuiltInRegistries.ENTITY_TYPE, tanukiKey,
                EntityType.Builder.<Tanuki>of(Tanuki::new, MobCategory.CREATURE)
                        .sized(1.0F, 1.5F).eyeHeight(1.15F).clientTrackingRange(8).updateInterval(3)
                        .noLootTable().build(tanukiKey));
        // Fabric requires default attributes for every living entity type, and a type registered
        // without them cannot be created as a mob.
        FabricDefaultAttributeRegistry.register(TANUKI, Tanuki.attributes());
        ResourceKey<Item> tanukiEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("tanuki_spawn_egg"));
        // The egg carries the entity type in its ENTITY_DATA component with an empty tag, and
        // SpawnEggItem reads which type to spawn from that component.
        TANUKI_EGG = Registry.register(BuiltInRegistries.ITEM, tanukiEggKey,
                new SpawnEggItem(new Item.Properties().setId(tanukiEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(TANUKI, new CompoundTag()))));

        ResourceKey<EntityType<?>> kappaKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("kappa"));
        KAPPA = Registry.register(BuiltInRegistries.ENTITY_TYPE, kappaKey,
                EntityType.Builder.<Kappa>of(Kappa::new, MobCategory.MONSTER)
                        .sized(0.8F, 1.5F).eyeHeight(1.13F).clientTrackingRange(8).updateInterval(3)
                        .build(kappaKey));
        FabricDefaultAttributeRegistry.register(KAPPA, Kappa.attributes());
        ResourceKey<Item> kappaEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("kappa_spawn_egg"));
        KAPPA_EGG = Registry.register(BuiltInRegistries.ITEM, kappaEggKey,
                new SpawnEggItem(new Item.Properties().setId(kappaEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(KAPPA, new CompoundTag()))));

        ResourceKey<EntityType<?>> tofuKozoKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("tofu_kozo"));
        TOFU_KOZO = Registry.register(BuiltInRegistries.ENTITY_TYPE, tofuKozoKey,
                EntityType.Builder.<TofuKozo>of(TofuKozo::new, MobCategory.CREATURE)
                        .sized(0.9F, 1.65F).eyeHeight(1.3F).clientTrackingRange(8).updateInterval(3)
                        .noLootTable().build(tofuKozoKey));
        FabricDefaultAttributeRegistry.register(TOFU_KOZO, TofuKozo.attributes());
        ResourceKey<Item> tofuKozoEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("tofu_kozo_spawn_egg"));
        TOFU_KOZO_EGG = Registry.register(BuiltInRegistries.ITEM, tofuKozoEggKey,
                new SpawnEggItem(new Item.Properties().setId(tofuKozoEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(TOFU_KOZO, new CompoundTag()))));

        ResourceKey<EntityType<?>> karakasaKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("karakasa"));
        KARAKASA = Registry.register(BuiltInRegistries.ENTITY_TYPE, karakasaKey,
                EntityType.Builder.<Karakasa>of(Karakasa::new, MobCategory.CREATURE)
                        .sized(1.5F, 1.8F).eyeHeight(1.4F).clientTrackingRange(8).updateInterval(3)
                        .noLootTable().build(karakasaKey));
        FabricDefaultAttributeRegistry.register(KARAKASA, Karakasa.attributes());
        ResourceKey<Item> karakasaEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("karakasa_spawn_egg"));
        KARAKASA_EGG = Registry.register(BuiltInRegistries.ITEM, karakasaEggKey,
                new SpawnEggItem(new Item.Properties().setId(karakasaEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(KARAKASA, new CompoundTag()))));

        ResourceKey<EntityType<?>> nopperaboKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("nopperabo"));
        NOPPERABO = Registry.register(BuiltInRegistries.ENTITY_TYPE, nopperaboKey,
                EntityType.Builder.<Nopperabo>of(Nopperabo::new, MobCategory.CREATURE)
                        .sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(8).updateInterval(3)
                        .noLootTable().build(nopperaboKey));
        FabricDefaultAttributeRegistry.register(NOPPERABO, Nopperabo.attributes());
        ResourceKey<Item> nopperaboEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("nopperabo_spawn_egg"));
        NOPPERABO_EGG = Registry.register(BuiltInRegistries.ITEM, nopperaboEggKey,
                new SpawnEggItem(new Item.Properties().setId(nopperaboEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(NOPPERABO, new CompoundTag()))));

        ResourceKey<EntityType<?>> hyakumeKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("hyakume"));
        HYAKUME = Registry.register(BuiltInRegistries.ENTITY_TYPE, hyakumeKey,
                EntityType.Builder.<Hyakume>of(Hyakume::new, MobCategory.CREATURE)
                        .sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(8).updateInterval(3)
                        .build(hyakumeKey));
        FabricDefaultAttributeRegistry.register(HYAKUME, Hyakume.attributes());
        ResourceKey<Item> hyakumeEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("hyakume_spawn_egg"));
        HYAKUME_EGG = Registry.register(BuiltInRegistries.ITEM, hyakumeEggKey,
                new SpawnEggItem(new Item.Properties().setId(hyakumeEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(HYAKUME, new CompoundTag()))));

        // One entity type per color variant
        final String[] colorNames = {"red", "blue", "yellow"};
        // The loop index is the Kooni variant, and it also selects the color name. Index 1, for
        // example, gives the type kooni_blue and the egg kooni_blue_spawn_egg.
        for (int kooniVariant = 0; kooniVariant < 3; kooniVariant++) {
            // Copied into an effectively final local so that each factory lambda captures its own
            // variant and does not capture the changing loop counter.
            final int variant = kooniVariant;
            String name = "kooni_" + colorNames[kooniVariant];
            final ResourceKey<EntityType<?>> kooniKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id(name));
            EntityType<Kooni> kooni = Registry.register(BuiltInRegistries.ENTITY_TYPE, kooniKey,
                    EntityType.Builder.<Kooni>of((type, world) -> new Kooni(type, world, variant), MobCategory.MONSTER)
                            .sized(0.8F, 1.05F).eyeHeight(0.8F).clientTrackingRange(8).updateInterval(3)
                            .build(kooniKey));
            // Appending in loop order keeps the list index equal to the variant passed to the
            // Kooni constructor.
            KOONI.add(kooni);
            FabricDefaultAttributeRegistry.register(kooni, Kooni.attributes());
            ResourceKey<Item> kooniEggKey = ResourceKey.create(Registries.ITEM, Obronia.id(name + "_spawn_egg"));
            KOONI_EGGS.add(Registry.register(BuiltInRegistries.ITEM, kooniEggKey,
                    new SpawnEggItem(new Item.Properties().setId(kooniEggKey)
                            .component(DataComponents.ENTITY_DATA, TypedEntityData.of(kooni, new CompoundTag())))));
        }

        // A MISC type with a 0.2 box, short tracking range and updates every tick. It gets no
        // default attributes and no spawn egg.
        ResourceKey<EntityType<?>> kooniStoneKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("kooni_stone"));
        KOONI_STONE = Registry.register(BuiltInRegistries.ENTITY_TYPE, kooniStoneKey,
                EntityType.Builder.<KooniStone>of(KooniStone::new, MobCategory.MISC)
                        .sized(0.2F, 0.2F).clientTrackingRange(4).updateInterval(1)
                        .noLootTable().build(kooniStoneKey));

        // By far the largest box here, 6.3 by 13.5, with tracking range 16 so clients keep it in
        // view from farther away.
        ResourceKey<EntityType<?>> shutenKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("shuten_doji"));
        SHUTEN = Registry.register(BuiltInRegistries.ENTITY_TYPE, shutenKey,
                EntityType.Builder.<ShutenDoji>of(ShutenDoji::new, MobCategory.CREATURE)
                        .sized(6.3F, 13.5F).eyeHeight(11.8F).clientTrackingRange(16).updateInterval(3)
                        .noLootTable().build(shutenKey));
        FabricDefaultAttributeRegistry.register(SHUTEN, ShutenDoji.attributes());
        ResourceKey<Item> shutenEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("shuten_doji_spawn_egg"));
        SHUTEN_EGG = Registry.register(BuiltInRegistries.ITEM, shutenEggKey,
                new SpawnEggItem(new Item.Properties().setId(shutenEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(SHUTEN, new CompoundTag()))));

        // The base Oni is built through the two-argument constructor; only the blue and yellow
        // variants pass an explicit variant number.
        ResourceKey<EntityType<?>> oniKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("oni"));
        ONI = Registry.register(BuiltInRegistries.ENTITY_TYPE, oniKey,
                EntityType.Builder.<Oni>of(Oni::new, MobCategory.CREATURE)
                        .sized(2.1F, 4.5F).eyeHeight(3.95F).clientTrackingRange(10).updateInterval(3)
                        .build(oniKey));
        FabricDefaultAttributeRegistry.register(ONI, Oni.attributes());
        ResourceKey<Item> oniEggKey = ResourceKey.create(Registries.ITEM, Obronia.id("oni_spawn_egg"));
        ONI_EGG = Registry.register(BuiltInRegistries.ITEM, oniEggKey,
                new SpawnEggItem(new Item.Properties().setId(oniEggKey)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(ONI, new CompoundTag()))));
        // The base type and egg take index 0, so the loop below appends the others at indices 1
        // and 2.
        ONI_VARIANTS.add(ONI);
        ONI_EGGS.add(ONI_EGG);

        // The blue and yellow variants
        for (int i = 1; i < 3; i++) {
            // The index i, which is 1 or 2, is both the variant passed to Oni and the colorNames
            // index, giving oni_blue and oni_yellow with the base Oni's size and attributes.
            final int variant = i;
            String name = "oni_" + colorNames[i];
            final ResourceKey<EntityType<?>> variantKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id(name));
            EntityType<Oni> variantType = Registry.register(BuiltInRegistries.ENTITY_TYPE, variantKey,
                    EntityType.Builder.<Oni>of((type, world) -> new Oni(type, world, variant), MobCategory.CREATURE)
                            .sized(2.1F, 4.5F).eyeHeight(3.95F).clientTrackingRange(10).updateInterval(3)
                            .build(variantKey));
            // Appended after the base type, so ONI_VARIANTS.get(v) is the type built with variant
            // v.
            ONI_VARIANTS.add(variantType);
            FabricDefaultAttributeRegistry.register(variantType, Oni.attributes());
            ResourceKey<Item> variantEggKey = ResourceKey.create(Registries.ITEM, Obronia.id(name + "_spawn_egg"));
            ONI_EGGS.add(Registry.register(BuiltInRegistries.ITEM, variantEggKey,
                    new SpawnEggItem(new Item.Properties().setId(variantEggKey)
                            .component(DataComponents.ENTITY_DATA, TypedEntityData.of(variantType, new CompoundTag())))));
        }
    }

    /** Spawn ground in the realm: a loaded spot with a solid floor below, no fluid, and
     *  two blocks of air. */
    public static boolean validGround(ServerLevel world, BlockPos floor) {
        // The conditions short-circuit in order. The dimension and loaded-chunk checks come before
        // any block read, so positions outside the realm or in unloaded chunks are rejected
        // without touching blocks. Example: with grass as the top block at y=70, the heightmap
        // gives floor y=71; the check needs y=70 to be solid, and y=71 and y=72 to be air with no
        // fluid at y=71.
        return world.dimension().equals(Torii.REALM)
                && world.hasChunkAt(floor)
                && world.getBlockState(floor.below()).isSolidRender()
                && world.getFluidState(floor).isEmpty()
                && world.getBlockState(floor).isAir()
                && world.getBlockState(floor.above()).isAir();
    }

    // --- the spawning loop ---

    public static void tick(MinecraftServer server) {
        // At 20 ticks per second this runs every 5 seconds. A 1-in-30 roll per player therefore
        // means about one spawn try per 150 seconds, and the 1-in-60 Oni roll about one per 300
        // seconds.
        if (server.getTickCount() % 100 != 0) {
            return;
        }
        // getLevel returns null when the realm level does not exist on this server, and then
        // nothing spawns.
        ServerLevel realm = server.getLevel(Torii.REALM);
        if (realm == null) {
            return;
        }
        // All spawners draw from the realm's shared RandomSource, so changing the order changes
        // which random values each one receives but not its odds.
        spawnMountainYokai(realm);
        spawnYukiOnna(realm);
        spawnTanuki(realm);
        spawnNopperabo(realm);
        spawnTofuKozo(realm);
        spawnKappa(realm);
        spawnHyakume(realm);
        spawnKooni(realm);
        spawnOni(realm);
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator()) {
                continue;
            }
            RandomSource rng = realm.getRandom();
            // Occasional Karakasa, at most three near each player
            if (rng.nextInt(30) == 0) {
                // A 1x1x1 box at the player's block, inflated by 96, is a 193-block cube. The cap
                // counts every Karakasa inside it, however it got there.
                if (realm.getEntitiesOfClass(Karakasa.class, new AABB(player.blockPosition()).inflate(96.0)).size() < 3) {
                    // The angle is uniform over a full turn and the distance is 32 to 56, because
                    // nextInt(25) returns 0 to 24. Example: a player at x=100.3 with angle 0 and
                    // distance 40 gives x=floor(140.3)=140.
                    double angle = rng.nextDouble() * Math.PI * 2.0;
                    double dist = 32 + realm.getRandom().nextInt(25);
                    int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
                    int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
                    // Only the column matters, so y=0 is used. Checking before the heightmap
                    // lookup avoids reading an unloaded chunk.
                    if (realm.hasChunkAt(new BlockPos(x, 0, z))) {
                        BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                        if (validGround(realm, ground)) {
                            Karakasa karakasa = KARAKASA.create(realm, EntitySpawnReason.NATURAL);
                            if (karakasa != null) {
                                // Offsetting by 0.5 centers the mob on the block. The feet sit at
                                // the floor y that validGround approved.
                                karakasa.setPos(x + 0.5, ground.getY(), z + 0.5);
                                // One attempt per successful roll: if the box collides or touches
                                // liquid, nothing spawns until a later roll.
                                if (realm.noCollision(karakasa) && !realm.containsAnyLiquid(karakasa.getBoundingBox())) {
                                    realm.addFreshEntity(karakasa);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Occasionally spawns a disguised Tanuki near each player, at most three nearby,
     * trying up to four spots.
     */
    private static void spawnTanuki(ServerLevel realm) {
        // Unlike the other spawners, this one tries up to four spots per successful roll. It uses
        // a closer ring of 24 to 48 blocks and allows up to three Tanuki in the 96-block box.
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator() || realm.getRandom().nextInt(30) != 0) {
                continue;
            }
            if (realm.getEntitiesOfClass(Tanuki.class, new AABB(player.blockPosition()).inflate(96.0)).size() >= 3) {
                continue;
            }
            for (int attempt = 0; attempt < 4; attempt++) {
                double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
                double dist = 24 + realm.getRandom().nextInt(25);
                int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
                int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
                if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                    continue;
                }
                BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                if (!validGround(realm, ground)) {
                    continue;
                }
                if (realm.getBlockState(ground.below()).is(BlockTags.LOGS)) {
                    continue; // not on top of a tree
                }
                Tanuki tanuki = TANUKI.create(realm, EntitySpawnReason.NATURAL);
                // A null result from create would repeat on every later attempt, so the loop stops
                // instead of retrying.
                if (tanuki == null) {
                    break;
                }
                // setDisguise receives a random value from 0 to 3, and the yaw is random so that
                // spawned Tanuki do not all face the same way.
                tanuki.setDisguise(realm.getRandom().nextInt(4));
                tanuki.setYRot(realm.getRandom().nextFloat() * 360f);
                tanuki.setPos(x + 0.5, ground.getY(), z + 0.5);
                if (realm.noCollision(tanuki) && !realm.containsAnyLiquid(tanuki.getBoundingBox())) {
                    // break ends the attempts after the first spot that passes, so at most one
                    // Tanuki is added per player per roll.
                    realm.addFreshEntity(tanuki);
                    break;
                }
            }
        }
    }

    // Occasional Tofu Kozo, at most two near each player.
    private static void spawnTofuKozo(ServerLevel realm) {
        // One spot per successful 1-in-30 roll, 32 to 56 blocks away, with at most two Tofu Kozo
        // in the 96-block box.
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator() || realm.getRandom().nextInt(30) != 0) {
                continue;
            }
            if (realm.getEntitiesOfClass(TofuKozo.class, new AABB(player.blockPosition()).inflate(96.0)).size() >= 2) {
                continue;
            }
            double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = 32 + realm.getRandom().nextInt(25);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (!validGround(realm, ground)) {
                continue;
            }
            TofuKozo kozo = TOFU_KOZO.create(realm, EntitySpawnReason.NATURAL);
            if (kozo == null) {
                continue;
            }
            // The position must be set before the yaw is computed, because the angle is taken from
            // the mob's own x and z.
            kozo.setPos(x + 0.5, ground.getY(), z + 0.5);
            // Spawn facing the player
            float yaw = (float) (-Math.atan2(player.getX() - kozo.getX(), player.getZ() - kozo.getZ()) * 180.0 / Math.PI);
            kozo.setYRot(yaw);
            kozo.setYHeadRot(yaw);
            // The body and head are set along with the entity yaw so that all three agree from the
            // first tick. Otherwise the body would start at its default rotation.
            kozo.yBodyRot = yaw;
            if (realm.noCollision(kozo) && !realm.containsAnyLiquid(kozo.getBoundingBox())) {
                realm.addFreshEntity(kozo);
            }
        }
    }

    /** Valid ground with water within four blocks sideways and up to two blocks below. */
    public static boolean validKappaGround(ServerLevel world, BlockPos floor) {
        // Applies every validGround rule first, so the water scan below runs only on spots that
        // are already spawnable.
        if (!validGround(world, floor)) {
            return false;
        }
        // Scans a 9x3x9 box of 243 positions, from two blocks below the floor up to floor level.
        // With the floor at y=64, it checks y=62 to 64 and returns on the first water it finds.
        for (BlockPos check : BlockPos.betweenClosed(floor.offset(-4, -2, -4), floor.offset(4, 0, 4))) {
            // The box can reach past the chunk that holds the floor, so each position is checked
            // as loaded before its fluid is read.
            if (world.hasChunkAt(check) && world.getFluidState(check).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Occasional Kappa near water, at most two near each player and never on peaceful.
     * In ocean and beach biomes only one in three chosen spots is used.
     */
    private static void spawnKappa(ServerLevel realm) {
        // Returns before any random draw, so peaceful worlds consume no rolls here.
        if (realm.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator() || realm.getRandom().nextInt(30) != 0) {
                continue;
            }
            if (realm.getEntitiesOfClass(Kappa.class, new AABB(player.blockPosition()).inflate(96.0)).size() >= 2) {
                continue;
            }
            double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = 32 + realm.getRandom().nextInt(25);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (!validKappaGround(realm, ground)) {
                continue;
            }
            Holder<Biome> biome = realm.getBiome(ground);
            // In ocean and beach biomes the spot survives only when nextInt(3) is 0, so the
            // per-check chance there drops from 1 in 30 to 1 in 90.
            if ((biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH)) && realm.getRandom().nextInt(3) != 0) {
                continue;
            }
            Kappa kappa = KAPPA.create(realm, EntitySpawnReason.NATURAL);
            if (kappa == null) {
                continue;
            }
            kappa.setPos(x + 0.5, ground.getY(), z + 0.5);
            // The box must be free of liquid even though validKappaGround requires water nearby,
            // so the Kappa stands beside the water, not in it.
            if (realm.noCollision(kappa) && !realm.containsAnyLiquid(kappa.getBoundingBox())) {
                realm.addFreshEntity(kappa);
            }
        }
    }

    // Occasional Nopperabo, at most two near each player.
    private static void spawnNopperabo(ServerLevel realm) {
        // Same pattern as spawnTofuKozo: one spot 32 to 56 blocks away per successful roll, at
        // most two nearby, spawned facing the player.
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator() || realm.getRandom().nextInt(30) != 0) {
                continue;
            }
            if (realm.getEntitiesOfClass(Nopperabo.class, new AABB(player.blockPosition()).inflate(96.0)).size() >= 2) {
                continue;
            }
            double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = 32 + realm.getRandom().nextInt(25);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (!validGround(realm, ground)) {
                continue;
            }
            Nopperabo nopperabo = NOPPERABO.create(realm, EntitySpawnReason.NATURAL);
            if (nopperabo == null) {
                continue;
            }
            nopperabo.setPos(x + 0.5, ground.getY(), z + 0.5);
            // Spawn facing the player
            float yaw = (float) (-Math.atan2(player.getX() - nopperabo.getX(), player.getZ() - nopperabo.getZ()) * 180.0 / Math.PI);
            nopperabo.setYRot(yaw);
            nopperabo.setYHeadRot(yaw);
            nopperabo.yBodyRot = yaw;
            if (realm.noCollision(nopperabo) && !realm.containsAnyLiquid(nopperabo.getBoundingBox())) {
                realm.addFreshEntity(nopperabo);
            }
        }
    }

    /**
     * Occasional Hyakume, at most two near each player.
     */
    private static void spawnHyakume(ServerLevel realm) {
        // One spot per successful 1-in-30 roll, 32 to 56 blocks away, at most two nearby. No
        // facing is set, so the mob keeps the rotation it was created with.
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator() || realm.getRandom().nextInt(30) != 0) {
                continue;
            }
            if (realm.getEntitiesOfClass(Hyakume.class, new AABB(player.blockPosition()).inflate(96.0)).size() >= 2) {
                continue;
            }
            double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = 32 + realm.getRandom().nextInt(25);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (!validGround(realm, ground)) {
                continue;
            }
            Hyakume hyakume = HYAKUME.create(realm, EntitySpawnReason.NATURAL);
            if (hyakume == null) {
                continue;
            }
            hyakume.setPos(x + 0.5, ground.getY(), z + 0.5);
            if (realm.noCollision(hyakume) && !realm.containsAnyLiquid(hyakume.getBoundingBox())) {
                realm.addFreshEntity(hyakume);
            }
        }
    }

    // Occasional Kooni of a random color, at most four near each player and never on peaceful.
    private static void spawnKooni(ServerLevel realm) {
        if (realm.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator() || realm.getRandom().nextInt(30) != 0) {
                continue;
            }
            // All three colors are the same Kooni class, so the cap of four counts them together.
            if (realm.getEntitiesOfClass(Kooni.class, new AABB(player.blockPosition()).inflate(96.0)).size() >= 4) {
                continue;
            }
            double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = 32 + realm.getRandom().nextInt(25);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (!validGround(realm, ground)) {
                continue;
            }
            // Picks a color type uniformly from index 0 to KOONI.size()-1, that is one of three,
            // before any placement.
            Kooni kooni = KOONI.get(realm.getRandom().nextInt(KOONI.size())).create(realm, EntitySpawnReason.NATURAL);
            if (kooni == null) {
                continue;
            }
            kooni.setPos(x + 0.5, ground.getY(), z + 0.5);
            if (realm.noCollision(kooni) && !realm.containsAnyLiquid(kooni.getBoundingBox())) {
                realm.addFreshEntity(kooni);
            }
        }
    }

    // Rare Oni of a random variant, never on peaceful. Hall guards and Shuten Doji don't
    // count toward the cap of two near each player.
    private static void spawnOni(ServerLevel realm) {
        if (realm.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        for (ServerPlayer player : realm.players()) {
            // A 1-in-60 roll, half the rate of the other spawners.
            if (player.isSpectator() || realm.getRandom().nextInt(60) != 0) {
                continue;
            }
            // The filter keeps only Oni that are neither hall guards nor ShutenDoji, so those
            // never use up the cap of two.
            if (realm.getEntitiesOfClass(Oni.class,
                    new AABB(player.blockPosition()).inflate(96.0),
                    other -> !other.isHallGuard() && !(other instanceof ShutenDoji)).size() >= 2) {
                continue;
            }
            // A uniform pick over the base type and its two variants.
            Oni oni = ONI_VARIANTS.get(realm.getRandom().nextInt(ONI_VARIANTS.size()))
                    .create(realm, EntitySpawnReason.NATURAL);
            if (oni == null) {
                continue;
            }
            // The Oni is created before any spot is found. If tryPlaceOni fails on all eight
            // attempts, the entity is never added to the level.
            tryPlaceOni(realm, player.blockPosition(), realm.getRandom(), oni);
        }
    }

    /** Places an already created Oni 32 to 56 blocks from the given center, trying up to
     *  eight spots; returns whether it was added to the level. */
    public static boolean tryPlaceOni(ServerLevel world, BlockPos center, RandomSource rng, Oni oni) {
        // The same Oni object is moved on each attempt. It is only added once a spot passes both
        // the ground and collision checks; otherwise the method returns false.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            double dist = 32 + rng.nextInt(25);
            // Adding 0.5 measures from the center of the block. Example: center x=10 with angle pi
            // and distance 32 gives floor(10.5-32) = floor(-21.5) = -22.
            int x = (int) Math.floor(center.getX() + 0.5 + Math.cos(angle) * dist);
            int z = (int) Math.floor(center.getZ() + 0.5 + Math.sin(angle) * dist);
            if (!world.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = world.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (!validGround(world, ground)) {
                continue;
            }
            if (world.getBlockState(ground.below()).is(BlockTags.LOGS)) {
                continue; // not on top of a tree
            }
            oni.setPos(x + 0.5, ground.getY(), z + 0.5);
            if (world.noCollision(oni) && !world.containsAnyLiquid(oni.getBoundingBox())) {
                // Returns what addFreshEntity reports, so a refusal by the level also yields
                // false.
                return world.addFreshEntity(oni);
            }
        }
        return false;
    }

    /**
     * Runs before every other registration in register(), so these types and eggs exist before the
     * rest are built.
     */
    private static void registerMountainYokai() {
        ResourceKey<EntityType<?>> foxVillagerKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("fox_villager"));
        FOX_VILLAGER = Registry.register(BuiltInRegistries.ENTITY_TYPE, foxVillagerKey,
                EntityType.Builder.<FoxVillager>of(FoxVillager::new, MobCategory.CREATURE)
                        .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(8).updateInterval(3)
                        .noLootTable().build(foxVillagerKey));
        FabricDefaultAttributeRegistry.register(FOX_VILLAGER, FoxVillager.attributes());
        // The egg helper is called after the type is registered, because the egg stores the type
        // in its data component.
        FOX_VILLAGER_EGG = egg("fox_villager", FOX_VILLAGER);

        ResourceKey<EntityType<?>> tenguKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("tengu"));
        TENGU = Registry.register(BuiltInRegistries.ENTITY_TYPE, tenguKey,
                EntityType.Builder.<Tengu>of(Tengu::new, MobCategory.CREATURE)
                        .sized(1.03F, 2.98125F).eyeHeight(2.55F).clientTrackingRange(10).updateInterval(2)
                        .build(tenguKey));
        FabricDefaultAttributeRegistry.register(TENGU, Tengu.attributes());

        ResourceKey<EntityType<?>> kamaitachiKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("kamaitachi"));
        KAMAITACHI = Registry.register(BuiltInRegistries.ENTITY_TYPE, kamaitachiKey,
                EntityType.Builder.<Kamaitachi>of(Kamaitachi::new, MobCategory.MONSTER)
                        .sized(1.19F, 1.9875F).eyeHeight(1.64F)
                        .clientTrackingRange(8).updateInterval(2).build(kamaitachiKey));
        FabricDefaultAttributeRegistry.register(KAMAITACHI, Kamaitachi.attributes());

        TENGU_EGG = egg("tengu", TENGU);
        KAMAITACHI_EGG = egg("kamaitachi", KAMAITACHI);

        ResourceKey<EntityType<?>> yukiKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("yuki_onna"));
        YUKI_ONNA = Registry.register(BuiltInRegistries.ENTITY_TYPE, yukiKey,
                EntityType.Builder.<YukiOnna>of(YukiOnna::new, MobCategory.CREATURE)
                        .sized(0.84F, 2.385F).eyeHeight(2.04F).clientTrackingRange(8).updateInterval(2)
                        .build(yukiKey));
        FabricDefaultAttributeRegistry.register(YUKI_ONNA, YukiOnna.attributes());
        YUKI_ONNA_EGG = egg("yuki_onna", YUKI_ONNA);
    }

    /**
     * Builds the "<name>_spawn_egg" key and an egg shaped like the ones register() builds inline:
     * the type plus an empty tag.
     */
    private static Item egg(String name, EntityType<?> type) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Obronia.id(name + "_spawn_egg"));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new SpawnEggItem(new Item.Properties().setId(key)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(type, new CompoundTag()))));
    }

    /**
     * Two independent rolls per player. A Tengu and a Kamaitachi can both spawn for the same
     * player in one pass.
     */
    private static void spawnMountainYokai(ServerLevel realm) {
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator()) {
                continue;
            }
            // Tengu only spawn high up (y >= 78), at most two near each player
            if (realm.getRandom().nextInt(30) == 0) {
                if (realm.getEntitiesOfClass(Tengu.class,
                        new AABB(player.blockPosition()).inflate(96.0)).size() < 2) {
                    // The true flag makes tryMountainSpawn reject ground below y=78.
                    tryMountainSpawn(realm, player.blockPosition(), TENGU, true);
                }
            }
            // Kamaitachi are hostile, so not on peaceful
            if (realm.getDifficulty() != Difficulty.PEACEFUL && realm.getRandom().nextInt(12) == 0) {
                if (realm.getEntitiesOfClass(Kamaitachi.class,
                        new AABB(player.blockPosition()).inflate(96.0)).size() < 3) {
                    tryMountainSpawn(realm, player.blockPosition(), KAMAITACHI, false);
                }
            }
        }
    }

    /**
     * Up to four attempts on a ring 28 to 48 blocks from the corner of base, since nextInt(21)
     * returns 0 to 20. Returns true only if the mob was added to the level.
     */
    public static boolean tryMountainSpawn(ServerLevel realm, BlockPos base, EntityType<? extends Mob> type, boolean needHeight) {
        for (int attempt = 0; attempt < 4; attempt++) {
            double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = 28 + realm.getRandom().nextInt(21);
            int x = (int) Math.floor(base.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(base.getZ() + Math.sin(angle) * dist);
            if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // With needHeight set, a floor at y=77 is rejected and one at y=78 is accepted.
            // Without it, any valid ground qualifies.
            if (validGround(realm, ground) && (!needHeight || ground.getY() >= 78)) {
                Mob mob = type.create(realm, EntitySpawnReason.NATURAL);
                if (mob == null) {
                    // create returning null would repeat on every attempt, so the method gives up
                    // at once.
                    return false;
                }
                mob.setPos(x + 0.5, ground.getY(), z + 0.5);
                // The random yaw is applied before the collision check and does not affect it.
                mob.setYRot(realm.getRandom().nextFloat() * 360f);
                if (realm.noCollision(mob) && !realm.containsAnyLiquid(mob.getBoundingBox())) {
                    return realm.addFreshEntity(mob);
                }
            }
        }
        return false;
    }

    // a solid or snowy footing high enough to count as "坂の高いところ"
    public static boolean validYukiGround(ServerLevel world, BlockPos floor) {
        // The dimension and loaded-chunk checks come first, so no block is read outside the realm
        // or in an unloaded chunk.
        if (!world.dimension().equals(Torii.REALM) || !world.hasChunkAt(floor)) {
            return false;
        }
        // Uses the same y=78 threshold as the Tengu height rule, and rejects any floor block that
        // holds fluid.
        if (floor.getY() < 78 || !world.getFluidState(floor).isEmpty()) {
            return false;
        }
        // Unlike validGround, this reads only the block below and the fluid at the floor. Headroom
        // is left to the noCollision check in tryPlaceYukiOnna.
        boolean snowy = world.getBlockState(floor.below()).isSolidRender()
                || world.getBlockState(floor.below()).is(Blocks.SNOW)
                || world.getBlockState(floor.below()).is(Blocks.POWDER_SNOW);
        // Logs are solid, so they pass the first test; this excludes them so that no spawn lands
        // on top of a tree.
        return snowy && !world.getBlockState(floor.below()).is(BlockTags.LOGS);
    }

    private static void spawnYukiOnna(ServerLevel realm) {
        for (ServerPlayer player : realm.players()) {
            if (player.isSpectator()) {
                continue;
            }
            // The nearby count is queried only when the 1-in-30 roll succeeds, because &&
            // short-circuits.
            if (realm.getRandom().nextInt(30) == 0
                    && realm.getEntitiesOfClass(YukiOnna.class, new AABB(player.blockPosition()).inflate(96.0)).size() < 2) {
                tryPlaceYukiOnna(realm, player.blockPosition());
            }
        }
    }

    /**
     * Uses the same 28-to-48-block ring and four attempts as tryMountainSpawn, but checks ground
     * with validYukiGround. Returns true only if the Yuki-onna was added.
     */
    public static boolean tryPlaceYukiOnna(ServerLevel realm, BlockPos base) {
        for (int attempt = 0; attempt < 4; attempt++) {
            double angle = realm.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = 28 + realm.getRandom().nextInt(21);
            int x = (int) Math.floor(base.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(base.getZ() + Math.sin(angle) * dist);
            if (!realm.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            BlockPos ground = realm.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (validYukiGround(realm, ground)) {
                YukiOnna onna = YUKI_ONNA.create(realm, EntitySpawnReason.NATURAL);
                if (onna == null) {
                    // A null from create would repeat on every attempt, so the method returns
                    // false at once.
                    return false;
                }
                onna.setPos(x + 0.5, ground.getY(), z + 0.5);
                onna.setYRot(realm.getRandom().nextFloat() * 360f);
                if (realm.noCollision(onna) && !realm.containsAnyLiquid(onna.getBoundingBox())) {
                    // The first spot that passes the collision and liquid checks ends the search
                    // with addFreshEntity's result.
                    return realm.addFreshEntity(onna);
                }
            }
        }
        return false;
    }
}

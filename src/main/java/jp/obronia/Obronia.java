/*
 * Sets up the whole mod when it loads. It calls the content modules' register methods, registers
 * two world-gen feature codecs and the koji recipe serializer, then every block, block entity
 * type, item and sound kept in the static fields. After that it fills the creative tabs, adds
 * placed features to biomes and hooks the server tick, block-break and lifecycle events. The
 * static fields stay null until onInitialize assigns them, so anything reading them must run
 * afterwards. Each block entity type is built from already registered blocks, so blocks come
 * before their entity types.
 */
package jp.obronia;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;

public final class Obronia implements ModInitializer {
    /**
     * Namespace for every identifier made by id. AshCompatibility also compares recipe namespaces
     * against it to skip this mod's own recipes.
     */
    public static final String MOD_ID = "obronia";

    /**
     * Builds an identifier in this mod's namespace, for example id("jar") gives obronia:jar.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Handles to registered content. Each is assigned once in onInitialize and read statically by
     * other classes, for example WOOD_ASH in AshCompatibility.
     */
    public static Block CUCUMBER_CROP;
    public static Block WILD_CUCUMBER_CROP;
    public static BlockEntityType<PurifyingSaltBlockEntity> PURIFYING_SALT_ENTITY;
    public static Block PURIFYING_SALT_BLOCK;
    public static Item PURIFYING_SALT;
    public static Item VINEGAR;
    public static Item SUSHI_RICE;
    public static Item ABURAAGE;
    public static Item INARI_SUSHI;
    public static Item SUSHI;
    public static Item CUCUMBER;
    public static Item RETURN_OFUDA;
    public static Item ONIGIRI;
    public static Item ENDLESS_RICE_BIN;
    public static Item ENDLESS_SALT_MILL;
    public static Item MAYOI_TREASURE_CHEST;
    public static Block ENDLESS_RICE_BIN_BLOCK;
    public static Block ENDLESS_SALT_MILL_BLOCK;
    public static Block MAYOI_TREASURE_CHEST_BLOCK;
    public static BlockEntityType<EndlessPantryBlockEntity> ENDLESS_PANTRY_ENTITY;
    public static Block FOG;
    public static Block RICE_CROP;
    public static Block WILD_RICE_CROP;
    public static Block OFFERING_BLOCK;
    public static Block JAR_BLOCK;
    public static BlockEntityType<JarBlockEntity> JAR_ENTITY;
    public static Item JINBEN_SAKE;
    public static Item OFFERING;
    public static Item RAW_RICE;
    public static Item RICE_PLANT;
    public static Item COOKED_RICE;
    public static Item WOOD_ASH;
    public static Item KOJI;
    public static Item SALT;
    public static Item SAKE;
    public static Item SANBO;
    public static Item JAR;
    public static Item YASHIORI_BARREL;
    public static SoundEvent BELL;

    /**
     * Registers an item under obronia:name with default properties. Only the names tested below
     * get food values, a stack size, model data or a subclass, and any other name becomes a plain
     * Item.
     */
    private static Item item(String name) {
        var key = ResourceKey.create(Registries.ITEM, id(name));
        var settings = new Item.Properties().setId(key);
        // yashiori_barrel gets a 64 stack limit and custom model data holding the single float 1.0
        // with empty flag, string and colour lists.
        if (name.equals("yashiori_barrel")) {
            settings.stacksTo(64).component(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(java.util.List.of(1.0f), java.util.List.of(), java.util.List.of(), java.util.List.of()));
        }
        // The food branches below share values. sushi_rice, cooked_rice and onigiri each give 4
        // nutrition at 0.6, and inari_sushi and sushi give 6 at 0.8.
        if (name.equals("sushi_rice")) {
            settings.food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.6f).build());
        }
        if (name.equals("aburaage")) {
            settings.food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2f).build());
        }
        if (name.equals("inari_sushi") || name.equals("sushi")) {
            settings.food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8f).build());
        }
        if (name.equals("cooked_rice") || name.equals("onigiri")) {
            settings.food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.6f).build());
        }
        // The name is tested again here to pick the class. The chained Properties calls above have
        // already changed settings in place, because each builder method returns the same
        // instance.
        return Registry.register(BuiltInRegistries.ITEM, key,
                name.equals("yashiori_barrel") ? new YashioriBarrel(settings) : new Item(settings));
    }

    @Override
    public void onInitialize() {
        // These modules register their own content first. The creative tab listener below later
        // reads their static fields, such as the Yokai eggs and the Otake and OrochiContent
        // blocks, so those fields must be set by then.
        Yokai.register();
        SpiderNest.register();
        Hagama.register();
        Otake.register();
        KyubiContent.register();
        OrochiContent.register();
        SiteVegetation.register();
        MayoiHouseStructure.register();
        FoxVillageStructure.register();
        ShutenMansionStructure.register();
        // The wild rice and wild cucumber feature codecs are registered under the ids
        // wild_rice_patch and wild_cucumber_patch. The placed features added to biomes at the end
        // of this method use other keys, wild_rice and wild_cucumber.
        Registry.register(BuiltInRegistries.FEATURE_TYPE, id("wild_rice_patch"),
                WildRiceFeature.CODEC);
        Registry.register(BuiltInRegistries.FEATURE_TYPE, id("wild_cucumber_patch"),
                WildCucumberFeature.CODEC);
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id("koji"),
                KojiRecipe.SERIALIZER);
        // Fog has no collision and no occlusion. Its hardness of -1 makes it unbreakable and its
        // blast resistance is very high. It has no loot table and no terrain particles, gives
        // light level 9 in every state, and lets no mob type spawn on it.
        ResourceKey<Block> fogKey = ResourceKey.create(Registries.BLOCK, id("boundary_fog"));
        FOG = Registry.register(BuiltInRegistries.BLOCK, fogKey, new FogBlock(
                Block.Properties.of()
                        .setId(fogKey).noCollision().noOcclusion().strength(-1.0f, 3_600_000f)
                        .noLootTable().noTerrainParticles().lightLevel(state -> 9).isValidSpawn((s, g, p, type) -> false)));
        // The offering block and the offering item share the path boundary_offering, but they are
        // separate keys in the block and item registries.
        ResourceKey<Block> offeringBlockKey = ResourceKey.create(Registries.BLOCK, id("boundary_offering"));
        OFFERING_BLOCK = Registry.register(BuiltInRegistries.BLOCK, offeringBlockKey, new OfferingBlock(
                Block.Properties.of().setId(offeringBlockKey).strength(0.5f).noOcclusion()));
        ResourceKey<Item> offeringKey = ResourceKey.create(Registries.ITEM, id("boundary_offering"));
        // The offering item is a BoundaryOffering, not a BlockItem, and useBlockDescriptionPrefix
        // gives it the block's translation key.
        OFFERING = Registry.register(BuiltInRegistries.ITEM, offeringKey,
                new BoundaryOffering(new Item.Properties().setId(offeringKey).useBlockDescriptionPrefix()));
        ResourceKey<Block> purifyingSaltBlockKey = ResourceKey.create(Registries.BLOCK,
                id("purifying_salt"));
        // noLootTable means breaking the purifying salt block drops nothing from a loot table.
        PURIFYING_SALT_BLOCK = Registry.register(BuiltInRegistries.BLOCK,
                purifyingSaltBlockKey,
                new PurifyingSaltBlock(Block.Properties.of()
                        .setId(purifyingSaltBlockKey)
                        .strength(0.5f).noOcclusion().noLootTable()));
        // The valid-block set is built from PURIFYING_SALT_BLOCK, so this must come after that
        // field is assigned. Before then the field is null and Set.of rejects null.
        PURIFYING_SALT_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                id("purifying_salt"),
                new BlockEntityType<>(PurifyingSaltBlockEntity::new, java.util.Set.of(PURIFYING_SALT_BLOCK)));
        ResourceKey<Item> purifyingSaltItemKey = ResourceKey.create(Registries.ITEM,
                id("purifying_salt"));
        PURIFYING_SALT = Registry.register(BuiltInRegistries.ITEM, purifyingSaltItemKey,
                new BlockItem(PURIFYING_SALT_BLOCK,
                        new Item.Properties().setId(purifyingSaltItemKey).useBlockDescriptionPrefix()));
        ResourceKey<Block> cucumberCropKey = ResourceKey.create(Registries.BLOCK,
                id("cucumber_crop"));
        // Both cucumber crops copy every wheat property and then replace only the registry id.
        CUCUMBER_CROP = Registry.register(BuiltInRegistries.BLOCK, cucumberCropKey,
                new CucumberCrop(Block.Properties.ofFullCopy(Blocks.WHEAT).setId(cucumberCropKey)));
        ResourceKey<Block> wildCropKey = ResourceKey.create(Registries.BLOCK,
                id("wild_cucumber_crop"));
        WILD_CUCUMBER_CROP = Registry.register(BuiltInRegistries.BLOCK, wildCropKey,
                new WildCucumberCrop(Block.Properties.ofFullCopy(Blocks.WHEAT).setId(wildCropKey)));
        ResourceKey<Item> cucumberKey = ResourceKey.create(Registries.ITEM, id("cucumber"));
        // The cucumber item is a BlockItem for CUCUMBER_CROP, so the same edible item also plants
        // the crop. It gives 2 nutrition at 0.3 saturation.
        CUCUMBER = Registry.register(BuiltInRegistries.ITEM, cucumberKey,
                new BlockItem(CUCUMBER_CROP, new Item.Properties().setId(cucumberKey)
                        .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build())));
        // RAW_RICE is a plain item. RICE_PLANT below is the BlockItem that places RICE_CROP.
        // WILD_RICE_CROP, like WILD_CUCUMBER_CROP, gets no item here.
        RAW_RICE = item("raw_rice");
        ResourceKey<Block> riceCropKey = ResourceKey.create(Registries.BLOCK, id("rice_crop"));
        RICE_CROP = Registry.register(BuiltInRegistries.BLOCK, riceCropKey,
                new RiceCrop(Block.Properties.ofFullCopy(Blocks.WHEAT).setId(riceCropKey)));
        ResourceKey<Block> wildRiceCropKey = ResourceKey.create(Registries.BLOCK, id("wild_rice_crop"));
        WILD_RICE_CROP = Registry.register(BuiltInRegistries.BLOCK, wildRiceCropKey,
                new WildRiceCrop(Block.Properties.ofFullCopy(Blocks.WHEAT).setId(wildRiceCropKey)));
        ResourceKey<Item> riceKey = ResourceKey.create(Registries.ITEM, id("rice_plant"));
        RICE_PLANT = Registry.register(BuiltInRegistries.ITEM, riceKey,
                new BlockItem(RICE_CROP, new Item.Properties().setId(riceKey)));
        VINEGAR = item("vinegar");
        SUSHI_RICE = item("sushi_rice");
        ABURAAGE = item("aburaage");
        INARI_SUSHI = item("inari_sushi");
        SUSHI = item("sushi");
        COOKED_RICE = item("cooked_rice");
        ONIGIRI = item("onigiri");
        WOOD_ASH = item("wood_ash");
        KOJI = item("koji");
        // Field names and ids differ here: SALT is obronia:coarse_salt, SAKE is sacred_sake and
        // JINBEN_SAKE is jinben_kidokushu.
        SALT = item("coarse_salt");
        SAKE = item("sacred_sake");
        JINBEN_SAKE = item("jinben_kidokushu");
        // SANBO comes from Sanbo.register rather than from the item helper, so its properties are
        // set in that class.
        SANBO = Sanbo.register();
        // Registered through item, which also gives it the YashioriBarrel class and its special
        // properties.
        YASHIORI_BARREL = item("yashiori_barrel");
        ResourceKey<Item> returnOfudaKey = ResourceKey.create(Registries.ITEM, id("return_ofuda"));
        // The return ofuda is a ReturnOfuda that stacks only to 16.
        RETURN_OFUDA = Registry.register(BuiltInRegistries.ITEM, returnOfudaKey,
                new ReturnOfuda(new Item.Properties().setId(returnOfudaKey).stacksTo(16)));
        ResourceKey<Block> jarKey = ResourceKey.create(Registries.BLOCK, id("jar"));
        // The jar copies terracotta's full properties but turns off occlusion. Its entity type is
        // then registered against it in the same way as the purifying salt.
        JAR_BLOCK = Registry.register(BuiltInRegistries.BLOCK, jarKey,
                new JarBlock(Block.Properties.ofFullCopy(Blocks.TERRACOTTA).setId(jarKey).noOcclusion()));
        JAR_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("jar"),
                new BlockEntityType<>(JarBlockEntity::new, java.util.Set.of(JAR_BLOCK)));
        ResourceKey<Item> jarKeyItem = ResourceKey.create(Registries.ITEM, id("jar"));
        JAR = Registry.register(BuiltInRegistries.ITEM, jarKeyItem,
                new BlockItem(JAR_BLOCK, new Item.Properties().setId(jarKeyItem).useBlockDescriptionPrefix()));
        ResourceKey<Block> endlessRiceKey = ResourceKey.create(Registries.BLOCK,
                id("endless_rice_bin"));
        // The trailing int given to EndlessPantryBlock is 0 for the rice bin, 1 for the salt mill
        // and 2 for the treasure chest. The three blocks share one block entity type.
        ENDLESS_RICE_BIN_BLOCK = Registry.register(BuiltInRegistries.BLOCK, endlessRiceKey,
                new EndlessPantryBlock(Block.Properties.ofFullCopy(Blocks.BARREL).setId(endlessRiceKey).noOcclusion(), 0));
        ResourceKey<Block> endlessSaltKey = ResourceKey.create(Registries.BLOCK, id("endless_salt_mill"));
        ENDLESS_SALT_MILL_BLOCK = Registry.register(BuiltInRegistries.BLOCK, endlessSaltKey,
                new EndlessPantryBlock(Block.Properties.ofFullCopy(Blocks.BARREL).setId(endlessSaltKey).noOcclusion(), 1));
        ResourceKey<Item> endlessRiceItemKey = ResourceKey.create(Registries.ITEM,
                id("endless_rice_bin"));
        ENDLESS_RICE_BIN = Registry.register(BuiltInRegistries.ITEM, endlessRiceItemKey,
                new BlockItem(ENDLESS_RICE_BIN_BLOCK,
                        new Item.Properties().setId(endlessRiceItemKey).useBlockDescriptionPrefix()));
        ResourceKey<Item> endlessSaltItemKey = ResourceKey.create(Registries.ITEM,
                id("endless_salt_mill"));
        ENDLESS_SALT_MILL = Registry.register(BuiltInRegistries.ITEM, endlessSaltItemKey,
                new BlockItem(ENDLESS_SALT_MILL_BLOCK,
                        new Item.Properties().setId(endlessSaltItemKey).useBlockDescriptionPrefix()));
        ResourceKey<Block> chestKey = ResourceKey.create(Registries.BLOCK,
                id("mayoi_treasure_chest"));
        // The chest does not copy terracotta in full. It takes only the map colour, note
        // instrument and sound type from terracotta's default state and sets its own hardness of
        // 1.25 and resistance of 4.2.
        BlockState chestCopy = Blocks.TERRACOTTA.defaultBlockState();
        MAYOI_TREASURE_CHEST_BLOCK = Registry.register(BuiltInRegistries.BLOCK, chestKey,
                new EndlessPantryBlock(Block.Properties.of().mapColor(Blocks.TERRACOTTA.defaultMapColor())
                        .instrument(chestCopy.instrument()).sound(chestCopy.getSoundType()).strength(1.25f, 4.2f)
                        .setId(chestKey).noOcclusion(), 2));
        ResourceKey<Item> chestItemKey = ResourceKey.create(Registries.ITEM,
                id("mayoi_treasure_chest"));
        MAYOI_TREASURE_CHEST = Registry.register(BuiltInRegistries.ITEM, chestItemKey,
                new BlockItem(MAYOI_TREASURE_CHEST_BLOCK,
                        new Item.Properties().setId(chestItemKey).useBlockDescriptionPrefix()));
        // One entity type covers all three pantry blocks. It is registered only after the last of
        // them is assigned, so none of the set entries is null.
        ENDLESS_PANTRY_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                id("endless_pantry"),
                new BlockEntityType<>(EndlessPantryBlockEntity::new,
                        java.util.Set.of(ENDLESS_RICE_BIN_BLOCK, ENDLESS_SALT_MILL_BLOCK, MAYOI_TREASURE_CHEST_BLOCK)));
        // The sound event's own id matches its registry id. A variable-range event scales its
        // hearing distance with playback volume.
        BELL = Registry.register(BuiltInRegistries.SOUND_EVENT, id("torii_bell"),
                SoundEvent.createVariableRangeEvent(id("torii_bell")));

        // The tab is built with a title and icon only. Its contents come from the modify-output
        // listener below, which targets it through a key with the same main id. The icon supplier
        // reads OFFERING only when called, so it sees the value assigned above.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id("main"),
                FabricCreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.obronia"))
                        .icon(() -> new ItemStack(OFFERING))
                        .build());
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                        id("main")))
                .register((FabricCreativeModeTabOutput content) -> {
                    // The accept calls follow the order in which the items show in the tab,
                    // starting with the offering, sake and rice items and ending with the
                    // equipment.
                    content.accept(OFFERING);
                    content.accept(SAKE);
                    content.accept(JINBEN_SAKE);
                    content.accept(Yokai.SHUTEN_EGG);
                    content.accept(RAW_RICE);
                    content.accept(SALT);
                    content.accept(SANBO);
                    content.accept(PURIFYING_SALT);
                    content.accept(RETURN_OFUDA);
                    content.accept(RICE_PLANT);
                    content.accept(CUCUMBER);
                    content.accept(COOKED_RICE);
                    content.accept(ONIGIRI);
                    content.accept(VINEGAR);
                    content.accept(SUSHI_RICE);
                    content.accept(ABURAAGE);
                    content.accept(INARI_SUSHI);
                    content.accept(SUSHI);
                    content.accept(ENDLESS_RICE_BIN);
                    content.accept(ENDLESS_SALT_MILL);
                    content.accept(MAYOI_TREASURE_CHEST);
                    content.accept(WOOD_ASH);
                    content.accept(KOJI);
                    content.accept(JAR);
                    content.accept(YASHIORI_BARREL);
                    content.accept(Yokai.KARAKASA_EGG);
                    content.accept(Yokai.NOPPERABO_EGG);
                    content.accept(Yokai.TOFU_KOZO_EGG);
                    content.accept(Yokai.KAPPA_EGG);
                    content.accept(Yokai.TANUKI_EGG);
                    content.accept(Yokai.HYAKUME_EGG);
                    content.accept(KyubiContent.EGG);
                    content.accept(KyubiContent.ORB);
                    content.accept(KyubiContent.STONE_ITEM);
                    content.accept(Otake.EGG);
                    content.accept(Otake.KENMYOREN);
                    content.accept(Otake.KOTSUREN);
                    content.accept(Otake.DAITSUREN);
                    content.accept(Otake.SHRINE_ITEM);
                    // Block handles are added through asItem, which gives the item form registered
                    // for each block.
                    content.accept(Otake.FLESH.asItem());
                    content.accept(Otake.SKULL.asItem());
                    content.accept(Otake.ROOF.asItem());
                    content.accept(Hagama.ITEM);
                    content.accept(Hagama.IRON_ITEM);
                    content.accept(SpiderNest.EGG);
                    content.accept(SpiderNest.HIZAMARU);
                    content.accept(SpiderNest.KUMOGIRI);
                    content.accept(SpiderNest.PROOF);
                    content.accept(SpiderNest.COCOON_ITEM);
                    content.accept(OrochiContent.COMB);
                    content.accept(OrochiContent.KUSANAGI);
                    content.accept(OrochiContent.EGG);
                    content.accept(OrochiContent.GATE.asItem());
                    content.accept(OrochiContent.VESSEL.asItem());
                    content.accept(OrochiContent.REMAINS.asItem());
                    content.accept(OrochiContent.TAIL.asItem());
                    content.accept(OrochiContent.BELLY.asItem());
                    // Every entry of KOONI_EGGS and then of ONI_EGGS is added in iteration order.
                    // Items added to those collections show up without changes here.
                    for (Item egg : Yokai.KOONI_EGGS) content.accept(egg);
                    for (Item egg : Yokai.ONI_EGGS) content.accept(egg);
                    content.accept(OniEquipment.KANABO);
                    content.accept(OniEquipment.PANTS);
                    content.accept(Yokai.FOX_VILLAGER_EGG);
                    content.accept(Yokai.TENGU_EGG);
                    content.accept(Yokai.KAMAITACHI_EGG);
                    content.accept(Yokai.YUKI_ONNA_EGG);
                    content.accept(YokaiEquipment.YUKI_KIMONO);
                    content.accept(YokaiEquipment.FAN);
                    content.accept(YokaiEquipment.MIRROR);
                    content.accept(YokaiEquipment.SHRINE_ITEM);
                });
        // A subset of items, mainly crops, food and brewing items, also goes into the vanilla
        // ingredients tab, so these appear in both tabs.
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                        Identifier.parse("minecraft:ingredients")))
                .register((FabricCreativeModeTabOutput content) -> {
                    content.accept(CUCUMBER);
                    content.accept(RICE_PLANT);
                    content.accept(RAW_RICE);
                    content.accept(COOKED_RICE);
                    content.accept(ONIGIRI);
                    content.accept(VINEGAR);
                    content.accept(SUSHI_RICE);
                    content.accept(ABURAAGE);
                    content.accept(INARI_SUSHI);
                    content.accept(SUSHI);
                    content.accept(WOOD_ASH);
                    content.accept(KOJI);
                    content.accept(SALT);
                    content.accept(SAKE);
                    content.accept(JINBEN_SAKE);
                    content.accept(SANBO);
                    content.accept(PURIFYING_SALT);
                    content.accept(OFFERING);
                    content.accept(JAR);
                    content.accept(YASHIORI_BARREL);
                });
        // Wild rice and wild cucumber go into every overworld-tagged biome at the vegetal
        // decoration step. The mountain shrine goes only into mountain-tagged biomes at the
        // surface structure step. Each is referred to only by its placed-feature key.
        BiomeModifications.addFeature(BiomeSelectors.tag(BiomeTags.IS_OVERWORLD),
                GenerationStep.Decoration.VEGETAL_DECORATION, ResourceKey.create(Registries.PLACED_FEATURE,
                        id("wild_rice")));
        BiomeModifications.addFeature(BiomeSelectors.tag(BiomeTags.IS_MOUNTAIN),
                GenerationStep.Decoration.SURFACE_STRUCTURES, ResourceKey.create(Registries.PLACED_FEATURE,
                        id("mountain_shrine")));
        BiomeModifications.addFeature(BiomeSelectors.tag(BiomeTags.IS_OVERWORLD),
                GenerationStep.Decoration.VEGETAL_DECORATION, ResourceKey.create(Registries.PLACED_FEATURE,
                        id("wild_cucumber")));
        // Each handler runs at the end of every server tick. Handlers on the same event run in the
        // order they are registered here.
        ServerTickEvents.END_SERVER_TICK.register(RiceBackfill::tick);
        ServerTickEvents.END_SERVER_TICK.register(CucumberBackfill::tick);
        ServerTickEvents.END_SERVER_TICK.register(Torii::tick);
        // Only a break in a ServerLevel of red concrete notifies Torii, passing the broken
        // position. Any other block or level type is ignored.
        PlayerBlockBreakEvents.AFTER.register(
                (level, breaker, pos, state, entity) -> {
                    if (level instanceof net.minecraft.server.level.ServerLevel server
                            && state.is(Blocks.CONCRETE.red())) {
                        Torii.frameChanged(server, pos);
                    }
                });
        ServerTickEvents.END_SERVER_TICK.register(JarLookDisplay::tick);
        ServerTickEvents.END_SERVER_TICK.register(Yokai::tick);
        // Torii refreshes its visuals once the server has fully started and clears its state when
        // the server stops.
        ServerLifecycleEvents.SERVER_STARTED.register(Torii::refreshVisuals);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> Torii.clear());
    }
}

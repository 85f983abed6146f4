// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under minecraft: ids.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    /**
     * A plain Block here, not Minecraft's AirBlock.
     */
    public static final Block AIR = register("air", Block::new, props().air().noCollision().replaceable().noLootTable());
    public static final Block STONE = register("stone", Block::new, stone(1.5F, 6.0F));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, stone(2.0F, 6.0F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, stone(1.5F, 6.0F));
    public static final Block BEDROCK = register("bedrock", Block::new, stone(-1.0F, 3_600_000.0F).noLootTable());
    public static final Block GOLD_ORE = register("gold_ore", Block::new, stone(3.0F, 3.0F));
    public static final Block IRON_ORE = register("iron_ore", Block::new, stone(3.0F, 3.0F));
    public static final Block DIRT = register("dirt", Block::new, props().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * Plain Block, so the random ticks do nothing, unlike Minecraft's GrassBlock, which spreads
     * and decays.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, props().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS).randomTicks());
    public static final Block PODZOL = register("podzol", Block::new, props().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block MUD = register("mud", Block::new, props().mapColor(MapColor.DIRT).strength(0.5F));
    /**
     * Plain Block that does not fall, unlike Minecraft's gravel.
     */
    public static final Block GRAVEL = register("gravel", Block::new, props().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, props().mapColor(MapColor.DIRT).strength(0.65F).noOcclusion());
    public static final Block FARMLAND = register("farmland", Block::new, props().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRAVEL).noOcclusion());
    /**
     * Plain Block without the layers property of Minecraft's SnowLayerBlock.
     */
    public static final Block SNOW = register("snow", Block::new, props().mapColor(MapColor.SNOW).strength(0.1F).sound(SoundType.SNOW).noCollision().replaceable());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, props().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW));
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, props().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.SNOW).noCollision());
    public static final Block WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties),
            props().mapColor(MapColor.WATER).noCollision().replaceable().strength(100.0F).noLootTable().pushReaction(PushReaction.DESTROY));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, wood());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, wood());
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, wood());
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, wood());
    /**
     * Plain Block without the axis property of Minecraft's rotated log.
     */
    public static final Block DARK_OAK_LOG = register("dark_oak_log", Block::new, wood());
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", properties -> new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), properties), wood().noOcclusion());
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", SlabBlock::new, wood().noOcclusion());
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, wood().noOcclusion());
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, props().mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS).noOcclusion().randomTicks());
    public static final Block SHORT_GRASS = register("short_grass", VegetationBlock::new, plant().replaceable());
    public static final Block FERN = register("fern", VegetationBlock::new, plant().replaceable());
    public static final Block WHEAT = register("wheat", CropBlock::new, plant().randomTicks());
    public static final Block LEAF_LITTER = register("leaf_litter", Block::new, plant().replaceable());
    public static final Block TERRACOTTA = register("terracotta", Block::new, props().mapColor(MapColor.COLOR_ORANGE).instrument(NoteBlockInstrument.BASEDRUM).strength(1.25F, 4.2F));
    public static final Block GLOWSTONE = register("glowstone", Block::new, props().strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15));
    public static final Block LANTERN = register("lantern", LanternBlock::new, props().mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.LANTERN).lightLevel(state -> 15).noOcclusion());
    /**
     * Plain Blocks without the support checks of Minecraft's torches, and the wall torch has no
     * facing property.
     */
    public static final Block TORCH = register("torch", Block::new, props().noCollision().instabreak().sound(SoundType.WOOD).lightLevel(state -> 14));
    public static final Block WALL_TORCH = register("wall_torch", Block::new, props().noCollision().instabreak().sound(SoundType.WOOD).lightLevel(state -> 14));
    /**
     * Plain Block without the four connection properties Minecraft's panes use, and likewise for
     * the stained panes.
     */
    public static final Block GLASS_PANE = register("glass_pane", Block::new, props().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block IRON_CHAIN = register("iron_chain", Block::new, props().strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion());
    public static final Block COBWEB = register("cobweb", WebBlock::new, props().noCollision().strength(4.0F).pushReaction(PushReaction.DESTROY));
    public static final Block CHEST = register("chest", ChestBlock::new, wood().strength(2.5F));
    /**
     * Plain Block with no block entity or facing and open properties, unlike Minecraft's barrel.
     */
    public static final Block BARREL = register("barrel", Block::new, wood().strength(2.5F));
    public static final Block LECTERN = register("lectern", LecternBlock::new, wood().strength(2.5F).noOcclusion());
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, stone(3.5F, 3.5F));
    public static final DyedBlockSet CONCRETE = new DyedBlockSet(color -> register(color + "_concrete", Block::new,
            stone(1.8F, 1.8F)));
    public static final DyedBlockSet DYED_TERRACOTTA = new DyedBlockSet(color -> register(color + "_terracotta", Block::new,
            props().instrument(NoteBlockInstrument.BASEDRUM).strength(1.25F, 4.2F)));
    public static final DyedBlockSet WOOL = new DyedBlockSet(color -> register(color + "_wool", Block::new,
            props().strength(0.8F).sound(SoundType.WOOL)));
    public static final DyedBlockSet CARPET = new DyedBlockSet(color -> register(color + "_carpet", Block::new,
            props().strength(0.1F).sound(SoundType.WOOL).noOcclusion()));
    public static final DyedBlockSet STAINED_GLASS_PANE = new DyedBlockSet(color -> register(color + "_stained_glass_pane",
            Block::new, props().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final DyedBlockSet BANNER = new DyedBlockSet(color -> register(color + "_banner", BannerBlock::new,
            wood().strength(1.0F).noCollision()));

    private Blocks() {
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    /**
     * Adds no correct-tool requirement, unlike Minecraft's stone, ore, concrete and furnace
     * blocks, which drop nothing when broken without a pickaxe.
     */
    private static BlockBehaviour.Properties stone(float hardness, float resistance) {
        return props().mapColor(MapColor.STONE).instrument(NoteBlockInstrument.BASEDRUM).strength(hardness, resistance);
    }

    private static BlockBehaviour.Properties wood() {
        return props().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F).sound(SoundType.WOOD);
    }

    private static BlockBehaviour.Properties plant() {
        return props().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}

/*
 * Fills the static block, item and block entity fields, which stay null until register has run
 * once. Both blocks are HagamaBlock instances with the same strength and noOcclusion, and they
 * differ only in map colour and sound. register must run before any of these fields is read.
 * Within it, the block entity type comes after both blocks because its valid-block set names them.
 * The items come last because each BlockItem wraps its block.
 */
package jp.obronia;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

// Registers the hagama blocks (copper and iron), their items and the shared block entity type.
public final class Hagama {
    public static Block BLOCK;
    public static Item ITEM;
    // Iron variant.
    public static Block IRON;
    public static Item IRON_ITEM;

    public static BlockEntityType<HagamaBlockEntity> ENTITY;

    public static void register() {
        // The same key is passed to setId and to Registry.register, so the block's id matches its
        // registry entry.
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, Obronia.id("hagama"));
        BLOCK = Registry.register(BuiltInRegistries.BLOCK, blockKey, new HagamaBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE).sound(SoundType.COPPER).setId(blockKey).strength(2.0f, 6.0f).noOcclusion()));

        ResourceKey<Block> ironBlockKey = ResourceKey.create(Registries.BLOCK, Obronia.id("hagama_iron"));
        IRON = Registry.register(BuiltInRegistries.BLOCK, ironBlockKey, new HagamaBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).sound(SoundType.METAL).setId(ironBlockKey).strength(2.0f, 6.0f).noOcclusion()));

        // Shares the path "hagama" with the copper block, which is allowed because it sits in a
        // different registry, and one type serves both blocks.
        ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Obronia.id("hagama"),
                new BlockEntityType<>(HagamaBlockEntity::new, Set.of(BLOCK, IRON)));

        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Obronia.id("hagama"));
        // useBlockDescriptionPrefix gives the item its description id from the block.
        ITEM = Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(BLOCK, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));

        ResourceKey<Item> ironItemKey = ResourceKey.create(Registries.ITEM, Obronia.id("hagama_iron"));
        // The iron item mirrors the copper one, wrapping IRON under the key hagama_iron.
        IRON_ITEM = Registry.register(BuiltInRegistries.ITEM, ironItemKey,
                new BlockItem(IRON, new Item.Properties().setId(ironItemKey).useBlockDescriptionPrefix()));
    }
}

/*
 * Registers the sanbo block, its block entity type and its block item, and keeps the block and the
 * entity type in static fields. It also defines the accepted offerings and maps a stack to an
 * offering number. note builds a one-page written book.
 */
package jp.obronia;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** 三方（供えものの台）のブロック・ブロックエンティティ・アイテムの登録と、供えものの定義。 */
public final class Sanbo {
	/**
	 * Both fields are null until register() runs, so any code that reads them must run after it.
	 */
	public static SanboBlock BLOCK;
	public static BlockEntityType<SanboEntity> ENTITY;

	/** 供えものとして受け付ける品。種別の値はこの配列の1始まりの添字。 */
	public static Item[] offerings() {
		// Returns a fresh array on every call. The order fixes the kind numbers, e.g. SAKE is 1
		// and ONIGIRI is 6, so reordering changes them.
		return new Item[] {Obronia.SAKE, Obronia.SUSHI, Obronia.INARI_SUSHI,
				Obronia.SALT, Obronia.RAW_RICE, Obronia.ONIGIRI};
	}

	/** 供えものの種別（0＝受け付けない）。 */
	public static int kind(ItemStack stack) {
		// Returns the first match. A SUSHI stack gives 2, and any item not in the list gives 0.
		Item[] offerings = offerings();
		for (int i = 0; i < offerings.length; i++) {
			if (stack.is(offerings[i])) return i + 1;
		}
		return 0;
	}

	public static Item register() {
		ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, Obronia.id("sanbo"));
		// The block is registered first because the block entity type and the item both refer to
		// BLOCK.
		BLOCK = Registry.register(BuiltInRegistries.BLOCK, blockKey, new SanboBlock(BlockBehaviour.Properties.of()
				.setId(blockKey).strength(0.5F).sound(SoundType.WOOD).noOcclusion()));
		ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Obronia.id("sanbo"),
				new BlockEntityType<>(SanboEntity::new, Set.of(BLOCK)));
		ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Obronia.id("sanbo"));
		return Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(BLOCK,
				new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
	}

	public static ItemStack note() {
		ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
		// Title and author are plain pass-through text, the generation is 0, there is a single
		// page, and the content is flagged as already resolved.
		stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
				Filterable.passThrough("鈴鹿姫の書き置き"), "鈴鹿姫", 0,
				List.of(Filterable.passThrough(Component.literal("私は酒とお寿司が好きです☆"))), true
		));
		return stack;
	}
}

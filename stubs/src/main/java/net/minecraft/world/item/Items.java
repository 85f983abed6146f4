// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft: ids.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item GOLD_ORE = block("gold_ore", Blocks.GOLD_ORE);
    public static final Item IRON_ORE = block("iron_ore", Blocks.IRON_ORE);
    public static final Item GLASS_PANE = block("glass_pane", Blocks.GLASS_PANE);
    public static final Item LEAF_LITTER = block("leaf_litter", Blocks.LEAF_LITTER);
    public static final Item EMERALD = item("emerald", Item::new, new Item.Properties());
    public static final Item DIAMOND = item("diamond", Item::new, new Item.Properties());
    public static final Item COAL = item("coal", Item::new, new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", Item::new, new Item.Properties());
    public static final Item GOLD_INGOT = item("gold_ingot", Item::new, new Item.Properties());
    public static final Item COPPER_INGOT = item("copper_ingot", Item::new, new Item.Properties());
    public static final Item PAPER = item("paper", Item::new, new Item.Properties());
    /**
     * The bottle, both buckets and the written book are plain Item here, without the fluid,
     * bottle-filling or book-opening behaviour of vanilla's own item classes for them.
     */
    public static final Item GLASS_BOTTLE = item("glass_bottle", Item::new, new Item.Properties());
    public static final Item BUCKET = item("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = item("water_bucket", Item::new, new Item.Properties().stacksTo(1));
    /**
     * Here this is a plain item, not vanilla's block item that can be placed or worn.
     */
    public static final Item CARVED_PUMPKIN = item("carved_pumpkin", Item::new, new Item.Properties());
    public static final Item WRITTEN_BOOK = item("written_book", Item::new, new Item.Properties().stacksTo(16));
    public static final Item APPLE = food("apple", 4, 0.3F);
    public static final Item BREAD = food("bread", 5, 0.6F);
    public static final Item COOKED_COD = food("cooked_cod", 5, 0.6F);
    public static final Item COOKED_CHICKEN = food("cooked_chicken", 6, 0.6F);
    /**
     * Vanilla's chance of Hunger on eating is not given here.
     */
    public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.1F);
    /**
     * Tools get only the material's durability here, with no mining rules or attack attributes,
     * and none of vanilla's stripping, tilling or path making.
     */
    public static final Item STONE_SHOVEL = tool("stone_shovel", ToolMaterial.STONE);
    public static final Item STONE_PICKAXE = tool("stone_pickaxe", ToolMaterial.STONE);
    public static final Item STONE_AXE = tool("stone_axe", ToolMaterial.STONE);
    public static final Item STONE_HOE = tool("stone_hoe", ToolMaterial.STONE);
    public static final Item IRON_SHOVEL = tool("iron_shovel", ToolMaterial.IRON);
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", ToolMaterial.IRON);
    public static final Item IRON_AXE = tool("iron_axe", ToolMaterial.IRON);
    public static final Item IRON_HOE = tool("iron_hoe", ToolMaterial.IRON);
    public static final Item IRON_SWORD = item("iron_sword", Item::new,
            new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item IRON_HELMET = item("iron_helmet", Item::new,
            new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.HELMET));
    public static final Item IRON_BOOTS = item("iron_boots", Item::new,
            new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.BOOTS));

    private static Item item(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    private static Item block(String name, Block block) {
        return item(name, properties -> new BlockItem(block, properties), new Item.Properties());
    }

    private static Item food(String name, int nutrition, float saturation) {
        return item(name, Item::new, new Item.Properties()
                .food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build()));
    }

    private static Item tool(String name, ToolMaterial material) {
        return item(name, Item::new, new Item.Properties().durability(material.durability()));
    }

    private Items() {
    }
}

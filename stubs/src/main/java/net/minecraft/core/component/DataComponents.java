// Stand-in for Minecraft's DataComponents: the component keys the mod and the item stand-ins use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size", Codec.INT);
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage", Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage", Codec.INT);
    /**
     * A null codec here, as for the enchantments, custom name, entity data and book content types
     * below; in the game each of these components has a codec.
     */
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("food", null);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments", null);
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data", CustomData.CODEC);
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("custom_model_data", CustomModelData.CODEC);
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name", null);
    public static final DataComponentType<TypedEntityData<EntityType<?>>> ENTITY_DATA = new DataComponentType<>("entity_data", null);
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>("written_book_content", null);

    private DataComponents() {
    }
}

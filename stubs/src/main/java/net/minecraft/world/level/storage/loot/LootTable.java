// Stand-in for Minecraft's LootTable: pools of item entries from a loot table JSON, with counts and block-state conditions.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());

    private final JsonObject json;

    public LootTable(JsonObject json) { this.json = json; }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> drops = new ArrayList<>();
        RandomSource random = params.getLevel().getRandom();
        if (!json.has("pools")) return drops;
        for (JsonElement poolElement : json.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!conditionsPass(pool, params)) continue;
            int rolls = Math.max(1, (int) Math.round(number(pool.get("rolls"), random, 1)));
            for (int roll = 0; roll < rolls; roll++) {
                if (!pool.has("entries")) continue;
                for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
                    // The first entry that yields ends the roll; the game instead picks among all
                    // entries whose conditions pass, by their weight.
                    if (rollEntry(entryElement.getAsJsonObject(), params, random, drops)) break;
                }
            }
        }
        return drops;
    }

    private boolean rollEntry(JsonObject entry, LootParams params, RandomSource random, List<ItemStack> drops) {
        if (!conditionsPass(entry, params)) return false;
        String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
        if (type.equals("minecraft:alternatives") && entry.has("children")) {
            for (JsonElement child : entry.getAsJsonArray("children"))
                if (rollEntry(child.getAsJsonObject(), params, random, drops)) return true;
            return false;
        }
        // Entry types other than item and alternatives, such as tag or loot_table, give nothing
        // here, unlike the game.
        if (!type.equals("minecraft:item") || !entry.has("name")) return false;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
        if (item == null) return false;
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject f = function.getAsJsonObject();
                // Functions other than set_count are skipped here, though the game applies each of
                // them.
                if (f.get("function").getAsString().equals("minecraft:set_count") && conditionsPass(f, params))
                    count = (int) Math.round(number(f.get("count"), random, 1));
            }
        }
        if (count > 0) drops.add(new ItemStack(item, count));
        return true;
    }

    private static double number(JsonElement element, RandomSource random, double fallback) {
        if (element == null) return fallback;
        if (element.isJsonPrimitive()) return element.getAsDouble();
        JsonObject provider = element.getAsJsonObject();
        if (provider.has("min") && provider.has("max")) {
            double min = provider.get("min").getAsDouble(), max = provider.get("max").getAsDouble();
            return min + random.nextDouble() * (max - min);
        }
        return provider.has("value") ? provider.get("value").getAsDouble() : fallback;
    }

    private static boolean conditionsPass(JsonObject holder, LootParams params) {
        if (!holder.has("conditions")) return true;
        for (JsonElement element : holder.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            // Conditions of any other type count as passed here, where the game tests them; only
            // block_state_property is checked.
            if (!condition.get("condition").getAsString().equals("minecraft:block_state_property")) continue;
            BlockState state = params.getParameter(LootContextParams.BLOCK_STATE);
            if (state == null) return false;
            if (condition.has("block") && !BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(Identifier.parse(condition.get("block").getAsString())))
                return false;
            if (!condition.has("properties")) continue;
            for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                String actual = null;
                for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet())
                    if (value.getKey().getName().equals(wanted.getKey()))
                        actual = value.getValue() instanceof StringRepresentable s ? s.getSerializedName() : String.valueOf(value.getValue());
                if (!wanted.getValue().getAsString().equals(actual)) return false;
            }
        }
        return true;
    }
}

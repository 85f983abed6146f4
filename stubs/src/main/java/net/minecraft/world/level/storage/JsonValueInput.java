// Stand-in for Minecraft's tag-backed ValueInput, reading from a Gson JSON object.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public final class JsonValueInput implements ValueInput {
    private final JsonObject json;

    public JsonValueInput(JsonObject json) { this.json = json; }

    private <T> Optional<T> primitive(String key, Function<JsonElement, T> read) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonPrimitive()) return Optional.empty();
        try {
            return Optional.of(read.apply(element));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    @Override public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    @Override public Optional<Integer> getInt(String key) { return primitive(key, JsonElement::getAsInt); }

    @Override public long getLongOr(String key, long fallback) { return primitive(key, JsonElement::getAsLong).orElse(fallback); }

    @Override public float getFloatOr(String key, float fallback) { return primitive(key, JsonElement::getAsFloat).orElse(fallback); }

    @Override public double getDoubleOr(String key, double fallback) { return primitive(key, JsonElement::getAsDouble).orElse(fallback); }

    /**
     * Gson reads a numeric primitive as a boolean by parsing its text, so 1 reads false here,
     * whereas the game's tag input stores booleans as bytes and reads 1 as true.
     */
    @Override public boolean getBooleanOr(String key, boolean fallback) { return primitive(key, JsonElement::getAsBoolean).orElse(fallback); }

    @Override public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    @Override public Optional<String> getString(String key) { return primitive(key, JsonElement::getAsString); }

    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement element = json.get(key);
        if (element == null) return Optional.empty();
        return codec.parse(JsonOps.INSTANCE, element).result();
    }

    @Override public Iterable<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        JsonElement element = json.get(key);
        if (element != null && element.isJsonArray())
            for (JsonElement child : element.getAsJsonArray())
                if (child.isJsonObject()) children.add(new JsonValueInput(child.getAsJsonObject()));
        return children;
    }
}

// Stand-in for Minecraft's tag-backed ValueOutput, writing into a Gson JSON object.
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

/**
 * An encoding error is dropped without any report and leaves the key unset, whereas Minecraft's
 * tag-backed output passes the error to its problem reporter.
 */
public final class JsonValueOutput implements ValueOutput {
    private final JsonObject json;

    public JsonValueOutput() { this(new JsonObject()); }

    public JsonValueOutput(JsonObject json) { this.json = json; }

    public JsonObject json() { return json; }

    @Override public void putInt(String key, int value) { json.addProperty(key, value); }

    @Override public void putLong(String key, long value) { json.addProperty(key, value); }

    @Override public void putFloat(String key, float value) { json.addProperty(key, value); }

    @Override public void putDouble(String key, double value) { json.addProperty(key, value); }

    @Override public void putBoolean(String key, boolean value) { json.addProperty(key, value); }

    @Override public void putString(String key, String value) { json.addProperty(key, value); }

    @Override public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(JsonOps.INSTANCE, value).result().ifPresent(element -> json.add(key, element));
    }

    @Override public ValueOutputList childrenList(String key) {
        JsonArray array = new JsonArray();
        json.add(key, array);
        return new ValueOutputList() {
            @Override public ValueOutput addChild() {
                JsonObject child = new JsonObject();
                array.add(child);
                return new JsonValueOutput(child);
            }
        };
    }
}

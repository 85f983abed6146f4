// Stand-in for Minecraft's CompoundTag: named NBT values in a map.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> values = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return values.put(key, value); }

    public Tag get(String key) { return values.get(key); }

    public Set<String> keySet() { return values.keySet(); }

    public void putInt(String key, int value) { put(key, new ValueTag(value)); }

    public void putBoolean(String key, boolean value) { put(key, new ValueTag((byte) (value ? 1 : 0))); }

    public void putString(String key, String value) { put(key, new ValueTag(value)); }

    private Optional<Number> number(String key) {
        return values.get(key) instanceof ValueTag(Number n) ? Optional.of(n) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }

    public int getIntOr(String key, int defaultValue) { return getInt(key).orElse(defaultValue); }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return number(key).map(n -> n.byteValue() != 0).orElse(defaultValue);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof ValueTag(String s) ? Optional.of(s) : Optional.empty();
    }

    public String getStringOr(String key, String defaultValue) { return getString(key).orElse(defaultValue); }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(String key) {
        return values.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    /**
     * Prints the map's Java toString form with key=value pairs, not the SNBT text that the game's
     * tag prints.
     */
    @Override
    public String toString() { return values.toString(); }
}

// Stand-in for Minecraft's TagKey: a named tag of a registry; members are kept by id in a shared map.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    /**
     * Unlike the game's TagKey, which is only a name, members are kept here in one static map.
     */
    private static final Map<TagKey<?>, Set<Identifier>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    static <T> TagKey<T> vanilla(ResourceKey<? extends Registry<T>> registry, String path, String... members) {
        TagKey<T> tag = create(registry, Identifier.withDefaultNamespace(path));
        for (String member : members) tag.add(Identifier.withDefaultNamespace(member));
        return tag;
    }

    public void add(Identifier member) {
        MEMBERS.computeIfAbsent(this, key -> new HashSet<>()).add(member);
    }

    public boolean contains(Identifier member) {
        return member != null && MEMBERS.getOrDefault(this, Set.of()).contains(member);
    }
}

// Stand-in for Minecraft's RegistryAccess: registries found by their key (the built-in ones plus any added, e.g. from data).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key) {
        Registry<?> found = registries.get(key);
        // Registries added here shadow built-in ones with the same key; Minecraft's RegistryAccess
        // has no such add.
        if (found == null) found = BuiltInRegistries.byKey(key);
        return Optional.ofNullable((Registry<T>) found);
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new NoSuchElementException("Missing registry " + key));
    }

    @SuppressWarnings("unchecked")
    public <T> Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        Registry<T> registry = registries.values().stream()
                .filter(r -> entryKey.isFor(r.key())).map(r -> (Registry<T>) r).findFirst()
                .orElseGet(() -> (Registry<T>) BuiltInRegistries.byLocation(entryKey.registry()));
        if (registry == null) throw new NoSuchElementException("Missing registry for " + entryKey);
        return registry.getOrThrow(entryKey);
    }
}

// Stand-in for Fabric's EntityRendererRegistry: keeps the renderer provider registered for each entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * Fabric's class has no such lookup, and this read-only view also shows later registrations.
     */
    public static Map<EntityType<?>, EntityRendererProvider<?>> renderers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }
}

// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the mod and the stand-in use.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill", "genericKill");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack", "mob");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player");
    public static final ResourceKey<DamageType> THROWN = create("thrown", "thrown");
    public static final ResourceKey<DamageType> ON_FIRE = create("on_fire", "onFire");
    public static final ResourceKey<DamageType> FREEZE = create("freeze", "freeze");
    public static final ResourceKey<DamageType> FALL = create("fall", "fall");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> create(String name, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        VANILLA.put(key, new DamageType(msgId, 0.1F));
        return key;
    }

    // Adds the vanilla damage types above that the registry (filled from data/*/damage_type) does not hold yet.
    public static void bootstrap(Registry<DamageType> registry) {
        VANILLA.forEach((key, type) -> {
            if (registry.get(key).isEmpty()) registry.add(key, type);
        });
    }
}

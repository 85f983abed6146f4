// Stand-in for Minecraft's DamageSources: builds damage sources from the level's damage-type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess registries) {
        // Unlike the game, which only reads the registry, the damage-type registry is created here
        // if absent and missing vanilla types are added.
        this.types = registries.lookup(Registries.DAMAGE_TYPE)
                .orElseGet(() -> registries.add(new Registry<>(Registries.DAMAGE_TYPE)));
        DamageTypes.bootstrap(this.types);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(this.types.getOrThrow(key), direct, causing);
    }

    public DamageSource genericKill() {
        return this.source(DamageTypes.GENERIC_KILL, null, null);
    }

    public DamageSource fall() {
        return this.source(DamageTypes.FALL, null, null);
    }

    public DamageSource onFire() {
        return this.source(DamageTypes.ON_FIRE, null, null);
    }

    public DamageSource freeze() {
        return this.source(DamageTypes.FREEZE, null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return this.source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return this.source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return this.source(DamageTypes.THROWN, projectile, thrower);
    }
}

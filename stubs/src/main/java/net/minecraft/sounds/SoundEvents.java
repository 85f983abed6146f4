// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered in the sound registry.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final Holder.Reference<SoundEvent> BREEZE_WIND_CHARGE_BURST = registerHolder("entity.breeze.wind_burst");
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl");
    public static final SoundEvent FOX_AMBIENT = register("entity.fox.ambient");
    public static final Holder.Reference<SoundEvent> GENERIC_DRINK = registerHolder("entity.generic.drink");
    public static final SoundEvent IRON_GOLEM_ATTACK = register("entity.iron_golem.attack");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerHolder("item.trident.throw");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        return registerHolder(name).value();
    }

    private static Holder.Reference<SoundEvent> registerHolder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.add(ResourceKey.create(BuiltInRegistries.SOUND_EVENT.key(), id),
                SoundEvent.createVariableRangeEvent(id));
    }
}

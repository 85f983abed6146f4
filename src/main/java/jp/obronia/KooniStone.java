/*
 * A thrown projectile shown as cobblestone. It passes through Oni and Kooni, and deals whatever
 * Kooni.nuisanceDamage gives to a living entity it strikes, credited to its thrower. It is removed
 * on the server at its first hit of any kind.
 */
package jp.obronia;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** The pebble a blue Kooni throws: a mere nuisance. */
public final class KooniStone extends ThrowableItemProjectile {

    public KooniStone(EntityType<? extends KooniStone> type, Level level) {
        super(type, level);
    }

    /**
     * Used when a thrower launches the stone; the owner is recorded so that damage can be credited
     * to it.
     */
    public KooniStone(Level level, LivingEntity owner) {
        super(Yokai.KOONI_STONE, owner, level, new ItemStack(Items.COBBLESTONE));
    }

    @Override
    protected Item getDefaultItem() {
        return Items.COBBLESTONE;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return !(entity instanceof Oni) && !(entity instanceof Kooni) && super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level() instanceof ServerLevel serverLevel && result.getEntity() instanceof LivingEntity target) {
            float damage = Kooni.nuisanceDamage(target);
            // A result of zero or less skips the hurt call, so some targets take nothing from the
            // stone.
            if (damage > 0.0F) {
                target.hurtServer(serverLevel, damageSources().thrown(this, getOwner()), damage);
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit dispatches to onHitEntity or the block hit handling first, so damage is
        // applied before the stone is discarded.
        super.onHit(result);
        if (!level().isClientSide()) {
            discard();
        }
    }
}

// Stand-in for Minecraft's AbstractArrow: a fired projectile that deals damage by speed on hitting an entity and sticks in blocks.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    protected boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    @Override
    public void tick() {
        baseTick();
        if (inGround) return;
        flyAndHit(0.05, isInWater() ? 0.6 : 0.99);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        double speed = getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.clamp(speed * baseDamage, 0.0, Integer.MAX_VALUE));
        if (level() instanceof ServerLevel level
                && result.getEntity().hurtServer(level, damageSources().thrown(this, getOwner()), damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 location = result.getLocation();
        setPos(location.x, location.y, location.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }
}

// Stand-in for Minecraft's AbstractArrow: a fired projectile that deals damage by speed on hitting an entity and sticks in blocks.
package net.minecraft.world.entity.projectile.arrow;

import java.util.Comparator;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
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
        // An arrow stuck in a block stays here for good, unlike Minecraft, where it despawns after
        // a while.
        if (inGround) return;
        flyAndHit(0.05, isInWater() ? 0.6 : 0.99);
    }

    // An arrow finds every entity along its step and hits the nearest.
    @Override
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        return ProjectileUtil.getManyEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), this::canHitEntity, 0.3F)
            .stream().min(Comparator.comparingDouble(hit -> from.distanceToSqr(hit.getLocation()))).orElse(null);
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

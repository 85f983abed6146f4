package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps evil off its own ground. Every tick it looks for repelled mobs
 * standing inside its radius and teleports each one just past the edge of
 * it, to a free spot, stopped and with no target. Mobs outside the radius
 * are left alone. The block removes itself once its lifetime is over.
 */
public final class PurifyingSaltBlockEntity extends BlockEntity {
    /** How far it reaches, horizontally. */
    public static final double RADIUS = 20.0;
    /** Fifteen minutes, in ticks. */
    public static final long LIFETIME = 18000;
    private long expiresAt;

    public PurifyingSaltBlockEntity(BlockPos pos, BlockState state) {
        super(Obronia.PURIFYING_SALT_ENTITY, pos, state);
    }

    public long expiresAt() {
        return this.expiresAt;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("ExpiresAt", this.expiresAt);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.expiresAt = input.getLongOr("ExpiresAt", 0L);
    }

    /** Which mobs the salt drives away. */
    public static boolean repelled(Mob mob) {
        return mob instanceof Monster || mob instanceof Oni
                || mob instanceof Kappa || mob instanceof Hyakume;
    }

    public static void tick(Level level, BlockPos pos, BlockState state,
                            PurifyingSaltBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (be.expiresAt == 0L) {
            be.expiresAt = server.getGameTime() + LIFETIME;
            be.setChanged();
        }
        if (server.getGameTime() >= be.expiresAt) {
            server.removeBlock(pos, false);
            return;
        }
        final Vec3 center = Vec3.atBottomCenterOf(pos);
        for (final Mob mob : server.getEntitiesOfClass(Mob.class,
                new AABB(pos.getX() - RADIUS - 3, pos.getY() - 6,
                        pos.getZ() - RADIUS - 3, pos.getX() + RADIUS + 4,
                        pos.getY() + 12, pos.getZ() + RADIUS + 4),
                mobAlive -> mobAlive.isAlive() && repelled(mobAlive))) {
            final double dx = mob.getX() - center.x;
            final double dz = mob.getZ() - center.z;
            final double radius = RADIUS + mob.getBbWidth() / 2.0;
            if (dx * dx + dz * dz < radius * radius
                    && Math.abs(mob.getY() - center.y) <= 6.0) {
                walkOut(server, mob, center, radius);
            }
        }
    }

    /** Teleports the mob to the first free spot just outside the ring, trying
     * its own bearing first, then alternating sides in 30° steps, each at a
     * few heights. Leaves it in place if none is free. */
    private static void walkOut(ServerLevel level, Mob mob, Vec3 center, double radius) {
        final double outbound = Math.atan2(mob.getZ() - center.z, mob.getX() - center.x);
        boolean placed = false;
        for (int i = 0; i < 12 && !placed; i++) {
            final int side = i == 0 ? 0 : (i + 1) / 2 * (i % 2 == 1 ? 1 : -1);
            final double angle = outbound + side * Math.PI / 6.0;
            final double x = center.x + Math.cos(angle) * (radius + 0.5);
            final double z = center.z + Math.sin(angle) * (radius + 0.5);
            for (int lift : new int[] {0, 1, -1, 2, -2}) {
                final double y = mob.getY() + lift;
                /* Only place into loaded chunks. */
                if (!level.hasChunkAt(BlockPos.containing(x, y, z))) {
                    continue;
                }
                /* Stay within the world's height limits. */
                if (y < level.getMinY() || y + mob.getBbHeight() > level.getMaxY()) {
                    continue;
                }
                final AABB placedBox = mob.getBoundingBox().move(x - mob.getX(), lift, z - mob.getZ());
                if (level.noCollision(mob, placedBox) && !level.containsAnyLiquid(placedBox)) {
                    mob.getNavigation().stop();
                    mob.setTarget(null);
                    mob.teleportTo(x, y, z);
                    mob.setDeltaMovement(Vec3.ZERO);
                    placed = true;
                    break;
                }
            }
        }
    }
}

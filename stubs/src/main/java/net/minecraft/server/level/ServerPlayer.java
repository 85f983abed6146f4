// Stand-in for Minecraft's ServerPlayer: a player on a server level that can travel between levels.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    final java.util.Set<ServerBossEvent> bossEvents = new java.util.LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    // The boss bars sent to this player's screen.
    public java.util.List<ServerBossEvent> getBossEvents() { return java.util.List.copyOf(bossEvents); }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        Vec3 end = eye.add(getViewVector(partialTick).scale(range));
        return level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // Left-click: the entity along the look within the default reach of 3, picked as the game picks it, is attacked.
    public boolean startAttack() {
        Vec3 eye = getEyePosition();
        Vec3 look = getViewVector(1.0F).scale(3.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(this, eye, eye.add(look), getBoundingBox().expandTowards(look).inflate(1.0),
                entity -> entity instanceof LivingEntity && !entity.isSpectator(), eye.distanceToSqr(pick(3.0, 1.0F, false).getLocation()));
        if (hit != null) attack(hit.getEntity());
        return hit != null;
    }

    public ServerPlayer teleport(TeleportTransition transition) {
        ServerLevel from = level();
        ServerLevel to = transition.newLevel();
        // Changing levels here only removes the player from one level and adds it to the other,
        // while Minecraft's version also sends the client the new level.
        if (from != to) {
            from.removeEntity(this);
            setLevel(to);
            to.addFreshEntity(this);
        }
        setPos(transition.position());
        setDeltaMovement(transition.deltaMovement());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }
}

/*
 * Defines a stationary boss spider that guards a nest position and fights with webs and summoned
 * brood rather than melee. Being hurt by, or awakened against, an attackable living entity fixes
 * the nest if none is set and makes that entity the target. The WebFight goal then runs every tick
 * while the target stays within 48 blocks of the nest. Each tick it keeps the boss still and
 * facing the target, summons and re-targets tagged brood spiders, and runs a wind-up-then-spit
 * cycle that lays cobwebs. The nest and the recorded web positions are saved with the entity,
 * while the boss bar is refreshed on each server tick.
 */
package jp.obronia;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Tsuchigumo extends Spider {

    /**
     * Cap on living brood carrying this boss's tag near the nest; spawnBrood subtracts the current
     * count, so with 15 alive and want 2 only one more is spawned.
     */
    public static final int BROOD_LIMIT = 16;

    /**
     * Wind-up countdown synced to clients: 0 means idle, and WebFight lowers it by one per tick
     * and spits when it reaches 1.
     */
    private static final EntityDataAccessor<Integer> WINDUP =
            SynchedEntityData.defineId(Tsuchigumo.class, EntityDataSerializers.INT);

    /**
     * Each instance gets its own random bar UUID; players join it as they start tracking the
     * entity, but aiStep keeps it hidden until there is a target.
     */
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.obronia.tsuchigumo"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Insertion order is kept so saving writes webs in the order they were laid; both spitWeb and
     * loading stop adding at 128 entries.
     */
    private final LinkedHashSet<BlockPos> webs = new LinkedHashSet<>();
    /**
     * Null until the first awakening or a load; nest() falls back to the current block position
     * meanwhile.
     */
    private BlockPos nest;
    /**
     * Counts down only on WebFight ticks that are not in a wind-up, so the first spit can begin 40
     * goal ticks after the fight starts.
     */
    private int webCooldown = 40;
    /**
     * Lowered on every WebFight tick, so the first brood arrive 60 ticks into the fight and later
     * waves arrive every 80.
     */
    private int broodCooldown = 60;
    /**
     * Captured when a wind-up starts, so the web lands where the target stood 30 ticks earlier,
     * not where it is at release.
     */
    private Vec3 aim = Vec3.ZERO;

    public Tsuchigumo(EntityType<? extends Tsuchigumo> type, Level level) {
        super(type, level);
        // Marks the boss as persistent so it is not despawned like an ordinary spider.
        this.setPersistenceRequired();
        this.bar.setVisible(false);
    }

    public static AttributeSupplier.Builder attributes() {
        return Spider.createAttributes()
                .add(Attributes.MAX_HEALTH, 150.0)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WINDUP, 0);
    }

    public int windup() {
        return entityData.get(WINDUP);
    }

    public BlockPos nest() {
        return nest == null ? blockPosition() : nest;
    }

    public void setNest(BlockPos pos) {
        // Copied with immutable() because callers may pass a MutableBlockPos that they change
        // later.
        this.nest = pos.immutable();
    }

    /**
     * super.registerGoals() is not called, so none of Spider's own attack or targeting goals
     * exist, and a target is only set through hurtServer or awaken.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // WebFight claims MOVE and LOOK, so while it runs it suspends the lower-priority look
        // goals.
        goalSelector.addGoal(1, new WebFight());
        goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 32.0f));
        goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean onClimbable() {
        // Returning false keeps the boss from climbing walls the way a normal spider would.
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean result = super.hurtServer(level, source, amount);
        // Reacts only when the damage was actually applied and came from a living entity the boss
        // is allowed to attack.
        if (result && source.getEntity() instanceof LivingEntity attacker && canAttack(attacker)) {
            awaken(attacker);
        }
        return result;
    }

    public void awaken(LivingEntity subject) {
        // Only the first awakening pins the nest at the current spot, and later calls keep the
        // existing nest.
        if (this.nest == null) setNest(blockPosition());
        if (canAttack(subject)) {
            setTarget(subject);
            this.bar.setVisible(true);
        }
    }

    private String broodTag() {
        // Including the UUID keeps each boss's brood separate from those of any other boss.
        return "chimi_brood_" + getUUID();
    }

    public int broodCount(ServerLevel level) {
        // The nest block's 1x1x1 box inflated by 48 gives a 97-block cube, and dead tagged spiders
        // in it are not counted.
        return level.getEntitiesOfClass(Spider.class, new AABB(nest()).inflate(48.0),
                s -> s.isAlive() && s.entityTags().contains(broodTag())).size();
    }

    /** Spawn up to `want` tagged brood spiders near origin, sharing the current target; capped at BROOD_LIMIT alive. */
    public int spawnBrood(ServerLevel level, int want, BlockPos origin) {
        int spawned = 0;
        int allowed = BROOD_LIMIT - broodCount(level);
        LivingEntity subject = getTarget();
        // When allowed is zero or negative, the loop never runs and 0 is returned.
        for (int i = 0; i < want && spawned < allowed; i++) {
            // Each spider gets up to 12 placement attempts, and if all of them fail that spider is
            // simply skipped.
            for (int tries = 0; tries < 12; tries++) {
                BlockPos.MutableBlockPos spot = origin.offset(
                        random.nextInt(9) - 4, 3, random.nextInt(9) - 4).mutable();
                if (!level.hasChunkAt(spot)) continue;
                // The descent stops at origin.y - 4 or one above the world minimum; for origin y
                // 64 it starts at 67 and goes no lower than 60.
                int floor = Math.max(level.getMinY() + 1, origin.getY() - 4);
                while (spot.getY() > floor && !level.getBlockState(spot.below()).isSolidRender()) spot.move(Direction.DOWN);
                // This rejects the spot when the descent ended without reaching a solid floor or
                // when the spot holds any fluid.
                if (!level.getBlockState(spot.below()).isSolidRender()) continue;
                if (!level.getBlockState(spot).getFluidState().isEmpty()) continue;
                Spider spider = EntityTypes.SPIDER.create(level, EntitySpawnReason.TRIGGERED);
                // A failed create abandons the remaining attempts for this spider.
                if (spider == null) break;
                spider.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                // The collision test needs the position set first, and a rejected spider is
                // discarded before it was ever added to the level.
                if (!level.noCollision(spider)) {
                    spider.discard();
                    continue;
                }
                // Tagging before adding makes the new spider count toward broodCount and the
                // periodic re-targeting.
                spider.addTag(broodTag());
                spider.setTarget(subject);
                level.addFreshEntity(spider);
                spawned++;
                break;
            }
        }
        return spawned;
    }

    /** Fire a wad of web at the aim point, filling the open air around it with cobweb. */
    public int spitWeb(ServerLevel level, Vec3 aim) {
        // The ray runs from the boss's eyes to the aim point using collision shapes and ignoring
        // fluids; any block in the way cancels the spit with 0 laid and no particles.
        ClipContext ray = new ClipContext(getEyePosition(), aim,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
        if (level.clip(ray).getType() != HitResult.Type.MISS) return 0;
        BlockPos hit = BlockPos.containing(aim);
        int laid = 0;
        // Recorded positions that are loaded but no longer hold web are dropped, while unloaded
        // ones are kept because they cannot be checked.
        webs.removeIf(p -> level.hasChunkAt(p) && !level.getBlockState(p).is(SpiderNest.WEB));
        // The loops cover a 3x3 footprint two blocks tall starting at the aim block, so at most 18
        // webs are laid per spit.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos spot = hit.offset(dx, dy, dz);
                    if (!level.hasChunkAt(spot)) continue;
                    if (!level.getBlockState(spot).isAir() || !level.getBlockState(spot).getFluidState().isEmpty()) continue;
                    // Once 128 webs are recorded, no further cobweb is placed at any remaining
                    // offset.
                    if (webs.size() >= 128) break;
                    level.setBlock(spot, SpiderNest.WEB.defaultBlockState(), Block.UPDATE_ALL);
                    webs.add(spot.immutable());
                    laid++;
                }
            }
        }
        // The puff is shown whenever the ray was clear, even if every spot was occupied and
        // nothing was laid.
        level.sendParticles(ParticleTypes.POOF, aim.x, aim.y + 1.0, aim.z, 24, 1.0, 0.5, 1.0, 0.03);
        return laid;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) return;
        // Runs on each server tick, so the bar hides as soon as the target is cleared, for example
        // by WebFight.stop.
        this.bar.setProgress(getHealth() / getMaxHealth());
        this.bar.setVisible(isAlive() && getTarget() != null);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bar.removePlayer(player);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean extra) {
        // Drops one PROOF item here whatever the damage source.
        spawnAtLocation(level, new ItemStack(SpiderNest.PROOF));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Using nest() means a boss that was never awakened saves its current position, and after
        // loading that position becomes a fixed nest.
        output.putInt("NestX", nest().getX());
        output.putInt("NestY", nest().getY());
        output.putInt("NestZ", nest().getZ());
        // The web list is flattened into numbered keys alongside a count that tells the loader how
        // many entries to read.
        output.putInt("WebCount", webs.size());
        int i = 0;
        for (BlockPos p : webs) {
            output.putInt("WebX" + i, p.getX());
            output.putInt("WebY" + i, p.getY());
            output.putInt("WebZ" + i, p.getZ());
            i++;
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setNest(new BlockPos(input.getIntOr("NestX", blockPosition().getX()),
                input.getIntOr("NestY", blockPosition().getY()),
                input.getIntOr("NestZ", blockPosition().getZ())));
        this.webs.clear();
        // The count is capped at 128 as in spitWeb, and missing coordinate keys fall back to 0.
        int count = Math.min(128, input.getIntOr("WebCount", 0));
        for (int i = 0; i < count; i++) {
            this.webs.add(new BlockPos(input.getIntOr("WebX" + i, 0),
                    input.getIntOr("WebY" + i, 0),
                    input.getIntOr("WebZ" + i, 0)));
        }
        // aim is not saved, so clearing the wind-up keeps a reloaded boss from spitting at
        // Vec3.ZERO.
        entityData.set(WINDUP, 0);
    }

    private final class WebFight extends Goal {
        WebFight() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Per-tick updates make every cooldown and the wind-up count in game ticks.
            return true;
        }

        @Override
        public boolean canUse() {
            LivingEntity subject = getTarget();
            // The distance check is against the nest centre rather than the boss, and players in
            // creative or spectator mode never qualify.
            return subject != null && subject.isAlive() && canAttack(subject)
                    && subject.distanceToSqr(Vec3.atCenterOf(nest())) < 48.0 * 48.0
                    && !(subject instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        @Override
        public boolean canContinueToUse() {
            // Re-checked every tick, so once the target leaves the 48-block range stop() runs and
            // drops it.
            return canUse();
        }

        @Override
        public void stop() {
            entityData.set(WINDUP, 0);
            // Clearing the target ends the fight for the boss, while brood keep whatever targets
            // they last received.
            setTarget(null);
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity subject = getTarget();
            if (subject == null) return;
            // Navigation is halted every tick, so the boss never walks during the fight.
            getNavigation().stop();
            getLookControl().setLookAt(subject, 20.0f, 20.0f);
            ServerLevel level = (ServerLevel) level();

            if (--broodCooldown <= 0) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                // The wave is centred roughly 12 blocks from the nest in a random direction; an
                // angle of 0 gives an offset of (12, 0, 0), with int casts truncating toward zero.
                spawnBrood(level, 2, nest().offset(
                        (int) (Math.cos(angle) * 12.0), 0, (int) (Math.sin(angle) * 12.0)));
                broodCooldown = 80;
            }
            // Once per second (every 20 entity ticks), every tagged spider near the nest is
            // pointed at the current target.
            if (tickCount % 20 == 0) {
                for (Spider spider : level.getEntitiesOfClass(Spider.class,
                        new AABB(nest()).inflate(48.0), s -> s.entityTags().contains(broodTag()))) {
                    spider.setTarget(subject);
                }
            }

            // With the wind-up set to 30, puffs appear at values 30, 25 … 5 and the spit fires on
            // the tick that reads 1, 30 ticks after it began, followed by a 70-tick cooldown.
            int windup = windup();
            if (windup > 0) {
                if (windup % 5 == 0) {
                    level.sendParticles(ParticleTypes.POOF, getX(), getEyeY(), getZ(), 3,
                            0.3, 0.2, 0.3, 0.01);
                }
                entityData.set(WINDUP, windup - 1);
                if (windup == 1) {
                    spitWeb(level, aim);
                    webCooldown = 70;
                }
                return;
            }
            // A new wind-up needs the cooldown at zero, line of sight, and the target within 36
            // blocks of the boss itself.
            if (webCooldown > 0) webCooldown--;
            if (webCooldown == 0 && hasLineOfSight(subject) && distanceToSqr(subject) < 36.0 * 36.0) {
                aim = subject.position();
                entityData.set(WINDUP, 30);
            }
        }
    }
}

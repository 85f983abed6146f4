/*
 * A water-dwelling mob that answers a player's bow by bowing back, spills its dish and weakens
 * until water refills it, and stops fighting when fed. When a sneaking player within three blocks
 * faces it, customServerAiStep starts a bow counter that the priority-1 goal uses to hold it
 * still. Twelve ticks into the bow the dish dries through setDishDry, which lowers its damage and
 * speed, switches off floating and melee, and lets SeekWaterGoal path to nearby water. After 40
 * straight ticks in water the dish refills. A fed cucumber sets the pacified flag, which makes
 * canAttack refuse targets until the mob is hurt again. Only the dish and pacified flags are
 * saved; bow state is reset on load.
 */
package jp.obronia;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.AmphibiousNodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class Kappa extends PathfinderMob
{
    /**
     * Number of server ticks a bow lasts; the bow counter counts down from this value, and the
     * dish spills when the counter reads 18.
     */
    public static final int BOW_DURATION = 30;

    /**
     * These three values live in synced entity data, so clients can read them through dishDry,
     * pacified and bowTicks.
     */
    private static final EntityDataAccessor<Boolean> DRY = SynchedEntityData.defineId(Kappa.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> PACIFIED = SynchedEntityData.defineId(Kappa.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> BOW_TICKS = SynchedEntityData.defineId(Kappa.class, EntityDataSerializers.INT);
    /**
     * Item tag named kappa_foods in this mod's namespace; isCucumber accepts any item in it.
     */
    private static final TagKey<Item> FOOD = TagKey.create(Registries.ITEM, Obronia.id("kappa_foods"));

    // Players whose bow has already been answered; cleared once they stand up or walk away
    private final Set<UUID> returnedBows = new HashSet<>();
    /**
     * Consecutive server ticks spent in water while dry and not bowing; it refills the dish at 40
     * and drops to 0 on any other tick.
     */
    private int submergedTicks;

    public Kappa(EntityType<? extends Kappa> type, Level level)
    {
        super(type, level);
        // A zero water malus lets the pathfinder treat water as no costlier than open ground.
        setPathfindingMalus(PathType.WATER, 0);
    }

    /**
     * The 3.0 attack damage and 0.23 speed are the same values setDishDry restores when the dish
     * is wet.
     */
    public static AttributeSupplier.Builder attributes()
    {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.23D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        super.defineSynchedData(builder);
        builder.define(DRY, false);
        builder.define(PACIFIED, false);
        builder.define(BOW_TICKS, 0);
    }

    public boolean dishDry()
    {
        return entityData.get(DRY);
    }

    public boolean pacified()
    {
        return entityData.get(PACIFIED);
    }

    public int bowTicks()
    {
        return entityData.get(BOW_TICKS);
    }

    @Override
    public boolean canBreatheUnderwater()
    {
        return true;
    }

    @Override
    protected PathNavigation createNavigation(Level level)
    {
        // Amphibious navigation with a node evaluator whose prepare runs before each path search
        // and, while the dish is dry, sets the mob's WALKABLE malus to 0.
        return new AmphibiousPathNavigation(this, level)
        {
            @Override
            @SuppressWarnings("deprecation")
            protected PathFinder createPathFinder(int maximumVisitedNodes)
            {
                // The evaluator is stored in the navigation's nodeEvaluator field so that the
                // navigation and the PathFinder use the same instance.
                nodeEvaluator = new AmphibiousNodeEvaluator(false)
                {
                    @Override
                    public void prepare(PathNavigationRegion region, Mob mob)
                    {
                        super.prepare(region, mob);
                        if (dishDry()) mob.setPathfindingMalus(PathType.WALKABLE, 0);
                    }
                };
                return new PathFinder(nodeEvaluator, maximumVisitedNodes);
            }
        };
    }

    /**
     * Empty stacks never count. Otherwise a stack counts if it is in the tag or its registry id
     * has the path "cucumber" in any namespace, so both "minecraft:cucumber" and
     * "somemod:cucumber" pass.
     */
    public static boolean isCucumber(ItemStack stack)
    {
        if (stack.isEmpty()) return false;
        if (stack.is(FOOD)) return true;
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("cucumber");
    }

    /**
     * A bow needs a live, non-spectator, sneaking player within 3 blocks (distance squared 9) and
     * in line of sight. The check uses only horizontal positions and yaw.
     */
    public boolean isPoliteBow(Player player)
    {
        if (player.isSpectator() || !player.isAlive() || !player.isShiftKeyDown()) return false;
        if (distanceToSqr(player) > 9.0D || !hasLineOfSight(player)) return false;

        Vec3 approach = new Vec3(player.getX() - getX(), 0.0D, player.getZ() - getZ());
        // A player less than 0.2 blocks away horizontally (0.04 squared) is rejected, so the
        // vector is never normalized while near zero.
        if (approach.lengthSqr() < 0.04D) return false;

        // Both must face each other
        Vec3 kappaLook = Vec3.directionFromRotation(0.0F, getYRot());
        Vec3 playerLook = Vec3.directionFromRotation(0.0F, player.getYRot());
        Vec3 toPlayer = approach.normalize();
        // A dot product above 0.5 means a facing within 60 degrees. For example, if the kappa
        // looks straight at the player and the player looks straight back, both dots are 1; if the
        // player turns 90 degrees away, their dot is 0 and the bow fails.
        return kappaLook.dot(toPlayer) > 0.5D && playerLook.dot(toPlayer.scale(-1.0D)) > 0.5D;
    }

    /**
     * Sets the synced flag and the base attributes together: dry gives 0.5 damage and 0.12 speed,
     * wet gives 3.0 and 0.23.
     */
    private void setDishDry(boolean dry)
    {
        entityData.set(DRY, dry);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(dry ? 0.5D : 3.0D);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(dry ? 0.12D : 0.23D);
    }

    @Override
    public boolean canAttack(LivingEntity target)
    {
        // While pacified this refuses every target; hurtServer clears the flag before it calls
        // this, so an attacker can still be fought back.
        return !pacified() && super.canAttack(target);
    }

    @Override
    protected void registerGoals()
    {
        // Floating runs only while the dish is wet.
        goalSelector.addGoal(0, new FloatGoal(this)
        {
            @Override public boolean canUse() { return !dishDry() && super.canUse(); }
        });
        // Bow goal: it claims MOVE and LOOK for as long as the counter is positive and stops
        // navigation on each tick, so lower-priority goals such as SeekWaterGoal and melee cannot
        // move the mob mid-bow.
        goalSelector.addGoal(1, new Goal()
        {
            {
                setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            @Override
            public boolean canUse()
            {
                return bowTicks() > 0;
            }

            @Override
            public boolean canContinueToUse()
            {
                return bowTicks() > 0;
            }

            @Override
            public void start()
            {
                getNavigation().stop();
            }

            @Override
            public void tick()
            {
                getNavigation().stop();
            }
        });
        goalSelector.addGoal(2, new SeekWaterGoal());
        // Melee is allowed only while wet, and a running attack ends as soon as the dish dries.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0D, true)
        {
            @Override public boolean canUse() { return !dishDry() && super.canUse(); }
            @Override public boolean canContinueToUse() { return !dishDry() && super.canContinueToUse(); }
        });
        goalSelector.addGoal(4, new RandomStrollGoal(this, 0.75D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * While the dish is dry, searches nearby loaded water and walks there, retrying direct moves
     * when the path runs out, then waits in the water for the refill.
     */
    private final class SeekWaterGoal extends Goal
    {
        private Path path;
        private BlockPos destination;
        /**
         * Tick count before which canUse will not rescan; it is set 60 ticks ahead on each scan
         * and 40 ahead on stop.
         */
        private int retryAt;
        /**
         * Ticks since start; a trip that has not reached water is given up after 240 ticks.
         */
        private int travelTicks;

        SeekWaterGoal()
        {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean isWater(BlockPos pos)
        {
            // Unloaded positions count as not water, so the scan never reads missing chunks.
            return level().hasChunkAt(pos) && level().getFluidState(pos).is(FluidTags.WATER);
        }

        @Override
        public boolean canUse()
        {
            if (!dishDry() || bowTicks() > 0) return false;
            // Already in water: the goal runs without a path, and start skips moveTo.
            if (isInWater()) return true;
            if (tickCount < retryAt) return false;
            // Set before the scan, so a scan that finds nothing is not repeated for 60 ticks.
            retryAt = tickCount + 60;

            Set<BlockPos> goals = new HashSet<>();
            BlockPos origin = blockPosition();
            // The box is 49 by 8 by 49, or 19208 positions, cut down to a 24-block sphere;
            // betweenClosed reuses one mutable position, so each hit is copied with immutable().
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-24, -4, -24), origin.offset(24, 3, 24)))
                if (pos.distSqr(origin) <= 24.0D * 24.0D && isWater(pos)) goals.add(pos.immutable());
            if (goals.isEmpty()) return false;

            // Widens this one search, with a required path length of 32 and twice the node budget;
            // the finally block puts the defaults back even if createPath throws.
            getNavigation().setRequiredPathLength(32.0F);
            getNavigation().setMaxVisitedNodesMultiplier(2.0F);
            try
            {
                path = getNavigation().createPath(goals, 0);
            }
            finally
            {
                getNavigation().resetMaxVisitedNodesMultiplier();
                getNavigation().setRequiredPathLength(0.0F);
            }
            // Partial paths that stop short of water are rejected.
            if (path == null || !path.canReach()) return false;
            destination = path.getTarget();
            return true;
        }

        @Override
        public boolean canContinueToUse()
        {
            // Keeps running while dry and not bowing, and either in water or under 240 travel
            // ticks with the destination still water. Once the dish refills, dishDry is false and
            // the goal ends.
            return dishDry() && bowTicks() == 0
                    && (isInWater() || travelTicks < 240 && destination != null && isWater(destination));
        }

        @Override
        public void start()
        {
            travelTicks = 0;
            // When start runs in water, path can be null, so moveTo is skipped.
            if (!isInWater()) getNavigation().moveTo(path, 2.0D);
        }

        @Override
        public void tick()
        {
            travelTicks++;
            if (destination != null)
                getLookControl().setLookAt(destination.getX() + 0.5D, destination.getY() + 0.5D,
                        destination.getZ() + 0.5D, 30.0F, 30.0F);
            if (isInWater())
            {
                // In water it holds still, and canContinueToUse keeps it active until
                // submergedTicks refills the dish.
                getNavigation().stop();
                return;
            }
            // When navigation has finished short of water, a direct move to the block centre is
            // retried every 20 travel ticks (20, 40, …).
            if (!getNavigation().isDone() || destination == null || travelTicks % 20 != 0) return;
            getNavigation().moveTo(destination.getX() + 0.5D, destination.getY(), destination.getZ() + 0.5D, 2.0D);
        }

        @Override
        public void stop()
        {
            getNavigation().stop();
            path = null;
            destination = null;
            // Holds off rescanning for 40 ticks, except when already in water, which canUse checks
            // first.
            retryAt = tickCount + 40;
        }

        @Override
        public boolean requiresUpdateEveryTick()
        {
            // Ticks every server tick so travelTicks matches real time for the 20- and 240-tick
            // limits.
            return true;
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level)
    {
        int bowTicks = bowTicks();
        if (bowTicks > 0)
        {
            bowTicks--;
            entityData.set(BOW_TICKS, bowTicks);
            // Example: the counter starts at 30, and on the 12th step it reads 18; the dish spills
            // once, with a splash just in front of the mob, unless it was already dry.
            if (bowTicks == BOW_DURATION - 12 && !dishDry())
            {
                setDishDry(true);
                Vec3 look = Vec3.directionFromRotation(0.0F, getYRot());
                level.sendParticles(ParticleTypes.SPLASH, getX() + look.x * 0.45D, getY() + 1.0D,
                        getZ() + look.z * 0.45D, 8, 0.12D, 0.08D, 0.12D, 0.02D);
            }
        }

        // Drops answered players who are gone, no longer sneaking or beyond 4 blocks (16 squared);
        // a player must stand up or step back before another bow is answered.
        returnedBows.removeIf(id ->
        {
            Player player = level.getPlayerByUUID(id);
            return player == null || !player.isShiftKeyDown() || distanceToSqr(player) > 16.0D;
        });
        for (ServerPlayer player : level.players())
        {
            // Starts at most one bow per tick, and only when none is running. add returns false
            // for a player already answered, so holding the bow does not restart it.
            if (bowTicks() != 0 || !isPoliteBow(player) || !returnedBows.add(player.getUUID())) continue;
            entityData.set(BOW_TICKS, BOW_DURATION);
            getNavigation().stop();
            break;
        }

        // Any tick out of water, while bowing or while wet resets the refill count.
        if (dishDry() && bowTicks() == 0 && isInWater())
        {
            if (++submergedTicks >= 40)
            {
                setDishDry(false);
                submergedTicks = 0;
            }
        }
        else
        {
            submergedTicks = 0;
        }

        super.customServerAiStep(level);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);
        if (!isCucumber(stack)) return super.mobInteract(player, hand);
        if (!level().isClientSide())
        {
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            entityData.set(PACIFIED, true);
            // Drops both the current target and the revenge target, so fighting stops at once.
            setTarget(null);
            setLastHurtByMob(null);
            getNavigation().stop();
            ((ServerLevel) level()).sendParticles(ParticleTypes.HEART, getX(), getY() + 1.1D,
                    getZ(), 3, 0.2D, 0.1D, 0.2D, 0.0D);
        }
        // Both sides report success for a cucumber; only the server changes state and sends
        // hearts.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount)
    {
        boolean hurt = super.hurtServer(level, source, amount);
        // Only damage that actually lands from a living attacker other than itself ends
        // pacification.
        if (hurt && source.getEntity() instanceof LivingEntity attacker && attacker != this)
        {
            entityData.set(PACIFIED, false);
            if (canAttack(attacker)) setTarget(attacker);
        }
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output)
    {
        super.addAdditionalSaveData(output);
        output.putBoolean("DishDry", dishDry());
        output.putBoolean("Pacified", pacified());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input)
    {
        super.readAdditionalSaveData(input);
        // Pacified is restored first, and setDishDry rebuilds the attributes from the saved dish
        // flag. Bow counter, soak count and answered players do not persist.
        entityData.set(PACIFIED, input.getBooleanOr("Pacified", false));
        setDishDry(input.getBooleanOr("DishDry", false));
        entityData.set(BOW_TICKS, 0);
        submergedTicks = 0;
        returnedBows.clear();
    }
}

/*
 * A Minecraft mob that stands still in one of four disguise forms until a player damages it. Then
 * it reveals itself with a sound and a particle puff, and runs from players. Synced entity data
 * holds the form, a revealed flag and a reaction countdown; the server sets them and clients read
 * them. While it is hidden, AI is off and each server tick clears its horizontal motion. Revealing
 * turns AI on, so the flee goal, which only runs once the mob is revealed, can act. Saving keeps
 * the form and the flag, and loading rebuilds the AI state from the flag.
 */
package jp.obronia;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class Tanuki extends PathfinderMob {
	private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(Tanuki.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> REVEALED = SynchedEntityData.defineId(Tanuki.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Integer> REACTION = SynchedEntityData.defineId(Tanuki.class, EntityDataSerializers.INT);
	public static final TagKey<Item> FOODS = TagKey.create(Registries.ITEM, Obronia.id("tanuki_foods"));
	/**
	 * Every new instance starts with AI off, matching the hidden state it spawns in.
	 */
	public Tanuki(EntityType<? extends Tanuki> type, Level level) { super(type, level); setNoAi(true); }
	public static AttributeSupplier.Builder attributes() { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10).add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.FOLLOW_RANGE, 12); }
	@Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(FORM, 0); builder.define(REVEALED, false); builder.define(REACTION, 0); }
	public int disguise() { return entityData.get(FORM); }
	public boolean revealed() { return entityData.get(REVEALED); }
	public int reactionTicks() { return entityData.get(REACTION); }
	/**
	 * floorMod keeps the form within 0 to 3 for any input, so -1 becomes 3 and 5 becomes 1.
	 */
	public void setDisguise(int form) { entityData.set(FORM, Math.floorMod(form, 4)); }
	@Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData spawnData) {
		setDisguise(getRandom().nextInt(4));
		return super.finalizeSpawn(level, difficulty, reason, spawnData);
	}
	@Override protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		// Fleeing outranks strolling (priority 1 against 2), so a revealed mob stops wandering
		// when it has a path away from a player.
		goalSelector.addGoal(1, new FleePlayerGoal());
		goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.7));
		goalSelector.addGoal(3, new RandomLookAroundGoal(this));
	}
	private final class FleePlayerGoal extends AvoidEntityGoal<Player> {
		/**
		 * Avoids players within 16 blocks, using speed modifiers of 2.0 for walking and 2.5 for
		 * sprinting.
		 */
		FleePlayerGoal() { super(Tanuki.this, Player.class, 16.0F, 2.0, 2.5); }
		@Override public boolean canUse() {
			// A hidden mob never flees.
			if (!revealed()) return false;
			// The box reaches 16 blocks out horizontally but only 3 vertically. The
			// squared-distance check against 256 (16 × 16) then drops players in the box corners,
			// and the nearest player left is chosen.
			this.toAvoid = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(16.0, 3.0, 16.0), player -> player.isAlive() && !player.isSpectator()).stream().filter(player -> distanceToSqr(player) <= 256.0).min(Comparator.comparingDouble(Tanuki.this::distanceToSqr)).orElse(null);
			if (this.toAvoid == null) return false;
			// Tries up to three random spots. A spot is skipped unless it lies farther from the
			// player than the mob does now: with the player 5 blocks away, a spot 4 blocks from
			// the player is rejected.
			for (int attempt = 0; attempt < 3; attempt++) {
				Vec3 away = DefaultRandomPos.getPosAway(Tanuki.this, 16, 7, this.toAvoid.position());
				if (away == null || this.toAvoid.distanceToSqr(away.x, away.y, away.z) <= distanceToSqr(this.toAvoid)) continue;
				this.path = this.pathNav.createPath(away.x, away.y, away.z, 0);
				// Fleeing starts only on a path that fully reaches the spot.
				if (this.path != null && this.path.canReach()) return true;
			}
			return false;
		}
	}
	public static boolean isFavorite(ItemStack stack) {
		if (stack.isEmpty()) return false;
		if (stack.is(FOODS)) return true;
		// Also matches items by registry path, in any namespace, so untagged items with these
		// names still count.
		String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
		return switch (path) { case "onigiri", "rice_ball", "rice_balls", "dango", "dumpling", "manju", "tempura" -> true; default -> false; };
	}
	@Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (!revealed() && isFavorite(player.getItemInHand(hand))) {
			// Only the server starts the 30-tick reaction, and only when none is running, so
			// repeated clicks do not restart it. SUCCESS is returned on both sides, which ends the
			// interaction there.
			if (!level().isClientSide() && reactionTicks() == 0) entityData.set(REACTION, 30);
			return InteractionResult.SUCCESS;
		}
		return super.mobInteract(player, hand);
	}
	@Override public void tick() {
		super.tick();
		if (level().isClientSide()) return;
		// Counts down by one per server tick until it reaches 0.
		if (reactionTicks() > 0) entityData.set(REACTION, reactionTicks() - 1);
		if (!revealed()) {
			// Stops navigation and clears horizontal velocity but keeps vertical velocity, so the
			// mob can still fall.
			getNavigation().stop();
			setDeltaMovement(0, getDeltaMovement().y, 0);
		}
	}
	@Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// The first positive damage from a player is absorbed. The mob reveals itself instead of
		// being hurt, and true is reported as though the hit landed. Damage after that, and damage
		// with no player source, is handled normally.
		if (!revealed() && source.getEntity() instanceof Player player && amount > 0.0F) {
			reveal(level, player);
			return true;
		}
		return super.hurtServer(level, source, amount);
	}
	private void reveal(ServerLevel level, Player player) {
		entityData.set(REVEALED, true);
		entityData.set(REACTION, 0);
		setNoAi(false);
		setTarget(null);
		level.playSound(null, getX(), getY(), getZ(), Yokai.TANUKI_PON, SoundSource.NEUTRAL, 0.7F, 1.0F);
		level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.7, getZ(), 16, 0.3, 0.4, 0.3, 0.025);
		// The flee direction points horizontally away from the player. If the two are almost
		// stacked (less than 0.1 block apart horizontally), +X is used instead. With the player 3
		// blocks west, the mob heads 6 blocks east at speed 2.5.
		Vec3 away = this.position().subtract(player.position());
		if (away.horizontalDistanceSqr() < 0.01) away = new Vec3(1.0, 0.0, 0.0);
		Vec3 target = new Vec3(away.x, 0.0, away.z).normalize().scale(6.0);
		getNavigation().moveTo(getX() + target.x, getY(), getZ() + target.z, 2.5);
	}
	/**
	 * Never attacks anything.
	 */
	@Override public boolean canAttack(LivingEntity target) { return false; }
	/**
	 * Allows despawning at any distance.
	 */
	@Override public boolean removeWhenFarAway(double distance) { return true; }
	/**
	 * The reaction countdown is not saved, and it is reset to 0 on load.
	 */
	@Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putInt("Disguise", disguise()); output.putBoolean("Revealed", revealed()); }
	@Override protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		setDisguise(input.getIntOr("Disguise", 0));
		entityData.set(REVEALED, input.getBooleanOr("Revealed", false));
		entityData.set(REACTION, 0);
		// A hidden mob reloads with AI off and a revealed one with AI on, matching what reveal
		// sets.
		setNoAi(!revealed());
		setTarget(null);
	}
}

// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, hurting with invulnerability, death and walking.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Fixed here, while Minecraft lengthens the swing with mining fatigue and shortens it with
     * haste.
     */
    private static final int SWING_DURATION = 6;

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yHeadRot;
    public float xxa;
    public float zza;
    public int hurtTime;
    public int deathTime;
    public int invulnerableTime;
    protected boolean dead;
    protected boolean jumping;
    private float lastHurt;
    private float speed;
    private boolean swinging;
    private int swingTime;
    private float attackAnim;
    private float oAttackAnim;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        // Falls back to the basic living attributes when none are registered for the type, while
        // Minecraft builds the map from the registered supplier alone.
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.getDefaultDimensions(pose);
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return this.getType().getDimensions();
    }

    // --- attributes ---

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.getAttribute(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    public int getArmorValue() {
        return (int) Math.floor(this.getAttributeValue(Attributes.ARMOR));
    }

    @Override
    public float maxUpStep() {
        return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // --- health ---

    public float getHealth() {
        return this.entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        this.entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(this.getMaxHealth(), health)));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (this.getHealth() > 0.0F) this.setHealth(this.getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    // --- hurting and dying ---

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isInvulnerableTo(level, source) || this.isDeadOrDying() || amount < 0.0F) return false;
        // Minecraft lets damage types tagged to bypass the cooldown skip this window, while this
        // stub has no such exception and no shield blocking.
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) return false;
            this.actuallyHurt(level, source, amount - this.lastHurt);
            this.lastHurt = amount;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.hurtTime = 10;
            this.actuallyHurt(level, source, amount);
        }
        if (source.getEntity() instanceof LivingEntity attacker) this.setLastHurtByMob(attacker);
        Entity direct = source.getDirectEntity();
        if (direct != null) {
            double dx = direct.getX() - this.getX();
            double dz = direct.getZ() - this.getZ();
            if (dx * dx + dz * dz < 1.0E-8) dx = 0.01;
            this.knockback(0.4, dx, dz, source, 0.0F);
        }
        if (this.isDeadOrDying()) this.die(source);
        return true;
    }

    // The /kill command: a generic_kill hit of any size.
    public void kill(ServerLevel level) {
        this.hurtServer(level, this.damageSources().genericKill(), Float.MAX_VALUE);
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Subtracts the raw amount, while Minecraft first lowers it by armor, resistance,
        // enchantments and absorption hearts.
        if (amount > 0.0F) this.setHealth(this.getHealth() - amount);
    }

    public void knockback(double strength, double x, double z, DamageSource source, float unused) {
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 motion = this.getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        this.setDeltaMovement(motion.x / 2.0 - push.x, this.onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    /**
     * Only marks death and drops loot here, while Minecraft also credits the killer, broadcasts
     * the death message and sets the dying pose.
     */
    public void die(DamageSource source) {
        if (this.isRemoved() || this.dead) return;
        this.dead = true;
        if (this.level() instanceof ServerLevel level) {
            this.dropAllDeathLoot(level, source);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Any living attacker counts as a recent hit here, and nothing else drops, while Minecraft
        // needs a recent player hit and also drops loot-table items, equipment and experience.
        this.dropCustomDeathLoot(level, source, source.getEntity() instanceof LivingEntity);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void tickDeath() {
        if (++this.deathTime >= 20 && !this.isRemoved()) this.remove(RemovalReason.KILLED);
    }

    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // Uses a fixed safe distance of 3 with no jump-boost reduction, while Minecraft takes the
        // safe distance and a multiplier from attributes.
        int damage = (int) Math.ceil((fallDistance - 3.0) * damageMultiplier);
        if (damage <= 0) return false;
        if (this.level() instanceof ServerLevel level) this.hurtServer(level, source, damage);
        return true;
    }

    public boolean canAttack(LivingEntity target) {
        return target != this && target.isAlive() && !target.isSpectator();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level()) return false;
        Vec3 from = this.getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
                == HitResult.Type.MISS;
    }

    // Drops from the given spot onto the first solid block and moves there if the box fits and no avoided block is met.
    public boolean randomTeleport(double x, double y, double z, boolean broadcast, Predicate<BlockState> avoid) {
        Level level = this.level();
        BlockPos pos = BlockPos.containing(x, y, z);
        while (pos.getY() > level.getMinY() && !level.getBlockState(pos.below()).isSolidRender()) pos = pos.below();
        BlockState ground = level.getBlockState(pos.below());
        if (!ground.isSolidRender() || avoid.test(ground) || avoid.test(level.getBlockState(pos))) return false;
        Vec3 old = this.position();
        this.setPos(x, pos.getY(), z);
        if (!level.noCollision(this, this.getBoundingBox()) || level.containsAnyLiquid(this.getBoundingBox())) {
            this.setPos(old);
            return false;
        }
        if (this instanceof Mob mob) mob.getNavigation().stop();
        return true;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public boolean onClimbable() {
        return false;
    }

    // --- effects ---

    public boolean addEffect(MobEffectInstance effect) {
        return this.addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = this.activeEffects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        // Replaces the old instance outright and adds no attribute modifiers, while Minecraft
        // merges the two, checks canBeAffected first and applies the effect's modifiers.
        this.activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public void swingForAttack(InteractionHand hand) {
        if (!this.swinging || this.swingTime >= SWING_DURATION / 2 || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
        }
    }

    public float getSwingAnimation(float partialTick) {
        float diff = this.attackAnim - this.oAttackAnim;
        if (diff < 0.0F) diff += 1.0F;
        return this.oAttackAnim + diff * partialTick;
    }

    private void updateSwingTime() {
        this.oAttackAnim = this.attackAnim;
        if (this.swinging && ++this.swingTime >= SWING_DURATION) {
            this.swingTime = 0;
            this.swinging = false;
        } else if (!this.swinging) {
            this.swingTime = 0;
        }
        this.attackAnim = (float) this.swingTime / SWING_DURATION;
    }

    public void onEquippedItemBroken(ItemStack stack, EquipmentSlot slot) {
    }

    // --- rotation ---

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // --- ticking and walking ---

    @Override
    public void tick() {
        super.tick();
        if (this.invulnerableTime > 0) this.invulnerableTime--;
        if (this.hurtTime > 0) this.hurtTime--;
        this.updateSwingTime();
        if (!this.level().isClientSide()) {
            this.activeEffects.values().removeIf(effect -> !effect.tick());
        }
        this.aiStep();
        if (this.isDeadOrDying()) this.tickDeath();
    }

    public void aiStep() {
        if (!this.level().isClientSide() && !this.isDeadOrDying()) {
            boolean inPowderSnow = this.level().getBlockState(this.blockPosition()).is(Blocks.POWDER_SNOW);
            if (inPowderSnow && this.canFreeze()) {
                this.setTicksFrozen(Math.min(this.getTicksRequiredToFreeze(), this.getTicksFrozen() + 1));
            } else {
                this.setTicksFrozen(Math.max(0, this.getTicksFrozen() - 2));
            }
            if (this.tickCount % 40 == 0 && this.isFullyFrozen() && this.canFreeze()) {
                this.hurtServer((ServerLevel) this.level(), this.damageSources().freeze(), 1.0F);
            }
        }
        if (this.isImmobile()) {
            this.xxa = 0.0F;
            this.zza = 0.0F;
            this.jumping = false;
        } else if (!this.level().isClientSide()) {
            this.serverAiStep();
        }
        this.travel(new Vec3(this.xxa, 0.0, this.zza));
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    protected void serverAiStep() {
    }

    // Walks by the given input at the current speed, then falls by gravity and slows by friction.
    protected void travel(Vec3 input) {
        Vec3 motion = this.getDeltaMovement();
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 dir = input.lengthSqr() > 1.0 ? input.normalize() : input;
            double sin = Math.sin(this.getYRot() * (Math.PI / 180.0));
            double cos = Math.cos(this.getYRot() * (Math.PI / 180.0));
            // Gives 0.36 times the speed on ground and ignores block slipperiness, while Minecraft
            // divides by the cube of the block's friction, so ordinary ground gives the full
            // speed.
            double scale = this.onGround() ? this.getSpeed() * 0.216 / 0.6 : 0.02;
            motion = motion.add((dir.x * cos - dir.z * sin) * scale, 0.0, (dir.z * cos + dir.x * sin) * scale);
        }
        if (this.jumping && this.onGround()) {
            // Fixed 0.42 here, while Minecraft reads the jump-strength attribute, scales it by the
            // block's jump factor and adds jump boost.
            motion = new Vec3(motion.x, 0.42, motion.z);
        }
        this.setDeltaMovement(motion);
        this.move(MoverType.SELF, this.getDeltaMovement());
        motion = this.getDeltaMovement();
        double friction = this.onGround() ? 0.6 * 0.91 : 0.91;
        double y = this.isNoGravity() ? motion.y : motion.y - this.getGravity();
        this.setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
    }

    @Override
    protected double getGravity() {
        // Fixed here, while Minecraft reads the gravity attribute, which defaults to 0.08.
        return 0.08;
    }

    // --- saving ---

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", this.getHealth());
        output.putInt("HurtTime", this.hurtTime);
        for (AttributeInstance instance : this.attributes.getInstances()) {
            // Uses one key per base value here, while Minecraft writes a single attributes list
            // that also holds modifiers.
            output.putDouble("Attribute." + instance.getAttribute().value().getName(), instance.getBaseValue());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        for (AttributeInstance instance : this.attributes.getInstances()) {
            instance.setBaseValue(input.getDoubleOr("Attribute." + instance.getAttribute().value().getName(), instance.getBaseValue()));
        }
        this.setHealth(input.getFloatOr("Health", this.getMaxHealth()));
        this.hurtTime = input.getIntOr("HurtTime", 0);
    }
}

/*
 * Keeps the offerings on the stand and runs the ritual state machine that turns them into a gift
 * or a Luck effect. While the stage is 0, use adds or takes back offerings. When the neighbouring
 * shrine and the offerings match a ritual, use moves to stage 1 and schedules a block tick.
 * finish, called from that tick, consumes offerings, spawns a floating gift and moves to stage 2;
 * on the next scheduled tick it lets the gift fall and returns to stage 0. Every change goes
 * through update, which marks the entity for saving and copies the list into block state.
 */
package jp.obronia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** 三方の中身と帳面。ブロックの状態は描画のための写しに過ぎない（正本はここ）。 */
public final class SanboEntity extends BlockEntity {
	/** 供えものの列。値は {@link Sanbo#offerings()} の1始まりの添字。 */
	private final List<Integer> contents = new ArrayList<>();
	/** 0＝受付／1＝儀式中／2＝授かり物を浮かせている。 */
	private int stage;
	/** 0＝なし／1＝JINBEN_SAKE／2＝KENMYOREN／3＝幸運。 */
	private int ritual;
	/**
	 * player is whoever started the current ritual and later receives Luck; gift is the id of the
	 * floating item entity to release in stage 2.
	 */
	private UUID player, gift;
	/**
	 * Game time before which a full offering that matches no ritual cannot roll for the luck
	 * ritual; each roll moves it 1200 ticks ahead.
	 */
	private long blessingAfter;

	public SanboEntity(BlockPos pos, BlockState state) {
		super(Sanbo.ENTITY, pos, state);
	}

	public int count() {
		return contents.size();
	}

	public int stage() {
		return stage;
	}

	/** 中身を7進数に詰めてブロック状態へ写す。 */
	private void update() {
		setChanged();
		// Earlier offerings take the lower digits, so [3, 1, 2] packs to 3 + 1*7 + 2*49 = 108, and
		// removeLast takes away the highest digit.
		int packed = 0, mul = 1;
		for (int item : contents) {
			packed += item * mul;
			mul *= 7;
		}
		if (level != null) {
			level.setBlock(worldPosition, getBlockState().setValue(SanboBlock.CONTENTS, packed)
							.setValue(SanboBlock.RITUAL, stage != 0), Block.UPDATE_ALL);
		}
	}

	public void use(Player player, InteractionHand hand) {
		// Offerings cannot change while a ritual or gift is in progress, so finish sees the same
		// list that started the ritual.
		if (!(level instanceof ServerLevel server) || stage != 0) return;
		ItemStack held = player.getItemInHand(hand);
		if (held.isEmpty()) {
			if (contents.isEmpty()) return;
			// An empty hand takes back the most recent offering; if the inventory has no room, it
			// drops at the player's position.
			int item = contents.removeLast();
			ItemStack give = new ItemStack(Sanbo.offerings()[item - 1]);
			if (!player.getInventory().add(give)) {
				Containers.dropItemStack(level, player.getX(), player.getY(), player.getZ(), give);
			}
			update();
			return;
		}
		int item = Sanbo.kind(held);
		// Items that are not offerings are ignored, and so is a fourth offering; creative players
		// keep their stack.
		if (item == 0 || contents.size() >= 3) return;
		contents.add(item);
		if (!player.isCreative()) held.shrink(1);
		update();
		// 隣の社の種類と供えものから儀式を決める。
		int shrine = shrine();
		// For example, a YokaiEquipment shrine beside the stand plus offering 1 anywhere in the
		// list gives ritual 1, while an Otake shrine needs both offering 1 and offering 2.
		ritual = shrine == 1 && contents.contains(1) ? 1
				: shrine == 2 && contents.contains(1) && contents.contains(2) ? 2 : 0;
		// 儀式に当たらない満杯の供えは、一定間隔ごとに低い確率で幸運の儀式になる。
		if (ritual == 0 && shrine != 0 && contents.size() == 3 && level.getGameTime() >= blessingAfter) {
			// The cooldown starts on every roll, win or lose, so a failed 15% roll cannot be tried
			// again for 1200 ticks by taking back and re-adding an offering.
			blessingAfter = level.getGameTime() + 1200;
			if (level.getRandom().nextFloat() < 0.15F) ritual = 3;
			setChanged();
		}
		if (ritual != 0) {
			// update runs again here so the RITUAL flag reaches the block state; the tick 20 later
			// calls finish.
			stage = 1;
			this.player = player.getUUID();
			update();
			server.sendParticles(ParticleTypes.END_ROD, worldPosition.getX() + 0.5, worldPosition.getY() + 0.7,
					worldPosition.getZ() + 0.5, 12, 0.2, 0.1, 0.2, 0.015);
			level.scheduleTick(worldPosition, Sanbo.BLOCK, 20);
		}
	}

	/** 水平方向に隣接する社の種類（0＝なし／1＝YokaiEquipment の社／2＝Otake の社）。 */
	private int shrine() {
		if (level == null) return 0;
		// The first horizontal neighbour that is a shrine decides the result, so if two kinds of
		// shrine touch the stand, the direction order picks one.
		for (Direction d : Direction.Plane.HORIZONTAL) {
			Block block = level.getBlockState(worldPosition.relative(d)).getBlock();
			if (block == Otake.SHRINE) return 2;
			if (block == YokaiEquipment.SHRINE) return 1;
		}
		return 0;
	}

	/** 予約したティックで呼ばれる儀式の進行。 */
	public void finish() {
		if (!(level instanceof ServerLevel server)) return;
		if (stage == 2) {
			// Stage 2: the gift has floated for 40 ticks and now falls.
			releaseGift(server);
			stage = 0;
			ritual = 0;
			update();
			return;
		}
		if (stage != 1) return;
		int shrine = shrine();
		// The shrine is checked again because it may have been broken during the 20 ticks; if so,
		// the ritual is cancelled and the offerings stay.
		if ((ritual == 1 && shrine != 1) || (ritual == 2 && shrine != 2) || (ritual == 3 && shrine == 0)) {
			stage = 0;
			ritual = 0;
			update();
			return;
		}
		ItemStack gift = ItemStack.EMPTY;
		if (ritual == 1 && contents.contains(1)) {
			// Integer.valueOf makes this remove the first offering equal to 1, not the element at
			// index 1.
			contents.remove(Integer.valueOf(1));
			gift = new ItemStack(Obronia.JINBEN_SAKE);
		} else if (ritual == 2 && contents.contains(1) && contents.contains(2)) {
			contents.remove(Integer.valueOf(1));
			contents.remove(Integer.valueOf(2));
			gift = new ItemStack(Otake.KENMYOREN);
		} else if (ritual == 3 && player != null && server.getPlayerByUUID(player) != null && !contents.isEmpty()) {
			contents.removeLast();
			server.getPlayerByUUID(player).addEffect(new MobEffectInstance(MobEffects.LUCK, 1200, 0));
		}
		server.sendParticles(ParticleTypes.END_ROD, worldPosition.getX() + 0.5, worldPosition.getY() + 0.7,
				worldPosition.getZ() + 0.5, 20, 0.25, 0.2, 0.25, 0.02);
		server.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6F, 1.2F);
		if (!gift.isEmpty()) {
			ItemEntity entity = new ItemEntity(server, worldPosition.getX() + 0.5, worldPosition.getY() + 0.75,
					worldPosition.getZ() + 0.5, gift);
			// The gift hovers and drifts upward at 0.015 per tick. It cannot be picked up for 30
			// ticks, and the next finish, 40 ticks later, lets it fall.
			entity.setNoGravity(true);
			entity.setDeltaMovement(0, 0.015, 0);
			entity.setPickUpDelay(30);
			server.addFreshEntity(entity);
			this.gift = entity.getUUID();
			stage = 2;
			update();
			server.scheduleTick(worldPosition, Sanbo.BLOCK, 40);
		} else {
			stage = 0;
			ritual = 0;
			update();
		}
	}

	private void releaseGift(ServerLevel server) {
		// If the item was already picked up or removed, only the stored id is cleared.
		if (gift != null && server.getEntity(gift) instanceof ItemEntity entity) entity.setNoGravity(false);
		gift = null;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// Each offering is saved under its own key Offer0, Offer1 and so on, and Count tells the
		// loader how many to read back.
		for (int i = 0; i < contents.size(); i++) output.putInt("Offer" + i, contents.get(i));
		output.putInt("Count", contents.size());
		output.putInt("Stage", stage);
		output.putInt("Ritual", ritual);
		output.putLong("BlessingAfter", blessingAfter);
		if (player != null) output.putString("Player", player.toString());
		if (gift != null) output.putString("Gift", gift.toString());
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		contents.clear();
		// Count is clamped to 0..3 and offering ids outside the offerings range are skipped, which
		// keeps the packed value within CONTENTS.
		for (int i = 0; i < Math.clamp(input.getIntOr("Count", 0), 0, 3); i++) {
			int item = input.getIntOr("Offer" + i, 0);
			if (item >= 1 && item <= Sanbo.offerings().length) contents.add(item);
		}
		stage = Math.clamp(input.getIntOr("Stage", 0), 0, 2);
		ritual = Math.clamp(input.getIntOr("Ritual", 0), 0, 3);
		blessingAfter = input.getLongOr("BlessingAfter", 0);
		// A malformed UUID in either key clears both ids.
		try {
			String player = input.getStringOr("Player", "");
			this.player = player.isEmpty() ? null : UUID.fromString(player);
			String gift = input.getStringOr("Gift", "");
			this.gift = gift.isEmpty() ? null : UUID.fromString(gift);
		} catch (IllegalArgumentException e) {
			this.player = null;
			this.gift = null;
		}
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		if (!(level instanceof ServerLevel server)) {
			super.preRemoveSideEffects(pos, state);
			return;
		}
		// When the stand is removed, the floating gift is let fall and each held offering drops at
		// the block centre before the list and stage are reset.
		releaseGift(server);
		for (int item : contents) {
			Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
					new ItemStack(Sanbo.offerings()[item - 1]));
		}
		contents.clear();
		stage = 0;
		super.preRemoveSideEffects(pos, state);
	}
}

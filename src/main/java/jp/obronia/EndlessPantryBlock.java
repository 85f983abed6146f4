/*
 * Defines a block with a block entity whose behaviour depends on an integer kind. Kind 0 hands out
 * raw rice, kind 2 opens a treasure menu on its block entity, and any other value hands out salt.
 * Using the block with or without an item both go through one dispense path. On the server,
 * dispense either prepares the treasure and opens the menu, or gives one item and starts a 20-tick
 * cooldown. When a player breaks the block or an explosion hits it, claim is called on the block
 * entity before the default handling, and for kind 2 the drops come from the block entity.
 */
package jp.obronia;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class EndlessPantryBlock extends BaseEntityBlock {
    /**
     * The codec pairs the block properties with the kind field, so a block rebuilt from the codec
     * keeps its kind.
     */
    public static final MapCodec<EndlessPantryBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            propertiesCodec(), Codec.INT.fieldOf("kind").forGetter(block -> block.kind)).apply(instance, EndlessPantryBlock::new));

    private final int kind;

    public EndlessPantryBlock(BlockBehaviour.Properties properties, int kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    protected MapCodec<EndlessPantryBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EndlessPantryBlockEntity(pos, state);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Claiming happens only on the server and only when the block entity at pos is a pantry;
        // it runs before super, while the block entity is still in place.
        if (level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof EndlessPantryBlockEntity pantry) {
            pantry.claim(serverLevel);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onExplosionHit(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            Explosion explosion,
            BiConsumer<ItemStack, BlockPos> dropConsumer
    ) {
        // Mirrors the player-break path, so an explosion also claims before the default explosion
        // handling runs.
        if (level.getBlockEntity(pos) instanceof EndlessPantryBlockEntity pantry) {
            pantry.claim(level);
        }
        super.onExplosionHit(state, level, pos, explosion, dropConsumer);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Only kind 2 with a pantry block entity in the loot parameters uses treasureDrops; every
        // other case falls back to the normal loot table.
        if (kind == 2
                && builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof EndlessPantryBlockEntity pantry) {
            return pantry.treasureDrops();
        }
        return super.getDrops(state, builder);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Box units are sixteenths of a block: a 12 by 12 footprint inset 2 on each side, 12 high.
        return Block.box(2, 0, 2, 14, 12, 14);
    }

    private InteractionResult dispense(Level level, BlockPos pos, Player player) {
        // On the client nothing happens, but SUCCESS is still returned so the click counts as
        // handled on both sides.
        if (!level.isClientSide()) {
            // Kind 2 returns SUCCESS even when no pantry block entity is found, in which case no
            // menu opens.
            if (kind == 2 && level instanceof ServerLevel serverLevel) {
                if (level.getBlockEntity(pos) instanceof EndlessPantryBlockEntity pantry) {
                    pantry.prepareTreasure();
                    player.openMenu(pantry);
                }
                return InteractionResult.SUCCESS;
            }
            // The cooldown is keyed by this block's item, so pantries sharing that item share one
            // cooldown per player.
            var cooldownStack = new ItemStack(asItem());
            // A click during the cooldown is consumed without giving anything.
            if (player.getCooldowns().isOnCooldown(cooldownStack)) {
                return InteractionResult.SUCCESS;
            }
            var stack = new ItemStack(kind == 0 ? Obronia.RAW_RICE : Obronia.SALT);
            // If the inventory cannot take the stack, it is dropped at the player's position
            // instead.
            if (!player.getInventory().add(stack)) {
                popResource(level, player.blockPosition(), stack);
            }
            // A cooldown of 20 ticks is one second at the normal tick rate.
            player.getCooldowns().addCooldown(cooldownStack, 20);
            player.sendOverlayMessage(Component.translatable(
                    kind == 0 ? "message.obronia.endless_rice" : "message.obronia.endless_salt"
            ));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit
    ) {
        // The empty-hand click goes through dispense.
        return dispense(level, pos, player);
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // The held item is ignored; the click is handled exactly like an empty-hand use.
        return dispense(level, pos, player);
    }
}

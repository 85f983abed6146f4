/*
 * Defines the gate block, which carries a boolean ACTIVE state that starts false. Players reach
 * OrochiArena.travel from it in two ways: by using the block, with or without an item, or by
 * standing inside it while it is active. Using it first requires OrochiMist.frame to accept the
 * surroundings. Outside the arena dimension, an inactive gate also needs the comb in hand and a
 * successful OrochiMist.open.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class OrochiGate extends Block {
   public static final BooleanProperty ACTIVE;

   public OrochiGate(BlockBehaviour.Properties properties) {
      super(properties);
      // New gates are placed inactive, so outside the arena the first entry always goes through
      // the comb check.
      this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
   }

   protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
      // ACTIVE has to be declared here. Otherwise the setValue and getValue calls on it throw,
      // because the state definition would not contain the property.
      builder.add(new Property[]{ACTIVE});
   }

   // 鳥居に触れると、枠が整っていれば神域へ送る。封印中は櫛を持っていれば開けられる
   protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
      if (player instanceof ServerPlayer serverPlayer) {
         // When the frame check fails, the click is still consumed with SUCCESS but nothing
         // happens.
         if (!OrochiMist.frame(serverPlayer.level(), pos)) {
            return InteractionResult.SUCCESS;
         }
         // Inside the arena dimension, the seal and comb check is skipped, so the gate always
         // sends the player on once the frame is valid.
         if (!level.dimension().equals(OrochiArena.DIM) && !state.getValue(ACTIVE)) {
            // open is evaluated only when the stack is the comb. Any other item, or a failed open,
            // shows the overlay message and stops there.
            if (!stack.is(OrochiContent.COMB) || !OrochiMist.open(serverPlayer.level(), pos)) {
               serverPlayer.sendOverlayMessage(Component.literal("\u5c01\u5370\u306e\u9ce5\u5c45\u3002\u6728\u306e\u53f0\u306b\u6adb\u306e\u5f62\u306e\u304f\u307c\u307f\u304c\u3042\u308b\u3002\u6adb\u3092\u624b\u306b\u6301\u3063\u3066\u89e6\u308c\u3066\u307f\u3088\u3046\u3002"));
               return InteractionResult.SUCCESS;
            }
         }
         OrochiArena.travel(serverPlayer, pos);
         return InteractionResult.SUCCESS;
      } else {
         // The client also returns SUCCESS, so it does not fall through to placing the held item
         // against the gate.
         return InteractionResult.SUCCESS;
      }
   }

   protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
      // An empty-handed use goes through the same path with ItemStack.EMPTY. That stack never
      // matches the comb, so outside the arena an inactive gate only shows the message.
      return this.useItemOn(ItemStack.EMPTY, state, level, pos, player, InteractionHand.MAIN_HAND, result);
   }

   protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean intersects) {
      // Only server players standing in an active gate are moved. Other entities, and any entity
      // in an inactive gate, are ignored.
      if (state.getValue(ACTIVE) && entity instanceof ServerPlayer player) {
         OrochiArena.travel(player, pos);
      }

   }

   static {
      ACTIVE = BooleanProperty.create("active");
   }
}

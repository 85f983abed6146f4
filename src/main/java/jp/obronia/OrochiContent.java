/*
 * Registers the Orochi content and wires it into server events: the body and head entity types
 * with their default attributes, the items, and the gate, mist, vessel and flesh blocks with most
 * of their block items. It then adds a block-use hook that sends a player through a nearby gate,
 * clears OrochiArena state when the server stops, registers the approach structure and ticks the
 * arena at the end of each server tick. The public static fields are null until register() runs,
 * so anything reading them must run after it.
 */
package jp.obronia;

import java.util.function.Function;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class OrochiContent {
   public static EntityType<Orochi> BODY;
   public static EntityType<OrochiHead> HEAD;
   public static Item COMB;
   public static Item KUSANAGI;
   public static Item EGG;
   public static Block GATE;
   public static Block MIST;
   public static Block VESSEL;
   public static Block REMAINS;
   public static Block TAIL;
   public static Block BELLY;

   /**
    * Builds the item key first and passes it into the properties through setId before the factory
    * builds the item, so the item and its registry entry share one id.
    */
   private static Item item(String name, Function<Item.Properties, Item> factory) {
      ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Obronia.id(name));
      return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(new Item.Properties().setId(key)));
   }

   public static void register() {
      ResourceKey<EntityType<?>> bodyKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("orochi"));
      // The body hitbox is 44.8 blocks wide and 13.5 tall. It has no loot table, and its position
      // is sent to tracking clients every 2 ticks.
      BODY = Registry.register(BuiltInRegistries.ENTITY_TYPE, bodyKey, EntityType.Builder.of(Orochi::new, MobCategory.MONSTER).fireImmune().sized(44.8F, 13.5F).clientTrackingRange(20).updateInterval(2).noLootTable().build(bodyKey));
      FabricDefaultAttributeRegistry.register(BODY, Orochi.attributes());
      ResourceKey<EntityType<?>> headKey = ResourceKey.create(Registries.ENTITY_TYPE, Obronia.id("orochi_head"));
      HEAD = Registry.register(BuiltInRegistries.ENTITY_TYPE, headKey, EntityType.Builder.of(OrochiHead::new, MobCategory.MONSTER).fireImmune().sized(5.0F, 4.0F).clientTrackingRange(20).updateInterval(2).noLootTable().build(headKey));
      FabricDefaultAttributeRegistry.register(HEAD, OrochiHead.attributes());
      COMB = item("kushinada_comb", (properties) -> new Item(properties.stacksTo(1)));
      KUSANAGI = item("kusanagi", (properties) -> new Item(properties.sword(ToolMaterial.NETHERITE, 5.0F, -2.4F).fireResistant()));
      // spawnEgg(BODY) reads the field as it stands, so this has to follow the BODY registration.
      // Swapping the order would pass null.
      EGG = item("orochi_spawn_egg", (properties) -> new SpawnEggItem(properties.spawnEgg(BODY)));
      ResourceKey<Block> gateKey = ResourceKey.create(Registries.BLOCK, Obronia.id("orochi_gate"));
      // A destroy time of -1 makes the gate unbreakable, and 3.6E6 resistance keeps explosions
      // from removing it. noCollision lets entities stand inside it, which OrochiGate.entityInside
      // relies on, and every state gives off light level 8.
      GATE = Registry.register(BuiltInRegistries.BLOCK, gateKey, new OrochiGate(BlockBehaviour.Properties.of().setId(gateKey).strength(-1.0F, 3.6E6F).noLootTable().noCollision().noOcclusion().lightLevel((state) -> {
         return 8;
      })));
      ResourceKey<Block> mistKey = ResourceKey.create(Registries.BLOCK, Obronia.id("orochi_mist"));
      MIST = Registry.register(BuiltInRegistries.BLOCK, mistKey, new OrochiMist(BlockBehaviour.Properties.of().setId(mistKey).strength(-1.0F, 3.6E6F).noLootTable().noCollision().noOcclusion().lightLevel((state) -> {
         return 8;
      })));
      // Only the gate gets a plain BlockItem here. The mist block is registered without any item.
      item("orochi_gate", (properties) -> new BlockItem(GATE, properties.useBlockDescriptionPrefix()));
      ResourceKey<Block> vesselKey = ResourceKey.create(Registries.BLOCK, Obronia.id("orochi_vessel"));
      VESSEL = Registry.register(BuiltInRegistries.BLOCK, vesselKey, new OrochiVessel(BlockBehaviour.Properties.of().setId(vesselKey).strength(-1.0F, 3.6E6F).noLootTable().noOcclusion()));
      // The vessel uses its own OrochiVesselItem instead of a plain BlockItem, and unlike the gate
      // and mist it keeps normal collision.
      item("orochi_vessel", (properties) -> new OrochiVesselItem(VESSEL, properties.useBlockDescriptionPrefix()));

      ResourceKey<Block> remainsKey;
      remainsKey = ResourceKey.create(Registries.BLOCK, Obronia.id("orochi_remains"));
      // Remains and belly share the OrochiFleshBlock class but are registered as two separate
      // blocks. strength(2.0F) sets both hardness and blast resistance to 2.
      REMAINS = Registry.register(BuiltInRegistries.BLOCK, remainsKey, new OrochiFleshBlock(BlockBehaviour.Properties.of().setId(remainsKey).strength(2.0F).noOcclusion()));
      item("orochi_remains", (properties) -> new BlockItem(REMAINS, properties.useBlockDescriptionPrefix()));

      ResourceKey<Block> tailKey;
      tailKey = ResourceKey.create(Registries.BLOCK, Obronia.id("orochi_tail"));
      TAIL = Registry.register(BuiltInRegistries.BLOCK, tailKey, new OrochiTailBlock(BlockBehaviour.Properties.of().setId(tailKey).strength(2.0F).noOcclusion()));
      item("orochi_tail", (properties) -> new BlockItem(TAIL, properties.useBlockDescriptionPrefix()));

      ResourceKey<Block> bellyKey;
      bellyKey = ResourceKey.create(Registries.BLOCK, Obronia.id("orochi_belly"));
      BELLY = Registry.register(BuiltInRegistries.BLOCK, bellyKey, new OrochiFleshBlock(BlockBehaviour.Properties.of().setId(bellyKey).strength(2.0F).noOcclusion()));
      item("orochi_belly", (properties) -> new BlockItem(BELLY, properties.useBlockDescriptionPrefix()));
      // 黒樫の丸太・板を右クリックしたとき、近くの鳥居が開いていれば（または櫛で開けられれば）神域へ送る
      UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
         // The client-side call returns PASS, so only the server decides about travel.
         if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
         }
         BlockState hitState = level.getBlockState(hit.getBlockPos());
         boolean frame = hitState.is(Blocks.DARK_OAK_LOG) || hitState.is(Blocks.DARK_OAK_PLANKS);
         if (!frame) {
            return InteractionResult.PASS;
         }
         // 周囲の鳥居を探す
         for(int dx = -3; dx <= 3; ++dx) {
            for(int dy = -5; dy <= 0; ++dy) {
               BlockPos pos = hit.getBlockPos().offset(dx, dy, 0);
               BlockState gate = level.getBlockState(pos);
               if (gate.is(GATE)) {
                  // An active gate short-circuits the check. OrochiMist.open is only tried when
                  // the gate is inactive and the hand used holds the comb.
                  boolean open = gate.getValue(OrochiGate.ACTIVE) || (player.getItemInHand(hand).is(COMB) && OrochiMist.open(serverPlayer.level(), pos));
                  if (open) {
                     OrochiArena.travel(serverPlayer, pos);
                     return InteractionResult.SUCCESS;
                  }
                  // The first gate found ends the search even when it stays shut. Returning PASS
                  // then lets normal block use go ahead.
                  return InteractionResult.PASS;
               }
            }
         }
         return InteractionResult.PASS;
      });
      // Runs after every server shutdown, so a later server started in the same JVM, such as a
      // reopened single-player world, starts from whatever OrochiArena.clear resets.
      ServerLifecycleEvents.SERVER_STOPPED.register((server) -> {
         OrochiArena.clear();
      });
      OrochiApproachStructure.register();
      ServerTickEvents.END_SERVER_TICK.register(OrochiArena::tick);
   }
}

/*
 * Stores a jar's state: a content code from 0 to 7, three ingredient flags, a brewing countdown
 * and one preserved item stack. use applies one held-item action per click, then turns water with
 * rice and koji into code 5, or sake with an apple into code 6, and starts a timed brew. tick
 * counts that brew down on the server and spawns sake or vinegar at zero. updateState copies the
 * code into the block's CONTENT property, status renders it as overlay text, and
 * preRemoveSideEffects drops what the jar holds when the block is removed.
 */
package jp.obronia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class JarBlockEntity extends BlockEntity {
    /**
     * Brew length in ticks; status divides by 20, so 1200 ticks show as 60 seconds.
     */
    public static final int BREW_TICKS = 1200;
    private int remainingTicks;
    /**
     * Content code, clamped to 0..7 on load; the code here only assigns the literal values in use
     * and tick.
     */
    private int content;
    private boolean rice, koji, apple;
    /**
     * Holds the single miso-like item stored while content is 3, and EMPTY otherwise.
     */
    private ItemStack preserved = ItemStack.EMPTY;

    public JarBlockEntity(BlockPos position, BlockState state) { super(Obronia.JAR_ENTITY, position, state); }
    public int content() { return content; }
    public int remainingTicks() { return remainingTicks; }
    public boolean hasRice() { return rice; }
    public boolean hasKoji() { return koji; }
    public boolean hasApple() { return apple; }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("RemainingTicks", remainingTicks); output.putInt("Content", content);
        output.putBoolean("Rice", rice); output.putBoolean("Koji", koji); output.putBoolean("Apple", apple);
        // Written only when non-empty; loadAdditional falls back to EMPTY when the key is absent.
        if (!preserved.isEmpty()) output.store("Preserved", ItemStack.CODEC, preserved);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clamps saved values so a bad tag cannot push content outside 0..7 or the timer outside
        // 0..BREW_TICKS; for example, a stored 9 loads as 7.
        content = Math.max(0, Math.min(7, input.getIntOr("Content", 0)));
        remainingTicks = Math.max(0, Math.min(BREW_TICKS, input.getIntOr("RemainingTicks", 0)));
        rice = input.getBooleanOr("Rice", false); koji = input.getBooleanOr("Koji", false); apple = input.getBooleanOr("Apple", false);
        preserved = input.read("Preserved", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    /**
     * Branches are tried in order and only the first match runs. A matching branch consumes one
     * held item, except for creative players, and may hand back a container. Returns false without
     * changing anything for the barrel or an unrecognised combination.
     */
    public boolean use(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.is(Obronia.YASHIORI_BARREL)) {
            player.sendOverlayMessage(Component.translatable("message.obronia.yashiori_only_orochi"));
            return false;
        }
        if (content == 0 && !apple && held.is(Items.WATER_BUCKET)) { content = 1; consume(player, held); give(player, new ItemStack(Items.BUCKET)); }
        else if (content == 0 && !rice && !koji && held.is(Obronia.SAKE)) { content = 2; consume(player, held); }
        else if ((content == 0 || content == 2) && !apple && !rice && !koji && held.is(Items.APPLE)) { apple = true; consume(player, held); }
        else if (content == 0 && !apple && !rice && !koji && held.is(Obronia.VINEGAR)) { content = 7; consume(player, held); }
        else if (content <= 1 && !apple && !rice && held.is(Obronia.COOKED_RICE)) { rice = true; consume(player, held); }
        else if (content <= 1 && !apple && !koji && held.is(Obronia.KOJI)) { koji = true; consume(player, held); }
        else if (content == 0 && !rice && !koji && !apple && !held.isEmpty() && isMiso(held)) { preserved = held.copyWithCount(1); content = 3; consume(player, held); }
        else if (content == 1 && !rice && !koji && !apple && held.is(Items.BUCKET)) { consume(player, held); give(player, new ItemStack(Items.WATER_BUCKET)); content = 0; }
        else if (held.isEmpty() && content == 4) { give(player, new ItemStack(Obronia.YASHIORI_BARREL)); content = 0; }
        else if (held.isEmpty() && (content == 2 || content == 3 || content == 7)) { give(player, content == 2 ? new ItemStack(Obronia.SAKE) : content == 7 ? new ItemStack(Obronia.VINEGAR) : preserved.copy()); content = 0; preserved = ItemStack.EMPTY; }
        else { player.sendOverlayMessage(Component.translatable("message.obronia.jar_usage")); return false; }

        // Completion is checked after every successful branch, so ingredients can be added in any
        // order. For example, rice, then koji, then water leaves content 1 with both flags set,
        // and this line at once starts the 1200-tick brew.
        if (content == 1 && rice && koji) { content = 5; remainingTicks = BREW_TICKS; }
        // Sake plus apple starts vinegar brewing the same way; the apple flag stays set until tick
        // finishes the brew.
        if (content == 2 && apple) { content = 6; remainingTicks = BREW_TICKS; }
        updateState();
        player.sendOverlayMessage(status());
        return true;
    }

    private void updateState() {
        setChanged();
        // Without a level, only the dirty flag is set. Otherwise the block state is rewritten so
        // clients see the new CONTENT value.
        if (level != null) level.setBlock(worldPosition, getBlockState().setValue(JarBlock.CONTENT, content), Block.UPDATE_ALL);
    }

    /**
     * Reads the JarPortions custom-data integer, defaulting to 1 when it is absent, and reduces it
     * to 0 or 1, so any positive count reports one portion.
     */
    public static int barrelPortions(ItemStack stack) {
        if (!stack.is(Obronia.YASHIORI_BARREL)) return 0;
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return data.getIntOr("JarPortions", 1) > 0 ? 1 : 0;
    }

    public static ItemStack barrelWithPortions(int portions) { ItemStack stack = new ItemStack(Obronia.YASHIORI_BARREL); setBarrelPortions(stack, portions); return stack; }
    public static void setBarrelPortions(ItemStack stack, int portions) {
        // Any positive request is stored as 1 and anything else as 0; for example, 5 becomes 1 and
        // -2 becomes 0.
        int safePortions = portions > 0 ? 1 : 0;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putInt("JarPortions", safePortions));
        YashioriBarrel.updateAppearance(stack);
    }

    public Component status() {
        // The apple and ingredient flags are tested before the plain codes, so water with rice
        // shows the brewing label rather than the water label.
        String stage = content == 7 ? "酢" : content == 6 || apple ? "酢仕込み中" : content == 4 ? "八塩折之酒"
                : content == 3 ? "味噌" : content == 2 ? "酒" : content == 5 || rice || koji ? "酒仕込み中" : content == 1 ? "水" : "空";
        // Rounds seconds up: 21 remaining ticks give (21+19)/20 = 2 seconds, and a single tick
        // still shows 1.
        if (content == 5 || content == 6) return Component.literal("甕：" + stage + "・あと" + ((remainingTicks + 19) / 20) + "秒");
        // An apple with no brew running can only be waiting for sake.
        if (apple) return Component.literal("甕：酢仕込み中｜投入済み：リンゴ｜不足：酒");
        if (rice || koji) {
            // Water counts as supplied only when content is 1; each of water, rice and koji goes
            // into exactly one of the two lists.
            List<String> supplied = new ArrayList<>(); List<String> missing = new ArrayList<>();
            (content == 1 ? supplied : missing).add("水");
            (rice ? supplied : missing).add("ご飯");
            (koji ? supplied : missing).add("麹");
            return Component.literal("甕：" + stage + "｜投入済み：" + String.join("・", supplied) + "｜不足：" + String.join("・", missing));
        }
        return Component.literal("甕：" + stage + "｜Shift＋右クリックで操作画面");
    }

    public static void tick(Level level, BlockPos position, BlockState state, JarBlockEntity entity) {
        // Only brewing jars, codes 5 and 6, advance, and only on the server.
        if (!(level instanceof ServerLevel) || (entity.content != 5 && entity.content != 6)) return;
        // A brew loaded with 0 ticks left skips the decrement and finishes on this same call
        // instead of stalling.
        if (entity.remainingTicks > 0) { entity.remainingTicks--; entity.setChanged(); }
        if (entity.remainingTicks == 0) {
            // The result is read before content is reset: code 6 yields vinegar and code 5 yields
            // sake.
            Item result = entity.content == 6 ? Obronia.VINEGAR : Obronia.SAKE;
            entity.content = 0; entity.rice = false; entity.koji = false; entity.apple = false; entity.updateState();
            // Spawns the product one block above the jar's centre, with a small upward push and
            // the standard pickup delay.
            ItemEntity output = new ItemEntity(level, position.getX() + 0.5, position.getY() + 1, position.getZ() + 0.5, new ItemStack(result));
            output.setDeltaMovement(0, 0.22, 0); output.setDefaultPickUpDelay(); level.addFreshEntity(output);
        }
    }

    private static boolean isMiso(ItemStack stack) {
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Matches miso by the item's registry path (exact name, suffix or prefix) or by the
        // c:foods/miso tag, so items from other namespaces can qualify.
        return path.equals("miso") || path.endsWith("_miso") || path.startsWith("miso_")
                || stack.is(TagKey.create(Registries.ITEM, Identifier.parse("c:foods/miso")));
    }
    private static void consume(Player player, ItemStack stack) { if (!player.getAbilities().instabuild) stack.shrink(1); }
    private static void give(Player player, ItemStack stack) {
        // Drops the stack at the player's feet when the inventory has no room.
        if (!player.getInventory().add(stack))
            Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
    }

    /**
     * Each check is independent, so a sake-with-apple brew (code 6) drops both the sake and the
     * apple.
     */
    @Override public void preRemoveSideEffects(BlockPos position, BlockState state) {
        if (level instanceof ServerLevel server) {
            // An unfinished code 6 brew returns sake, not vinegar. A code 5 brew returns only its
            // rice and koji through the flag checks below, with no water item.
            if (content == 2 || content == 6)
                Containers.dropItemStack(server, position.getX(), position.getY(), position.getZ(), new ItemStack(Obronia.SAKE));
            if (content == 7)
                Containers.dropItemStack(server, position.getX(), position.getY(), position.getZ(), new ItemStack(Obronia.VINEGAR));
            if (apple)
                Containers.dropItemStack(server, position.getX(), position.getY(), position.getZ(), new ItemStack(Items.APPLE));
            if (content == 4)
                Containers.dropItemStack(server, position.getX(), position.getY(), position.getZ(), barrelWithPortions(1));
            if (content == 3 && !preserved.isEmpty())
                Containers.dropItemStack(server, position.getX(), position.getY(), position.getZ(), preserved.copy());
            if (rice)
                Containers.dropItemStack(server, position.getX(), position.getY(), position.getZ(), new ItemStack(Obronia.COOKED_RICE));
            if (koji)
                Containers.dropItemStack(server, position.getX(), position.getY(), position.getZ(), new ItemStack(Obronia.KOJI));
        }
        super.preRemoveSideEffects(position, state);
    }
}

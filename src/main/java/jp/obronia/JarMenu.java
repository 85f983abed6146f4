/*
 * Runs a dispenser-style screen over a jar block entity, where the nine grid slots hold
 * display-only label items built from the jar's state rather than real storage. A grid click with
 * a matching carried item briefly puts that item in the player's main hand and calls the jar's use
 * method as if the block were used. Whatever use leaves in the hand becomes the cursor stack, and
 * the original hand item is then put back. refresh rebuilds the labels on construction, after each
 * grid click and on every broadcastChanges, so the screen follows jar changes.
 */
package jp.obronia;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class JarMenu extends DispenserMenu {
    private final JarBlockEntity jar;
    public JarMenu(int id, Inventory inv, JarBlockEntity jar) {
        // The backing container is a fresh SimpleContainer, not the jar, so label stacks written
        // into it never reach the jar's own contents.
        super(id, inv, new SimpleContainer(9));
        this.jar = jar;
        // refresh reads the jar, so it can only run once the field is assigned.
        refresh();
    }
    // The 3x3 grid only shows status labels; players cannot place or take items there.
    protected void add3x3GridSlots(Container c, int x, int y) {
        for (int row = 0; row < 3; ++row) for (int col = 0; col < 3; ++col) addSlot(new Slot(c, col + row * 3, x + col * 18, y + row * 18) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
        });
    }
    private ItemStack label(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }
    private void refresh() {
        // Every grid slot first gets a blank-named glass pane, so slots 5 to 8 stay as filler
        // while 0 to 4 are overwritten below.
        for (int i = 0; i < 9; ++i) slots.get(i).set(label(Items.GLASS_PANE, " "));
        // Content codes 1 and 5 both count as water already added, so the slot shows a water
        // bucket for either.
        slots.get(0).set(label(jar.content() == 1 || jar.content() == 5 ? Items.WATER_BUCKET : Items.BUCKET, jar.content() == 1 || jar.content() == 5 ? "水：投入済み" : "水入りバケツを持ってクリック"));
        slots.get(1).set(label(jar.hasRice() ? Obronia.COOKED_RICE : Items.PAPER, jar.hasRice() ? "ご飯：投入済み" : "ご飯を持ってクリック"));
        slots.get(2).set(label(jar.hasKoji() ? Obronia.KOJI : Items.PAPER, jar.hasKoji() ? "麹：投入済み" : "麹を持ってクリック"));
        slots.get(3).set(label(jar.hasApple() ? Items.APPLE : Items.PAPER, jar.hasApple() ? "リンゴ：投入済み（酢づくり）" : "酢：酒とリンゴを投入"));
        // (remainingTicks + 19) / 20 rounds ticks up to whole seconds: 21 ticks shows 2, 20 shows
        // 1, and 0 shows 0.
        slots.get(4).set(label(jar.content() == 2 ? Obronia.SAKE : jar.content() == 7 ? Obronia.VINEGAR : Items.GLASS_BOTTLE, jar.content() == 7 ? "酢：空のカーソルでクリックして回収" : jar.content() == 6 ? "酢仕込み中：あと" + ((jar.remainingTicks() + 19) / 20) + "秒" : jar.content() == 2 ? "酒：空のカーソルでクリックして回収" : jar.content() == 4 ? "八塩折の酒：空のカーソルでクリックして回収" : jar.content() == 5 ? "酒仕込み中：あと" + ((jar.remainingTicks() + 19) / 20) + "秒" :
            jar.content() == 3 ? "味噌：空のカーソルでクリックして回収" : "酒・酢・味噌の保存／完成品の回収"));
    }
    @Override public void clicked(int slot, int button, ContainerInput action, Player player) {
        // Clicks outside the grid use the normal handling, except that drag-spreading and
        // double-click gathering are dropped entirely.
        if (slot < 0 || slot >= 9) { if (action == ContainerInput.QUICK_CRAFT || action == ContainerInput.PICKUP_ALL) return; super.clicked(slot, button, action, player); return; }
        // Only a plain pickup click counts. Slot 4 accepts any cursor, including an empty one,
        // which is how finished contents are collected.
        if (action != ContainerInput.PICKUP) return; ItemStack carried = getCarried(); boolean ok = slot == 0 && (carried.is(Items.WATER_BUCKET) || carried.is(Items.BUCKET)) || slot == 1 && carried.is(Obronia.COOKED_RICE) || slot == 2 && carried.is(Obronia.KOJI) || slot == 3 && carried.is(Items.APPLE) || slot == 4;
        // The finally block restores the original hand item even if use throws. The cursor is only
        // replaced when use returns normally.
        if (!ok) return; ItemStack old = player.getMainHandItem(); player.setItemInHand(InteractionHand.MAIN_HAND, carried); try { jar.use(player, InteractionHand.MAIN_HAND); setCarried(player.getMainHandItem()); } finally { player.setItemInHand(InteractionHand.MAIN_HAND, old); } refresh(); broadcastChanges();
    }
    /**
     * Shift-clicking moves nothing, for the label slots and the player inventory alike.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    /**
     * Stays open only while this exact block entity is still at its position and the player is
     * within 8 blocks (64 is 8 squared) of the block centre.
     */
    @Override public boolean stillValid(Player player) { return jar.getLevel() != null && jar.getLevel().getBlockEntity(jar.getBlockPos()) == jar && player.distanceToSqr(Vec3.atCenterOf(jar.getBlockPos())) < 64.0; }
    /**
     * Labels are rebuilt before the parent syncs slots, so any jar change reaches the client in
     * the same pass.
     */
    @Override public void broadcastChanges() { refresh(); super.broadcastChanges(); }
}

// Stand-in for Minecraft's SimpleMenuProvider: a title plus a menu constructor.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    private final Constructor menu;
    /**
     * The title is stored but, unlike the game's getDisplayName, never returned.
     */
    private final Component title;

    public SimpleMenuProvider(Constructor menu, Component title) {
        this.menu = menu;
        this.title = title;
    }

    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return menu.createMenu(id, inventory, player);
    }

    @FunctionalInterface
    public interface Constructor {
        AbstractContainerMenu createMenu(int id, Inventory inventory, Player player);
    }
}

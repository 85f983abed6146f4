// Stand-in for Minecraft's TooltipDisplay: which tooltip parts are shown (only passed along here).
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
}

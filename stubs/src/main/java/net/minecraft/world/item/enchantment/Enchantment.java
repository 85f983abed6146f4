// Stand-in for Minecraft's Enchantment: the value type of the enchantment registry (a marker here).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}

// Stand-in for Minecraft's EquipmentAsset: the registry type of worn-armor textures (a marker here).
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}

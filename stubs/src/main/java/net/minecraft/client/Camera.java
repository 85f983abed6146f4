// Stand-in for Minecraft's Camera: passed to sky extraction; no camera state is read.
package net.minecraft.client;

public class Camera {
}

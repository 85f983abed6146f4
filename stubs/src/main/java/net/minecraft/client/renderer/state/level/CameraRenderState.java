// Stand-in for Minecraft's CameraRenderState: the camera values handed to submit calls (none are read).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}

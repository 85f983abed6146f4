// Stand-in for Minecraft's EntityRenderState: per-frame values copied from an entity.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public int lightCoords;
}

/*
 * Holds per-frame values copied from an Orochi entity so the model can pose without reading the
 * entity; the renderer shown fills only bodyPhase and windup.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Per-frame inputs for the Orochi model.
 */
public final class OrochiRenderState extends LivingEntityRenderState {
    public float anchorX;
    public float anchorY;
    public float anchorZ;
    public int headIndex;
    public int headRole;
    public int recovery;
    public int drink;
    public int windup;
    public boolean bodyPhase;
}

/*
 * Per-frame data the hyakume renderer copies from its entity for drawing.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class HyakumeRenderState extends LivingEntityRenderState {
    public boolean eyesOpen;
    public float attackProgress;
}

/*
 * Per-frame data the kamaitachi renderer copies for the model's pose.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class KamaitachiRenderState extends LivingEntityRenderState {
    /**
     * Selects the fixed pose in KamaitachiModel.setupAnim; only 1, 2 and 3 have poses.
     */
    public int phase;
    public float attackProgress;
}

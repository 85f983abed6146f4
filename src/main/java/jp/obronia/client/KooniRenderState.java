/*
 * Per-frame Kooni values: texture color index and swing progress.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class KooniRenderState extends LivingEntityRenderState {
    public int color;
    public float attackProgress;
}

/*
 * Per-frame Kappa values: dish flag, bow ticks and swing progress, filled by KappaRenderer.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class KappaRenderState extends LivingEntityRenderState {
    public boolean dishDry;
    public float bowTicks;
    public float attackProgress;
}

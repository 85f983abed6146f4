/*
 * Carries the tengu's flight flag and arm-swing progress from renderer to model.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class TenguRenderState extends LivingEntityRenderState {
    public boolean flying;
    public float attackProgress;
}

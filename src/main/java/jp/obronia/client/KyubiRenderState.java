/*
 * Carries the form flag and windup count from the entity to the model.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class KyubiRenderState extends LivingEntityRenderState {
    public boolean fox;
    public int windup;
}

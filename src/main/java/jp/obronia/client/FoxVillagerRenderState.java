/*
 * Per-frame data the fox villager renderer copies from its entity for the model.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class FoxVillagerRenderState extends LivingEntityRenderState {
    public int appearance;
    public int role;
}

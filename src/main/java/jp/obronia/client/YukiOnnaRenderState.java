/*
 * Holds the entity's windup value for use during rendering.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class YukiOnnaRenderState extends LivingEntityRenderState {
	public int windup;
}

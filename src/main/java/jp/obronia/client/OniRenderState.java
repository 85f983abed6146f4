/*
 * Per-frame values copied from an oni that OniModel and OniRenderer read when drawing it.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class OniRenderState extends LivingEntityRenderState {
	public boolean shuten;
	public boolean seated;
	public boolean drunk;
	public int windup;
	public float attackProgress;
	public int color;
}

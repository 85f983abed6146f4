/*
 * Holds per-frame tanuki data: a disguise index, a revealed flag and the remaining reaction time.
 */
package jp.obronia.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * 狸の描画に使う化け姿と反応の状態。
 */
public final class TanukiRenderState extends LivingEntityRenderState {
	public int disguise;
	public boolean revealed;
	public float reaction;
}

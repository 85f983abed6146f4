/*
 * Draws one orochi head using an OrochiModel baked from OrochiModel.HEAD with the second argument
 * true, a shadow radius of 2.0, and an extra eyes layer. extractRenderState copies the head's
 * index, role, recovery, anchor coordinates, drinking flag and windup into an OrochiRenderState
 * for the model to read. submit runs the normal mob rendering path but hands it a collector
 * wrapped by OrochiSurface.wrap. The block light used for the head is held at a minimum of 12.
 */
package jp.obronia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import jp.obronia.Obronia;
import jp.obronia.OrochiHead;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public final class OrochiHeadRenderer extends MobRenderer<OrochiHead, OrochiRenderState, OrochiModel> {
	public OrochiHeadRenderer(final EntityRendererProvider.Context context_) {
		super(context_, new OrochiModel(context_.bakeLayer(OrochiModel.HEAD), true), 2.0F);
		// EyesLayer draws orochi_eyes.png over the model with the eyes render type, which vanilla
		// uses for glowing eyes that ignore world light.
		this.addLayer(new EyesLayer<OrochiRenderState, OrochiModel>(this) {
			@Override
			public RenderType renderType() {
				return RenderTypes.eyes(Obronia.id("textures/entity/orochi_eyes.png"));
			}
		});
	}

	@Override
	public void submit(OrochiRenderState state_, PoseStack pose_, SubmitNodeCollector collector_, CameraRenderState camera_) {
		super.submit(state_, pose_, OrochiSurface.wrap(collector_), camera_);
	}

	@Override
	public OrochiRenderState createRenderState() {
		return new OrochiRenderState();
	}

	@Override
	public void extractRenderState(OrochiHead entity_, OrochiRenderState state_, float delta_) {
		super.extractRenderState(entity_, state_, delta_);
		state_.headIndex = entity_.index();
		state_.headRole = entity_.role();
		state_.recovery = entity_.recovery();
		state_.anchorX = entity_.anchorX();
		state_.anchorY = entity_.anchorY();
		state_.anchorZ = entity_.anchorZ();
		state_.drink = entity_.drinking();
		state_.windup = entity_.windup();
	}

	@Override
	protected AABB getBoundingBoxForCulling(OrochiHead entity_, float delta_) {
		// The culling box is stretched by the anchor values along each axis, then padded by 5
		// blocks on every side. The head therefore keeps being drawn while any of that larger
		// region is in view.
		return super.getBoundingBoxForCulling(entity_, delta_).expandTowards(entity_.anchorX(), entity_.anchorY(), entity_.anchorZ()).inflate(5.0D);
	}

	@Override
	public Identifier getTextureLocation(OrochiRenderState state_) {
		return Obronia.id("textures/entity/orochi.png");
	}

	@Override
	protected int getBlockLightLevel(OrochiHead entity_, BlockPos pos_) {
		// Block light never drops below 12, so the head stays lit in the dark, while brighter
		// light from the world still takes precedence.
		return Math.max(12, super.getBlockLightLevel(entity_, pos_));
	}
}

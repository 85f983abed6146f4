// Stand-in for Minecraft's OrderedSubmitNodeCollector: where models and custom geometry are submitted for drawing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

public interface OrderedSubmitNodeCollector {
    <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, RenderType renderType, int light,
            int overlay, int color, UvMapping uv);

    void submitCustomGeometry(PoseStack pose, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);
}

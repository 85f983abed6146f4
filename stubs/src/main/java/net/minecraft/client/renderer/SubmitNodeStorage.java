// Stand-in for Minecraft's SubmitNodeStorage: a collector that records what is submitted, in order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<Node> nodes = new ArrayList<>();

    public record Node(int order, RenderType renderType, Matrix4f pose, EntityModel<?> model, Object state,
            int light, int overlay, int color, UvMapping uv, List<float[]> vertices) {
    }

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return new Ordered(order);
    }

    @Override
    public <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, RenderType renderType,
            int light, int overlay, int color, UvMapping uv) {
        new Ordered(0).submitModel(model, state, pose, renderType, light, overlay, color, uv);
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        new Ordered(0).submitCustomGeometry(pose, renderType, renderer);
    }

    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        Ordered(int order) {
            this.order = order;
        }

        @Override
        public <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, RenderType renderType,
                int light, int overlay, int color, UvMapping uv) {
            nodes.add(new Node(order, renderType, new Matrix4f(pose.last().pose()), model, state, light, overlay,
                color, uv, List.of()));
        }

        @Override
        public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
            List<float[]> vertices = new ArrayList<>();
            // The renderer runs at once here, and only the position, UV, color, light and overlay
            // of each vertex are kept; normals are dropped.
            renderer.render(pose.last(), (x, y, z, color, u, v, overlay, light, nx, ny, nz) ->
                vertices.add(new float[] {x, y, z, u, v, color, light, overlay}));
            nodes.add(new Node(order, renderType, new Matrix4f(pose.last().pose()), null, null, 0, 0, 0, null,
                vertices));
        }
    }
}

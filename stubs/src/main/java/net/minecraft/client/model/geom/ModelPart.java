// Stand-in for Minecraft's ModelPart: a posed node with box cubes (replaceable polygons) and named children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1;
    public float yScale = 1;
    public float zScale = 1;
    /**
     * Nothing in this stub reads visible or skipDraw, while Minecraft's render skips an invisible
     * part with all its children and leaves out only the part's own cubes when skipDraw is set.
     */
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public List<ModelPart> getAllParts() {
        List<ModelPart> parts = new ArrayList<>();
        parts.add(this);
        for (ModelPart child : children.values()) {
            parts.addAll(child.getAllParts());
        }
        return parts;
    }

    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            stack.mulPose(Axis.ZP.rotation(zRot).mul(Axis.YP.rotation(yRot)).mul(Axis.XP.rotation(xRot)));
        }
        if (xScale != 1 || yScale != 1 || zScale != 1) {
            stack.scale(xScale, yScale, zScale);
        }
    }

    public void visit(PoseStack stack, Visitor visitor) {
        visit(stack, visitor, "");
    }

    private void visit(PoseStack stack, Visitor visitor, String path) {
        stack.pushPose();
        translateAndRotate(stack);
        for (int index = 0; index < cubes.size(); index++) {
            visitor.visit(stack.last(), path, index, cubes.get(index));
        }
        for (Map.Entry<String, ModelPart> child : children.entrySet()) {
            child.getValue().visit(stack, visitor, path.isEmpty() ? child.getKey() : path + "/" + child.getKey());
        }
        stack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public record Vertex(float x, float y, float z, float u, float v) {
        public float worldX() {
            return x / 16f;
        }

        public float worldY() {
            return y / 16f;
        }

        public float worldZ() {
            return z / 16f;
        }
    }

    public record Polygon(Vertex[] vertices, Vector3f normal) {
    }

    public static final class Cube {
        public final Polygon[] polygons;

        /**
         * Unlike Minecraft's Cube, this one takes no growth amounts, mirror flag or set of visible
         * faces, so its box is never inflated or mirrored and always gets all six faces.
         */
        public Cube(int u, int v, float x, float y, float z, float width, float height, float depth,
                float textureWidth, float textureHeight) {
            float x1 = x + width;
            float y1 = y + height;
            float z1 = z + depth;
            float[] us = {u, u + depth, u + depth + width, u + depth + 2 * width, u + 2 * depth + 2 * width};
            float[] vs = {v, v + depth, v + depth + height};
            float tw = textureWidth;
            float th = textureHeight;
            polygons = new Polygon[] {
                face(new float[][] {{x1, y, z}, {x, y, z}, {x, y, z1}, {x1, y, z1}},
                    us[1], vs[0], us[2], vs[1], tw, th, 0, -1, 0),
                face(new float[][] {{x1, y1, z1}, {x, y1, z1}, {x, y1, z}, {x1, y1, z}},
                    us[2], vs[0], us[3], vs[1], tw, th, 0, 1, 0),
                face(new float[][] {{x, y, z}, {x, y, z1}, {x, y1, z1}, {x, y1, z}},
                    us[0], vs[1], us[1], vs[2], tw, th, -1, 0, 0),
                face(new float[][] {{x1, y, z}, {x, y, z}, {x, y1, z}, {x1, y1, z}},
                    us[1], vs[1], us[2], vs[2], tw, th, 0, 0, -1),
                face(new float[][] {{x1, y, z1}, {x1, y, z}, {x1, y1, z}, {x1, y1, z1}},
                    us[2], vs[1], us[2] + depth, vs[2], tw, th, 1, 0, 0),
                face(new float[][] {{x, y, z1}, {x1, y, z1}, {x1, y1, z1}, {x, y1, z1}},
                    us[2] + depth, vs[1], us[4], vs[2], tw, th, 0, 0, 1),
            };
        }

        private static Polygon face(float[][] corners, float u0, float v0, float u1, float v1, float tw, float th,
                float nx, float ny, float nz) {
            float[][] uv = {{u1, v0}, {u0, v0}, {u0, v1}, {u1, v1}};
            Vertex[] vertices = new Vertex[4];
            for (int i = 0; i < 4; i++) {
                vertices[i] = new Vertex(corners[i][0], corners[i][1], corners[i][2], uv[i][0] / tw, uv[i][1] / th);
            }
            return new Polygon(vertices, new Vector3f(nx, ny, nz));
        }
    }
}

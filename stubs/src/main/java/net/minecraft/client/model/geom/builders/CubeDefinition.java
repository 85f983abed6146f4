// Stand-in for Minecraft's CubeDefinition: one box as declared, baked into a ModelPart.Cube.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

record CubeDefinition(int u, int v, float x, float y, float z, float width, float height, float depth) {
    ModelPart.Cube bake(int textureWidth, int textureHeight) {
        return new ModelPart.Cube(u, v, x, y, z, width, height, depth, textureWidth, textureHeight);
    }
}

// Stand-in for Minecraft's UvMapping: maps a model's unit UVs into a sub-rectangle of a texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;

public record UvMapping(float u0, float v0, float u1, float v1) {
    public VertexConsumer wrap(VertexConsumer out) {
        return (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> out.addVertex(x, y, z, color,
            u0 + u * (u1 - u0), v0 + v * (v1 - v0), overlay, light, nx, ny, nz);
    }
}

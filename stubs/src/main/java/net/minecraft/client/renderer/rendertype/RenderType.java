// Stand-in for Minecraft's RenderType: a named way of drawing with a texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}

// Stand-in for the renderer's RenderPass: a handle passed through sky drawing; nothing is drawn.
package com.mojang.blaze3d.systems;

public interface RenderPass {
}

// Stand-in for the renderer's RenderPass: a handle passed through sky drawing; nothing is drawn.
package com.mojang.renderpearl.api.commands;

public interface RenderPass {
}

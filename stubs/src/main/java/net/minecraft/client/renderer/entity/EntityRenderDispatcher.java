// Stand-in for Minecraft's EntityRenderDispatcher: builds the registered renderers and renders one entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public EntityRenderDispatcher() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        EntityRendererRegistry.renderers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T, ?> getRenderer(T entity) {
        return (EntityRenderer<T, ?>) renderers.get(entity.getType());
    }

    public <T extends Entity> EntityRenderState submit(T entity, float partialTicks, PoseStack pose,
            SubmitNodeCollector nodes, CameraRenderState camera) {
        return submit(getRenderer(entity), entity, partialTicks, pose, nodes, camera);
    }

    private <T extends Entity, S extends EntityRenderState> S submit(EntityRenderer<T, S> renderer, T entity,
            float partialTicks, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        if (renderer == null) {
            throw new IllegalStateException("No renderer registered for " + entity.getType());
        }
        S state = renderer.createRenderState(entity, partialTicks);
        pose.pushPose();
        // The pose moves to the entity's absolute world position; Minecraft places entities
        // relative to the camera by subtracting its position first.
        pose.translate((float) state.x, (float) state.y, (float) state.z);
        renderer.submit(state, pose, nodes, camera);
        pose.popPose();
        return state;
    }
}

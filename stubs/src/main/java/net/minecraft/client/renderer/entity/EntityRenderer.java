// Stand-in for Minecraft's EntityRenderer: extracts a render state from an entity and submits it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.x = entity.xo + (entity.getX() - entity.xo) * partialTicks;
        state.y = entity.yo + (entity.getY() - entity.yo) * partialTicks;
        state.z = entity.zo + (entity.getZ() - entity.zo) * partialTicks;
        state.ageInTicks = entity.tickCount + partialTicks;
        // Sky light is always 15 here, whereas Minecraft packs the entity's actual sky light level
        // next to the block light level.
        state.lightCoords = getBlockLightLevel(entity, entity.blockPosition()) << 4 | 15 << 20;
    }

    protected AABB getBoundingBoxForCulling(T entity, float partialTicks) {
        return entity.getBoundingBox();
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
    }
}

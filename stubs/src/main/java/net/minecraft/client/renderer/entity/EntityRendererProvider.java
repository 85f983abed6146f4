// Stand-in for Minecraft's EntityRendererProvider: builds a renderer from a context that bakes model layers.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        public ModelPart bakeLayer(ModelLayerLocation location) {
            // Bakes afresh from the Fabric layer registry each call, not from a baked model set.
            ModelLayerRegistry.TexturedLayerDefinitionProvider provider = ModelLayerRegistry.layers().get(location);
            if (provider == null) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            return provider.createModelData().bakeRoot();
        }
    }
}

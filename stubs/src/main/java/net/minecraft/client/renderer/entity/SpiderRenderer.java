// Stand-in for Minecraft's SpiderRenderer: draws a spider with the spider model baked from a given layer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.monster.spider.SpiderModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.spider.Spider;

public class SpiderRenderer<T extends Spider> extends MobRenderer<T, LivingEntityRenderState, SpiderModel> {
    public SpiderRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        // No eyes layer is added, unlike Minecraft's SpiderRenderer, which adds one for the
        // glowing eyes.
        super(context, new SpiderModel(context.bakeLayer(layer)), 0.8f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return Identifier.parse("minecraft:textures/entity/spider/spider.png");
    }
}

/*
 * Renders the tsuchigumo with the standard spider renderer and model, enlarged fourfold through
 * its own layer, with a fixed colour tint and a wider shadow.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.Tsuchigumo;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.model.monster.spider.SpiderModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class TsuchigumoRenderer extends SpiderRenderer<Tsuchigumo> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("tsuchigumo"), "main");

    public static LayerDefinition layer() {
        // Takes the standard spider body layer and scales every part by 4.
        return SpiderModel.createSpiderBodyLayer().apply(MeshTransformer.scaling(4.0f));
    }

    @Override
    protected int getModelTint(LivingEntityRenderState state) {
        // The same packed ARGB tint is returned for every state, so it never varies with the
        // entity's condition.
        return 0xFFFFBA86;
    }

    public TsuchigumoRenderer(EntityRendererProvider.Context context) {
        // The superclass bakes the model from LAYER, so the geometry from layer() has to be
        // registered under that location before this runs.
        super(context, LAYER);
        // Set after super() so it replaces the shadow radius the spider renderer sets, widening
        // the shadow to 3.0.
        shadowRadius = 3.0f;
    }
}

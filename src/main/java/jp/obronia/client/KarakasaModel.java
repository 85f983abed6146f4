/*
 * Builds and animates a one-legged umbrella figure. layer() defines a canopy of eight tapered
 * panels with a face and tongue, plus a leg ending in a geta, and the constructor looks up the
 * three parts that setupAnim moves. It reads only base living-entity fields, so any renderer that
 * passes a LivingEntityRenderState can drive it.
 */
package jp.obronia.client;

import jp.obronia.Obronia;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class KarakasaModel extends EntityModel<LivingEntityRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("karakasa"), "main");
    private final ModelPart canopy;
    private final ModelPart leg;
    private final ModelPart tongue;

    /**
     * These names must match those given in layer(). The tongue is fetched from canopy because it
     * is defined as canopy's child.
     */
    public KarakasaModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        canopy = body.getChild("canopy");
        leg = body.getChild("leg");
        tongue = canopy.getChild("tongue");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Everything hangs off body at y 24. The canopy sits 27 above it at y -3, the leg 14 above
        // it at y 10, and the geta 12 below the leg at y 22.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0f, 24f, 0f));
        PartDefinition canopy = body.addOrReplaceChild("canopy",
                CubeListBuilder.create().texOffs(128, 0).addBox(-0.7f, -1f, -0.7f, 1.4f, 19f, 1.4f),
                PartPose.offset(0f, -27f, 0f));
        for (int i = 0; i < 8; i++) {
            CubeListBuilder panel = CubeListBuilder.create().texOffs(0, 0);
            for (int y = 0; y < 14; y++) {
                // Width grows by 2·tan(π/8) per unit of distance from the shaft, which is the
                // chord of a 45° wedge, so eight panels rotated π/4 apart close into a circle: y 0
                // gives about 0.91 and y 13 about 11.68.
                float width = (float) (2.0 * (y + 1.1) * Math.tan(Math.PI / 8.0));
                panel.addBox(-width / 2f, 0f, y, width, 0.4f, 1.1f);
            }
            // Each panel is tilted -0.48 rad about X to slope the canopy, and its rib is a child
            // so it takes the same rotation.
            canopy.addOrReplaceChild("panel" + i, panel, PartPose.rotation(-0.48f, (float) ((Math.PI * i) / 4.0), 0f))
                    .addOrReplaceChild("rib", CubeListBuilder.create().texOffs(0, 128).addBox(-0.25f, -0.25f, 0f, 0.5f, 0.5f, 14.3f), PartPose.ZERO);
        }
        canopy.addOrReplaceChild("cap", CubeListBuilder.create().texOffs(128, 0).addBox(-1.2f, -2f, -1.2f, 2.4f, 2f, 2.4f), PartPose.ZERO);
        canopy.addOrReplaceChild("eye", CubeListBuilder.create().texOffs(128, 128).addBox(-2.7f, 3f, -10.7f, 5.4f, 4.4f, 0.7f), PartPose.ZERO);
        canopy.addOrReplaceChild("pupil", CubeListBuilder.create().texOffs(192, 128).addBox(-0.9f, 3.6f, -11f, 1.8f, 3.2f, 0.4f), PartPose.ZERO);
        canopy.addOrReplaceChild("mouth", CubeListBuilder.create().texOffs(192, 128).addBox(-1.9f, 8f, -12f, 3.8f, 1.3f, 0.5f), PartPose.ZERO);
        canopy.addOrReplaceChild("tongue",
                CubeListBuilder.create().texOffs(128, 192).addBox(-1.2f, 0f, -0.2f, 2.4f, 5f, 0.5f),
                PartPose.offset(0f, 9f, -12.4f));
        PartDefinition leg = body.addOrReplaceChild("leg",
                CubeListBuilder.create().texOffs(192, 192).addBox(-1.5f, 0f, -1.5f, 3f, 12f, 3f),
                PartPose.offset(0f, -14f, 0f));
        leg.addOrReplaceChild("geta",
                CubeListBuilder.create().texOffs(128, 0).addBox(-2f, 0f, -5f, 4f, 1.5f, 7f)
                        .addBox(-1.8f, 1.5f, -4f, 3.6f, 0.5f, 1f)
                        .addBox(-1.8f, 1.5f, 0f, 3.6f, 0.5f, 1f),
                PartPose.offset(0f, 12f, 0f));
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        // Eye, pupil, mouth and tongue are children of canopy, so this slow ±0.035 rad sway moves
        // the whole face with it.
        canopy.zRot = (float) Math.sin(state.ageInTicks * 0.12) * 0.035f;
        // Walk speed is capped at 0.7, so the leg swing never goes past 0.7 × 0.45 = 0.315 rad
        // either way.
        leg.xRot = (float) Math.sin(state.walkAnimationPos * 0.8) * Math.min(state.walkAnimationSpeed, 0.7f) * 0.45f;
        // Oscillates between 0.08 and 0.24 rad, so the tongue never returns to its rest angle of
        // 0.
        tongue.xRot = 0.16f + (float) Math.sin(state.ageInTicks * 0.2) * 0.08f;
    }
}

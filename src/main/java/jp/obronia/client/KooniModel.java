/*
 * Builds and animates a small horned figure on a 128×96 texture. layer() defines a head, a body
 * and four limbs, the constructor keeps the five parts that setupAnim moves, and setupAnim poses
 * them from KooniRenderState's look angles, walk cycle, age and attack progress. Cheeks, hair and
 * horns are children of the head, and belly and pants are children of the body, so each follows
 * its parent.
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

public final class KooniModel extends EntityModel<KooniRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("kooni"), "main");
    private final ModelPart head;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    /**
     * These names must match the part names used in layer(). The body is not kept because
     * setupAnim never moves it.
     */
    public KooniModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        leftArm = root.getChild("left_arm");
        rightArm = root.getChild("right_arm");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Head and body share a pivot at y 15, with the head boxes extending upward from it and
        // the body boxes downward, so turning the head pivots it at the neck.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4f, -6f, -4f, 8f, 6f, 8f),
                PartPose.offset(0f, 15f, 0f));
        head.addOrReplaceChild("cheeks",
                CubeListBuilder.create().texOffs(0, 32).addBox(-4.6f, -5f, -3.3f, 0.6f, 4f, 6.6f)
                        .addBox(4f, -5f, -3.3f, 0.6f, 4f, 6.6f),
                PartPose.ZERO);
        head.addOrReplaceChild("hair",
                CubeListBuilder.create().texOffs(96, 0).addBox(-3f, -6.4f, -2.5f, 6f, 0.5f, 5f)
                        .addBox(-1f, -7.1f, -2f, 2f, 1f, 2f)
                        .addBox(-3f, -6.9f, 0f, 2f, 1f, 2f)
                        .addBox(1f, -6.9f, 0f, 2f, 1f, 2f),
                PartPose.ZERO);
        head.addOrReplaceChild("horns",
                CubeListBuilder.create().texOffs(64, 0).addBox(-3f, -7.6f, -1.8f, 1.5f, 1.6f, 1.5f)
                        .addBox(-2.6f, -8.2f, -1.4f, 0.7f, 0.6f, 0.7f)
                        .addBox(1.5f, -7.6f, -1.8f, 1.5f, 1.6f, 1.5f)
                        .addBox(1.9f, -8.2f, -1.4f, 0.7f, 0.6f, 0.7f),
                PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 32).addBox(-4.5f, 0f, -3.5f, 9f, 5f, 7f)
                        .addBox(-3.5f, -0.4f, -3f, 7f, 0.4f, 6f)
                        .addBox(-3.5f, 5f, -3f, 7f, 1f, 6f),
                PartPose.offset(0f, 15f, 0f));
        body.addOrReplaceChild("belly", CubeListBuilder.create().texOffs(64, 64).addBox(-3f, 1f, -3.8f, 6f, 3.5f, 0.3f), PartPose.ZERO);
        body.addOrReplaceChild("pants", CubeListBuilder.create().texOffs(64, 32).addBox(-4.1f, 4.5f, -3.6f, 8.2f, 2f, 7.2f), PartPose.ZERO);
        // Arms pivot at y 16, five units off centre, and legs at y 21, 2.2 units off centre. Each
        // arm box is shifted outward from its pivot, so the left arm spans x 4 to 7 and the right
        // arm spans -7 to -4.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(0, 32).addBox(-1f, 0f, -1.8f, 3f, 4f, 3.6f), PartPose.offset(5f, 16f, 0f));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 32).addBox(-2f, 0f, -1.8f, 3f, 4f, 3.6f), PartPose.offset(-5f, 16f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 32).addBox(-1.5f, 0f, -2f, 3f, 3f, 4f), PartPose.offset(2.2f, 21f, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 32).addBox(-1.5f, 0f, -2f, 3f, 3f, 4f), PartPose.offset(-2.2f, 21f, 0f));
        return LayerDefinition.create(mesh, 128, 96);
    }

    @Override
    public void setupAnim(KooniRenderState state) {
        super.setupAnim(state);
        // State angles are in degrees, and multiplying by π/180 converts them to radians, so 90
        // becomes about 1.571.
        head.yRot = state.yRot * 3.1415927f / 180.0f;
        head.xRot = state.xRot * 3.1415927f / 180.0f;
        // The cosine of the walk position is scaled by walk speed, so a standing mob (speed 0)
        // does not swing. The legs take this value with opposite signs, and each arm takes 0.7 of
        // it opposite its same-side leg.
        float limbSwing = (float) Math.cos(state.walkAnimationPos * 0.8) * state.walkAnimationSpeed;
        leftLeg.xRot = limbSwing;
        rightLeg.xRot = -limbSwing;
        leftArm.xRot = -limbSwing * 0.7f;
        // sin(attackProgress·π) is 0 at 0 and at 1 and peaks at 0.5, so mid-attack it moves the
        // right arm by up to 1.5 rad on top of its walk swing.
        rightArm.xRot = limbSwing * 0.7f - (float) Math.sin(state.attackProgress * Math.PI) * 1.5f;
        head.zRot = (float) Math.sin(state.ageInTicks * 0.12) * 0.025f;
    }
}

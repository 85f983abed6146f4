/*
 * Defines and poses a humanoid model: a head with hair pieces, a body with skirt, obi, bow and
 * collar strips, two arms, and two legs that carry feet. The constructor keeps the head, arms and
 * legs by the names that layer() assigns. setupAnim turns the head toward the look angles and
 * swings the arms and legs in opposition, scaled by walk speed.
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

public final class NopperaboModel extends EntityModel<LivingEntityRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("nopperabo"), "main");
    private final ModelPart head;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    public NopperaboModel(ModelPart root) {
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
        // The head box spans y from -7.5 to 0, so its zero pivot sits at its base, and look
        // rotations tilt it about that point.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -7.5F, -3.5F, 7, 7.5F, 7), PartPose.ZERO);
        // The hair and its bun, hairpin and flower are children of the head, so they turn with it.
        // Each texOffs stays in effect for the boxes that follow it until the next texOffs call.
        PartDefinition hair = head.addOrReplaceChild("hair", CubeListBuilder.create()
                .texOffs(64, 0).addBox(-3.7F, -7.8F, -3.6F, 7.4F, 1.5F, 7.4F)
                .addBox(-3.7F, -6.4F, 2.5F, 7.4F, 6.8F, 1.4F)
                .addBox(-3.8F, -6.4F, -2.7F, 1, 7.4F, 5.4F)
                .addBox(2.8F, -6.4F, -2.7F, 1, 7.4F, 5.4F), PartPose.ZERO);
        hair.addOrReplaceChild("bun", CubeListBuilder.create().texOffs(64, 0).addBox(-2.8F, -7.2F, 3.3F, 5.6F, 4.8F, 3.2F), PartPose.ZERO);
        hair.addOrReplaceChild("hairpin", CubeListBuilder.create().texOffs(128, 0).addBox(-4.8F, -5.9F, 4.2F, 9.6F, 0.5F, 0.5F), PartPose.ZERO);
        hair.addOrReplaceChild("flower", CubeListBuilder.create().texOffs(192, 0).addBox(-4.4F, -6.3F, 0.4F, 1, 2.6F, 2.6F), PartPose.ZERO);
        // The skirt, obi, bow and collar strips are children of the body and are never animated on
        // their own.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 64).addBox(-3.5F, 0, -2, 7, 12, 4), PartPose.ZERO);
        body.addOrReplaceChild("skirt", CubeListBuilder.create().texOffs(0, 128).addBox(-4.5F, 10, -2.7F, 9, 13, 5.4F), PartPose.ZERO);
        body.addOrReplaceChild("obi", CubeListBuilder.create().texOffs(64, 64).addBox(-3.8F, 7.5F, -2.3F, 7.6F, 3.5F, 4.6F), PartPose.ZERO);
        body.addOrReplaceChild("bow", CubeListBuilder.create().texOffs(64, 64).addBox(-4.8F, 7, 2.4F, 9.6F, 4, 2).addBox(-1.2F, 7.5F, 4.4F, 2.4F, 3, 1), PartPose.ZERO);
        // The two collar strips pivot at x = ∓2.1 with mirrored rolls of ∓0.45.
        body.addOrReplaceChild("collar_left", CubeListBuilder.create().texOffs(128, 64).addBox(-0.6F, 0, -2.25F, 1.2F, 7, 0.4F), PartPose.offsetAndRotation(-2.1F, 0, 0, 0, 0, -0.45F));
        body.addOrReplaceChild("collar_right", CubeListBuilder.create().texOffs(128, 64).addBox(-0.6F, 0, -2.3F, 1.2F, 7, 0.4F), PartPose.offsetAndRotation(2.1F, 0, 0, 0, 0, 0.45F));
        // The arms pivot at the shoulder points (±4.5, 1.5, 0), so their xRot in setupAnim swings
        // them from there.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(0, 64).addBox(-1, -1.5F, -2, 3.5F, 9.5F, 4).texOffs(0, 0).addBox(-0.75F, 8, -1.5F, 3, 2, 3).texOffs(0, 128).addBox(-1, 3, 1, 3.5F, 9, 2), PartPose.offset(4.5F, 1.5F, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 64).addBox(-2.5F, -1.5F, -2, 3.5F, 9.5F, 4).texOffs(0, 0).addBox(-2.25F, 8, -1.5F, 3, 2, 3).texOffs(0, 128).addBox(-2.5F, 3, 1, 3.5F, 9, 2), PartPose.offset(-4.5F, 1.5F, 0));
        for (int i = 0; i < 2; i++) {
            // i=0 builds left_leg at x=2 and i=1 builds right_leg at x=-2, the same side sign as
            // the arms. Both pivot at the hip height y=12.
            PartDefinition leg = root.addOrReplaceChild(i == 0 ? "left_leg" : "right_leg", CubeListBuilder.create().texOffs(128, 64).addBox(-1.5F, 0, -1.5F, 3, 11, 3), PartPose.offset(i == 0 ? 2 : -2, 12, 0));
            // The foot box starts at y=11, the bottom of the 11-tall leg, and as a child it swings
            // with that leg.
            leg.addOrReplaceChild("foot", CubeListBuilder.create().texOffs(192, 64).addBox(-1.6F, 11, -2.5F, 3.2F, 1, 4.5F), PartPose.ZERO);
        }
        // The texture sheet is 256 by 192, the same size as the fox model's sheet.
        return LayerDefinition.create(mesh, 256, 192);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * (float) Math.PI / 180.0F;
        head.xRot = state.xRot * (float) Math.PI / 180.0F;
        // swing lies between -walkAnimationSpeed and +walkAnimationSpeed. For example, at position
        // 0 with speed 1 it is 1, giving the left leg 0.4, the right leg -0.4, the left arm -0.25
        // and the right arm 0.25, so each arm moves against the leg on its side.
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662) * state.walkAnimationSpeed;
        leftLeg.xRot = swing * 0.4F;
        rightLeg.xRot = -swing * 0.4F;
        leftArm.xRot = -swing * 0.25F;
        rightArm.xRot = swing * 0.25F;
    }
}

/*
 * Client model for the Hyakume. layer() builds a humanoid mesh with a robe on a 64×64 texture, and
 * the constructor looks up the posed parts by the same names, so both must agree. Each frame,
 * setupAnim aims the head and swings the limbs from the walk animation, lifting the right arm
 * during an attack.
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

public final class HyakumeModel extends EntityModel<HyakumeRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("hyakume"), "main");
    private final ModelPart head;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    public HyakumeModel(ModelPart root) {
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
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        // A child of body, so it follows body; neither part is posed in setupAnim.
        body.addOrReplaceChild("robe", CubeListBuilder.create().texOffs(32, 0).addBox(-4.5F, 10, -2.5F, 9, 6, 5), PartPose.ZERO);
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48).addBox(-1, -2, -2, 4, 12, 4), PartPose.offset(5, 2, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3, -2, -2, 4, 12, 4), PartPose.offset(-5, 2, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48).addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(1.9F, 12, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-1.9F, 12, 0));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(HyakumeRenderState state) {
        // The superclass call resets every part to its default pose before the angles below are
        // set.
        super.setupAnim(state);
        head.yRot = state.yRot * (float) Math.PI / 180.0F;
        head.xRot = state.xRot * (float) Math.PI / 180.0F;
        // A cosine of walk position scaled by walk speed, so the limbs hang still when speed is 0.
        // The legs swing opposite each other, and each arm swings opposite the leg on its own
        // side.
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662) * state.walkAnimationSpeed;
        leftLeg.xRot = swing * 0.7F;
        rightLeg.xRot = -swing * 0.7F;
        leftArm.xRot = -swing * 0.4F;
        // The attack term is −1.3·sin(π·progress): 0 at the start and end of a swing and −1.3
        // radians at progress 0.5, which raises the arm forward.
        rightArm.xRot = swing * 0.4F - (float) Math.sin(state.attackProgress * Math.PI) * 1.3F;
    }
}

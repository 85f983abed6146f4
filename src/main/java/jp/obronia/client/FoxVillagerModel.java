/*
 * Builds and animates the fox villager's blocky model for the client renderer. layer() describes
 * the part tree, texture size and overall scale, and it is registered under LAYER. The baked
 * result is passed to the constructor, which keeps handles to the parts it animates. Each frame,
 * setupAnim reads a FoxVillagerRenderState and sets part visibility and rotations from the
 * entity's appearance, age, look angles and walk cycle.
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
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class FoxVillagerModel extends EntityModel<FoxVillagerRenderState> {
    /**
     * Shared key under which layer() is registered and from which the renderer bakes the ModelPart
     * passed to the constructor.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Obronia.id("fox_villager"), "main");

    private final ModelPart head;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;

    /**
     * The child names looked up here must match the names given in layer(). The ears hang under
     * head, not root, so they are fetched from the head part.
     */
    public FoxVillagerModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        leftEar = head.getChild("left_ear");
        rightEar = head.getChild("right_ear");
        tail = root.getChild("tail");
        leftArm = root.getChild("left_arm");
        rightArm = root.getChild("right_arm");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
    }

    /**
     * Children posed with PartPose.ZERO sit in their parent's space and follow its rotation, so
     * hair, ears, skirt, obi and bow move with the head or body without animation code of their
     * own.
     */
    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-3.5f, -7.5f, -3.5f, 7.0f, 7.5f, 7.0f), PartPose.ZERO);
        head.addOrReplaceChild("hair", CubeListBuilder.create()
                .texOffs(64, 0)
                .addBox(-3.7f, -7.8f, -3.6f, 7.4f, 1.5f, 7.4f)
                .addBox(-3.7f, -6.4f, 2.5f, 7.4f, 6.8f, 1.4f)
                .addBox(-3.8f, -6.4f, -2.7f, 1.0f, 7.4f, 5.4f)
                .addBox(2.8f, -6.4f, -2.7f, 1.0f, 7.4f, 5.4f), PartPose.ZERO);
        // side -1 makes right_ear at x -2.6 tilted -0.13 rad about z, and side 1 makes left_ear at
        // x +2.6 tilted +0.13, mirroring the pair.
        for (int side : new int[]{-1, 1}) {
            head.addOrReplaceChild(side < 0 ? "right_ear" : "left_ear", CubeListBuilder.create()
                    .texOffs(128, 0)
                    .addBox(-1.3f, -2.1f, -0.7f, 2.6f, 2.1f, 1.4f),
                    PartPose.offsetAndRotation(side * 2.6f, -7.5f, -0.8f, 0.0f, 0.0f, side * 0.13f));
        }
        // The tail hangs from y 10, z 3, pitched -0.55 rad. Its tip box starts at z 6, where the
        // tail box ends, so the tip extends the tail and sways with it.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(192, 0)
                .addBox(-1.8f, 0.0f, 0.0f, 3.6f, 3.6f, 6.0f), PartPose.offsetAndRotation(0.0f, 10.0f, 3.0f, -0.55f, 0.0f, 0.0f))
                .addOrReplaceChild("tip", CubeListBuilder.create()
                        .texOffs(128, 64)
                        .addBox(-1.8f, 0.0f, 6.0f, 3.6f, 3.6f, 3.0f), PartPose.ZERO);
        // body is never fetched in the constructor, so it and its clothing stay in their rest
        // pose.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 64)
                .addBox(-3.5f, 0.0f, -2.0f, 7.0f, 12.0f, 4.0f), PartPose.ZERO);
        body.addOrReplaceChild("skirt", CubeListBuilder.create()
                .texOffs(0, 128)
                .addBox(-4.5f, 10.0f, -2.7f, 9.0f, 13.0f, 5.4f), PartPose.ZERO);
        body.addOrReplaceChild("obi", CubeListBuilder.create()
                .texOffs(64, 64)
                .addBox(-3.8f, 7.5f, -2.3f, 7.6f, 3.5f, 4.6f), PartPose.ZERO);
        body.addOrReplaceChild("bow", CubeListBuilder.create()
                .texOffs(64, 64)
                .addBox(-4.8f, 7.0f, 2.4f, 9.6f, 4.0f, 2.0f)
                .addBox(-1.2f, 7.5f, 4.4f, 2.4f, 3.0f, 1.0f), PartPose.ZERO);
        body.addOrReplaceChild("collar_left", CubeListBuilder.create()
                .texOffs(128, 64)
                .addBox(-0.6f, 0.0f, -2.25f, 1.2f, 7.0f, 0.4f), PartPose.offsetAndRotation(-2.1f, 0, 0, 0, 0, -0.45f));
        body.addOrReplaceChild("collar_right", CubeListBuilder.create()
                .texOffs(128, 64)
                .addBox(-0.6f, 0.0f, -2.3f, 1.2f, 7.0f, 0.4f), PartPose.offsetAndRotation(2.1f, 0, 0, 0, 0, 0.45f));
        // texOffs changes before each addBox, so the sleeve, hand and hanging sleeve cloth each
        // read a different texture region.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(0, 64)
                .addBox(-1.0f, -1.5f, -2.0f, 3.5f, 9.5f, 4.0f)
                .texOffs(0, 0)
                .addBox(-0.75f, 8.0f, -1.5f, 3.0f, 2.0f, 3.0f)
                .texOffs(0, 128)
                .addBox(-1.0f, 3.0f, 1.0f, 3.5f, 9.0f, 2.0f), PartPose.offset(4.5f, 1.5f, 0.0f));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(0, 64)
                .addBox(-2.5f, -1.5f, -2.0f, 3.5f, 9.5f, 4.0f)
                .texOffs(0, 0)
                .addBox(-2.25f, 8.0f, -1.5f, 3.0f, 2.0f, 3.0f)
                .texOffs(0, 128)
                .addBox(-2.5f, 3.0f, 1.0f, 3.5f, 9.0f, 2.0f), PartPose.offset(-4.5f, 1.5f, 0.0f));
        // index 0 builds left_leg at x +2 and index 1 builds right_leg at x -2, both hip-high at y
        // 12, each with a foot that swings with its leg.
        for (int index = 0; index < 2; index++) {
            PartPose pose = PartPose.offset(index == 0 ? 2.0f : -2.0f, 12.0f, 0.0f);
            PartDefinition leg = root.addOrReplaceChild(index == 0 ? "left_leg" : "right_leg", CubeListBuilder.create()
                    .texOffs(128, 64)
                    .addBox(-1.5f, 0.0f, -1.5f, 3.0f, 11.0f, 3.0f), pose);
            leg.addOrReplaceChild("foot", CubeListBuilder.create()
                    .texOffs(192, 64)
                    .addBox(-1.6f, 11.0f, -2.5f, 3.2f, 1.0f, 4.5f), PartPose.ZERO);
        }
        // The 256 by 192 size must match the texture images' pixel dimensions, and the whole mesh
        // is scaled down to 92 percent.
        return LayerDefinition.create(mesh, 256, 192)
                .apply(MeshTransformer.scaling(0.92f));
    }

    /**
     * The renderer shares one model across every fox villager, so visibility is assigned on each
     * call; otherwise one entity's hidden ears or tail would carry over to the next entity drawn.
     */
    @Override
    public void setupAnim(FoxVillagerRenderState state) {
        super.setupAnim(state);
        // Appearance 2 hides both ears and appearance 1 hides the tail; any other value shows
        // both.
        leftEar.visible = rightEar.visible = state.appearance != 2;
        tail.visible = state.appearance != 1;
        // Slow idle sway: a full cycle takes about 2π/0.065 ≈ 97 ticks, with a peak of ±0.1 rad.
        tail.yRot = (float) Math.sin(state.ageInTicks * 0.065) * 0.1f;
        // Converts the look angles from degrees to radians; a 90° head turn becomes about 1.571
        // rad.
        head.yRot = state.yRot * 3.1415927f / 180.0f;
        head.xRot = state.xRot * 3.1415927f / 180.0f;
        // At walkAnimationPos 0 and speed 1, swing is 1, so the left leg pitches 0.4 rad, the
        // right leg -0.4, and the arms -0.25 and 0.25, swinging opposite to their legs.
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662) * state.walkAnimationSpeed;
        leftLeg.xRot = swing * 0.4f;
        rightLeg.xRot = -swing * 0.4f;
        leftArm.xRot = -swing * 0.25f;
        rightArm.xRot = swing * 0.25f;
    }
}

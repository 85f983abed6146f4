/*
 * Builds and animates the tengu's block model. layer() assembles a mesh of named parts on a
 * 256x256 texture and scales it uniformly. The constructor later fetches seven of those parts by
 * name from the baked root, and setupAnim() rotates them each frame from a TenguRenderState. Only
 * the head, arms, legs and wings are rotated; the face details, clothing, fan, sandals and
 * feathers are children and follow their parent's rotation.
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

public final class TenguModel extends EntityModel<TenguRenderState> {
    /**
     * Key for the layer built by layer(); TenguRenderer bakes it with context.bakeLayer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("tengu"), "main");

    private final ModelPart head;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    /**
     * Each name must match a part added in layer(); side 1 there becomes the left_ parts and side
     * -1 the right_ ones.
     */
    public TenguModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        leftArm = root.getChild("left_arm");
        rightArm = root.getChild("right_arm");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
        leftWing = root.getChild("left_wing");
        rightWing = root.getChild("right_wing");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The head pivots 6 units above the root origin, and every face child below is offset from
        // that pivot.
        PartDefinition head = root.addOrReplaceChild(
            "head",
            CubeListBuilder.create().texOffs(0, 0).addBox(-4.0f, -12.0f, -4.0f, 8.0f, 10.0f, 8.0f),
            PartPose.offset(0.0f, -6.0f, 0.0f));
        head.addOrReplaceChild(
            "hair",
            CubeListBuilder.create()
                .texOffs(64, 0).addBox(-4.2f, -12.3f, -3.8f, 8.4f, 1.6f, 8.0f)
                .addBox(-4.1f, -11.0f, 3.3f, 8.2f, 9.5f, 1.2f),
            PartPose.ZERO);
        head.addOrReplaceChild(
            "tokin",
            CubeListBuilder.create().texOffs(192, 0).addBox(-2.2f, -14.0f, -2.0f, 4.4f, 2.2f, 4.4f),
            PartPose.ZERO);
        // The nose spans z = -10 to -4, so it juts 6 units forward of the head's front face at z =
        // -4.
        head.addOrReplaceChild(
            "nose",
            CubeListBuilder.create().texOffs(0, 0).addBox(-1.0f, -8.2f, -10.0f, 2.0f, 2.0f, 6.0f),
            PartPose.ZERO);
        head.addOrReplaceChild(
            "mouth",
            CubeListBuilder.create().texOffs(64, 0).addBox(-1.7f, -4.2f, -4.1f, 3.4f, 0.5f, 0.3f),
            PartPose.ZERO);
        // Runs once per side: side -1 places a brow, eye and pupil at x = -2 and side 1 at x = 2,
        // and the brow tilt -side*0.15 mirrors (+0.15 rad on side -1). Names such as "brow-1" and
        // "brow1" stay distinct, so the second pass adds parts instead of replacing the first.
        for (int side : new int[]{-1, 1}) {
            head.addOrReplaceChild(
                "brow" + side,
                CubeListBuilder.create().texOffs(64, 0)
                    .addBox(-1.6f, -0.35f, -0.25f, 3.2f, 0.7f, 0.5f),
                PartPose.offsetAndRotation(side * 2.0f, -9.5f, -4.1f, 0.0f, 0.0f, -side * 0.15f));
            head.addOrReplaceChild(
                "eye" + side,
                CubeListBuilder.create().texOffs(192, 64).addBox(-1.25f, -0.5f, -0.2f, 2.5f, 1.0f, 0.4f),
                PartPose.offset(side * 2.0f, -8.5f, -4.1f));
            head.addOrReplaceChild(
                "pupil" + side,
                CubeListBuilder.create().texOffs(64, 0)
                    .addBox(-0.35f, -0.45f, -0.25f, 0.7f, 0.9f, 0.5f),
                PartPose.offset(side * 2.0f, -8.5f, -4.2f));
        }

        PartDefinition body = root.addOrReplaceChild(
            "body",
            CubeListBuilder.create().texOffs(128, 0).addBox(-5.0f, -8.0f, -3.0f, 10.0f, 17.0f, 6.0f),
            PartPose.ZERO);
        body.addOrReplaceChild(
            "vest",
            CubeListBuilder.create()
                .texOffs(0, 64).addBox(-5.1f, -7.7f, -3.15f, 3.2f, 11.0f, 6.3f)
                .addBox(1.9f, -7.7f, -3.15f, 3.2f, 11.0f, 6.3f),
            PartPose.ZERO);
        body.addOrReplaceChild(
            "belt",
            CubeListBuilder.create().texOffs(64, 64).addBox(-5.2f, 3.0f, -3.3f, 10.4f, 2.0f, 6.6f),
            PartPose.ZERO);
        // Four pom-poms on the body front, at x = ±3 and y = -5 or -1; names like "pom-1_-5" keep
        // each one separate.
        for (int x : new int[]{-1, 1}) {
            for (int y : new int[]{-5, -1}) {
                body.addOrReplaceChild(
                    "pom" + x + "_" + y,
                    CubeListBuilder.create().texOffs(192, 64).addBox(-0.8f, -0.8f, -0.8f, 1.6f, 1.6f, 1.6f),
                    PartPose.offset(x * 3.0f, y, -3.7f));
            }
        }

        // Side 1 builds the left arm, leg and wing at positive x and side -1 the right ones at
        // negative x; arms sit at x = ±6 and legs at ±2.5.
        for (int side : new int[]{-1, 1}) {
            PartDefinition arm = root.addOrReplaceChild(
                side == 1 ? "left_arm" : "right_arm",
                CubeListBuilder.create()
                    .texOffs(128, 0).addBox(-2.0f, -1.5f, -2.0f, 4.0f, 11.0f, 4.0f)
                    .texOffs(192, 64).addBox(-1.5f, 9.5f, -1.7f, 3.0f, 3.0f, 3.4f),
                PartPose.offset(side * 6.0f, -6.0f, 0.0f));
            // Only the right arm carries the fan, so the fan follows that arm's attack motion in
            // setupAnim().
            if (side == -1) {
                PartDefinition fan = arm.addOrReplaceChild(
                    "fan",
                    CubeListBuilder.create().texOffs(64, 64).addBox(-0.5f, 8.0f, -6.0f, 1.0f, 10.0f, 1.0f),
                    PartPose.ZERO);
                // Five feathers fanned about the handle: i from -2 to 2 gives x offsets -3 to 3
                // and z rotations -0.4 to 0.4 rad.
                for (int i = -2; i <= 2; i++) {
                    fan.addOrReplaceChild(
                        "feather" + i,
                        CubeListBuilder.create().texOffs(128, 64)
                            .addBox(-0.8f, -7.0f, -0.4f, 1.6f, 8.0f, 0.8f),
                        PartPose.offsetAndRotation(i * 1.5f, 8.0f, -5.5f, 0.0f, 0.0f, i * 0.2f));
                }
            }
            PartDefinition leg = root.addOrReplaceChild(
                side == 1 ? "left_leg" : "right_leg",
                CubeListBuilder.create()
                    .texOffs(128, 0).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 11.0f, 4.0f)
                    .texOffs(192, 64).addBox(-1.7f, 11.0f, -1.8f, 3.4f, 2.0f, 3.6f),
                PartPose.offset(side * 2.5f, 9.0f, 0.0f));
            leg.addOrReplaceChild(
                "geta",
                CubeListBuilder.create()
                    .texOffs(64, 64).addBox(-2.2f, 13.0f, -3.4f, 4.4f, 0.8f, 6.0f)
                    .addBox(-1.8f, 13.8f, -2.5f, 3.6f, 1.2f, 1.0f)
                    .addBox(-1.8f, 13.8f, 1.0f, 3.6f, 1.2f, 1.0f),
                PartPose.ZERO);

            // The box starts at x = 0 for the left wing and x = -7 for the right, so each 7-wide
            // wing extends outward from its pivot at x = ±3 behind the back.
            PartDefinition wing = root.addOrReplaceChild(
                side == 1 ? "left_wing" : "right_wing",
                CubeListBuilder.create().texOffs(128, 64)
                    .addBox(side == 1 ? 0.0f : -7.0f, -1.0f, 0.0f, 7.0f, 14.0f, 1.5f),
                PartPose.offset(side * 3.0f, -6.0f, 3.0f));
            // Feathers step outward and down: i = 0 sits 2.0 from the pivot with a 0.08 rad tilt,
            // i = 4 sits 6.4 out with a 0.26 rad tilt, and both signs mirror by side.
            for (int i = 0; i < 5; i++) {
                wing.addOrReplaceChild(
                    "feather" + i,
                    CubeListBuilder.create().texOffs(128, 64)
                        .addBox(-1.0f, 0.0f, -0.5f, 2.0f, 12.0f, 0.8f),
                    PartPose.offsetAndRotation(side * (2.0f + i * 1.1f), 6.0f + i * 0.4f, 1.2f, 0.0f, 0.0f, -side * (0.08f + i * 0.045f)));
            }
        }

        // Every part is enlarged by the same factor after the 256x256 texture mapping is set.
        return LayerDefinition.create(mesh, 256, 256).apply(MeshTransformer.scaling(1.084091f));
    }

    @Override
    public void setupAnim(TenguRenderState state) {
        super.setupAnim(state);
        // The state's angles are in degrees; multiplying by π/180 converts them to radians for the
        // head.
        head.yRot = state.yRot * 3.1415927f / 180.0f;
        head.xRot = state.xRot * 3.1415927f / 180.0f;
        // The legs move in opposite phase, and each arm moves at half amplitude opposite its own
        // side's leg; at walkAnimationSpeed 1 and cosine 1 the legs reach ±0.65 rad.
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662) * state.walkAnimationSpeed * 0.65f;
        leftLeg.xRot = swing;
        rightLeg.xRot = -swing;
        leftArm.xRot = -swing * 0.5f;
        // The attack term is sin(attackProgress*π)*1.4: 0 at the start and end of a swing and 1.4
        // rad at progress 0.5. It is subtracted, so it raises the right arm.
        rightArm.xRot = swing * 0.5f - (float) Math.sin(state.attackProgress * Math.PI) * 1.4f;

        // While flying, the spread oscillates with ageInTicks between 0.92 and 1.28 rad; on the
        // ground the wings stay nearly folded at 0.14.
        float spread = state.flying ? 1.1f + (float) Math.sin(state.ageInTicks * 0.45f) * 0.18f : 0.14f;
        leftWing.zRot = -spread;
        rightWing.zRot = spread;
        leftWing.yRot = -0.3f;
        rightWing.yRot = 0.3f;
        // This comes after the walk swing so that flight overrides it, holding both legs at a
        // fixed 0.25 rad.
        if (state.flying) {
            leftLeg.xRot = 0.25f;
            rightLeg.xRot = 0.25f;
        }
    }
}

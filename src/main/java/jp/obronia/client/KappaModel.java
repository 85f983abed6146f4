/*
 * Builds the geometry of a small humanoid creature model and poses it each frame. The creature has
 * a dish on its head. layer() creates a named part tree on a 128x128 texture, and the constructor
 * looks those same names up again, so the two must stay in step. setupAnim turns the head, swings
 * the limbs in opposite pairs and hides the water when the dish is dry. While a bow is running, it
 * replaces all of those rotations with a forward lean of the whole upper body.
 */
package jp.obronia.client;

import jp.obronia.Kappa;
import jp.obronia.Obronia;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class KappaModel extends EntityModel<KappaRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("kappa"), "main");
    /**
     * The head and arms hang under upper, not root, so tilting upper bends the whole torso while
     * the legs stay where they are.
     */
    private final ModelPart upper;
    private final ModelPart head;
    private final ModelPart water;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    /**
     * Each getChild name must match a name given in layer(). Water sits three levels down, under
     * upper, head and dish, so a rename in either place breaks this lookup.
     */
    public KappaModel(ModelPart root) {
        super(root);
        upper = root.getChild("upper");
        head = upper.getChild("head");
        water = head.getChild("dish").getChild("water");
        leftArm = upper.getChild("left_arm");
        rightArm = upper.getChild("right_arm");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Upper's pivot is at y=17, the same height as the leg pivots, so it rotates about the
        // hips. The head offset of -8 puts the head pivot at the top of the body box, which spans
        // -8 to 0.
        PartDefinition upper = root.addOrReplaceChild("upper", CubeListBuilder.create(), PartPose.offset(0f, 17f, 0f));
        PartDefinition head = upper.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.5f, -7f, -3.5f, 7f, 7f, 7f),
                PartPose.offset(0f, -8f, 0f));
        head.addOrReplaceChild("beak",
                CubeListBuilder.create().texOffs(64, 32).addBox(-2.5f, -3f, -6f, 5f, 1.6f, 2.7f)
                        .addBox(-2.2f, -1.45f, -5.6f, 4.4f, 0.7f, 2.2f),
                PartPose.ZERO);
        head.addOrReplaceChild("hair",
                CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-3.7f, -7.2f, -3.7f, 7.4f, 0.9f, 7.4f)
                        .addBox(-3.7f, -6.4f, 2.9f, 7.4f, 5.2f, 0.8f)
                        .addBox(-3.8f, -6.4f, -2.7f, 0.8f, 4.6f, 5.6f)
                        .addBox(3.0f, -6.4f, -2.7f, 0.8f, 4.6f, 5.6f),
                PartPose.ZERO);
        PartDefinition dish = head.addOrReplaceChild("dish",
                CubeListBuilder.create().texOffs(64, 0).addBox(-3.2f, -7.8f, -3.2f, 6.4f, 0.7f, 6.4f)
                        .addBox(-3.5f, -8.5f, -3.5f, 7f, 0.8f, 0.7f)
                        .addBox(-3.5f, -8.5f, 2.8f, 7f, 0.8f, 0.7f)
                        .addBox(-3.5f, -8.5f, -2.8f, 0.7f, 0.8f, 5.6f)
                        .addBox(2.8f, -8.5f, -2.8f, 0.7f, 0.8f, 5.6f),
                PartPose.ZERO);
        dish.addOrReplaceChild("water", CubeListBuilder.create().texOffs(96, 0).addBox(-2.8f, -8.1f, -2.8f, 5.6f, 0.25f, 5.6f), PartPose.ZERO);
        PartDefinition body = upper.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 32).addBox(-3.8f, -8f, -2.5f, 7.6f, 8f, 5f),
                PartPose.ZERO);
        body.addOrReplaceChild("belly", CubeListBuilder.create().texOffs(32, 32).addBox(-3f, -7f, -2.8f, 6f, 6f, 0.4f), PartPose.ZERO);
        body.addOrReplaceChild("shell",
                CubeListBuilder.create().texOffs(0, 64).addBox(-4.6f, -8.8f, 2.4f, 9.2f, 9f, 2.8f)
                        .texOffs(32, 64).addBox(-3.6f, -7.8f, 5.1f, 7.2f, 7f, 1.2f)
                        .texOffs(64, 64).addBox(-2.4f, -6.8f, 6.2f, 4.8f, 5f, 0.6f),
                PartPose.ZERO);
        body.addOrReplaceChild("loincloth",
                CubeListBuilder.create().texOffs(96, 32).addBox(-3.9f, -1.5f, -2.6f, 7.8f, 2f, 5.2f)
                        .addBox(-1.5f, 0f, -2.8f, 3f, 2f, 0.4f),
                PartPose.ZERO);
        upper.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(0, 96).addBox(-0.7f, -1f, -1.7f, 3.2f, 8f, 3.4f)
                        .texOffs(32, 96).addBox(-1f, 6f, -2f, 3.8f, 2.2f, 4f),
                PartPose.offset(4.3f, -7f, 0f));
        upper.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(0, 96).addBox(-2.5f, -1f, -1.7f, 3.2f, 8f, 3.4f)
                        .texOffs(32, 96).addBox(-2.8f, 6f, -2f, 3.8f, 2.2f, 4f),
                PartPose.offset(-4.3f, -7f, 0f));
        // One pass builds each leg from identical boxes. i==0 gives left_leg at x=+2.1 and i==1
        // gives right_leg at x=-2.1. The legs hang under root, so the bow never tilts them.
        for (int i = 0; i < 2; i++) {
            PartDefinition leg = root.addOrReplaceChild(i == 0 ? "left_leg" : "right_leg",
                    CubeListBuilder.create().texOffs(64, 96).addBox(-1.3f, 0f, -1.5f, 2.6f, 6f, 3f),
                    PartPose.offset(i == 0 ? 2.1f : -2.1f, 17f, 0f));
            leg.addOrReplaceChild("foot", CubeListBuilder.create().texOffs(96, 96).addBox(-1.8f, 5.9f, -3.3f, 3.6f, 1.1f, 4.9f), PartPose.ZERO);
        }
        // The 128x128 texture size must cover every texOffs used above, and those reach 96.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(KappaRenderState state) {
        super.setupAnim(state);

        // Converts degrees to radians, so a yRot of 90 gives about 1.571.
        head.yRot = state.yRot * 3.1415927f / 180.0f;
        head.xRot = state.xRot * 3.1415927f / 180.0f;
        // Oscillates with walk position and scales by walk speed, so a speed of 0 leaves the limbs
        // at rest. The opposite signs below swing each leg together with the opposite arm.
        float limbSwing = (float) Math.cos(state.walkAnimationPos * 0.6662) * state.walkAnimationSpeed;
        leftLeg.xRot = limbSwing * 0.65f;
        rightLeg.xRot = -limbSwing * 0.65f;
        leftArm.xRot = -limbSwing * 0.4f;
        // sin(attackProgress*PI) is 0 at progress 0 and 1 and peaks at 1 when progress is 0.5. At
        // that peak the right arm lifts by an extra 1.3 radians.
        rightArm.xRot = limbSwing * 0.4f - (float) Math.sin(state.attackProgress * Math.PI) * 1.3f;

        water.visible = !state.dishDry;
        if (state.bowTicks > 0.0f) {
            // Bow over 30 ticks: lean forward, hold, then straighten up
            float pose = (Kappa.BOW_DURATION - state.bowTicks) / Kappa.BOW_DURATION;
            // Some worked values: pose 0.2 gives 0.5 (leaning), 0.5 gives 1 (holding) and 0.85
            // gives 0.5 (rising).
            float curve = pose < 0.4f ? pose / 0.4f : pose < 0.7f ? 1f : (1f - pose) / 0.3f;
            // The clamp stops a negative pose, which occurs when bowTicks exceeds BOW_DURATION,
            // from tipping the body backwards. The deepest lean is 1.05 radians.
            upper.xRot = Math.max(0f, Math.min(1f, curve)) * 1.05f;
            // These assignments come after the walk and look values and overwrite them, so the
            // head and limbs stay still during the bow.
            head.yRot = 0f;
            head.xRot = 0f;
            leftArm.xRot = 0.15f;
            rightArm.xRot = 0.15f;
            leftLeg.xRot = 0f;
            rightLeg.xRot = 0f;
        }
    }
}

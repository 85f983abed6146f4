/*
 * Builds and animates a small humanoid carrying a plate of tofu. layer() defines the parts on a
 * 128x128 texture with no scaling. The constructor fetches the head and both legs by name, the
 * only parts setupAnim() rotates; the arms, body and plate keep their built pose. The forearms are
 * angled forward toward the plate, which hangs from the root rather than from an arm.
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

public final class TofuKozoModel extends EntityModel<LivingEntityRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("tofu_kozo"), "main");

    private final ModelPart head;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    /**
     * Only these three parts are animated, so only they are looked up; the names must match
     * layer().
     */
    public TofuKozoModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition head = root.addOrReplaceChild(
            "head",
            CubeListBuilder.create().texOffs(0, 0).addBox(-3.5f, -7.0f, -3.0f, 7.0f, 7.0f, 6.0f),
            PartPose.offset(0.0f, 9.0f, 0.0f));
        head.addOrReplaceChild(
            "hair",
            CubeListBuilder.create()
                .texOffs(32, 0).addBox(-3.6f, -7.1f, -3.1f, 7.2f, 1.0f, 6.2f)
                .addBox(-3.6f, -6.2f, 2.5f, 7.2f, 5.2f, 0.7f),
            PartPose.ZERO);
        // The hat is five stacked tiers, 14, 11, 8, 5 and then 2 units wide, each one placed
        // higher on y than the one below.
        head.addOrReplaceChild(
            "hat",
            CubeListBuilder.create()
                .texOffs(64, 0).addBox(-7.0f, -7.6f, -7.0f, 14.0f, 0.7f, 14.0f)
                .texOffs(64, 0).addBox(-5.5f, -8.5f, -5.5f, 11.0f, 1.0f, 11.0f)
                .addBox(-4.0f, -9.4f, -4.0f, 8.0f, 1.0f, 8.0f)
                .addBox(-2.5f, -10.3f, -2.5f, 5.0f, 1.0f, 5.0f)
                .addBox(-1.0f, -10.8f, -1.0f, 2.0f, 0.6f, 2.0f),
            PartPose.ZERO);

        // The body pivots at y = 9 like the head, so the head box (spanning y 2 to 9) sits on top
        // of the body box (spanning y 9 to 18).
        PartDefinition body = root.addOrReplaceChild(
            "body",
            CubeListBuilder.create().texOffs(0, 32).addBox(-4.0f, 0.0f, -2.5f, 8.0f, 9.0f, 5.0f),
            PartPose.offset(0.0f, 9.0f, 0.0f));
        body.addOrReplaceChild(
            "skirt",
            CubeListBuilder.create().texOffs(0, 64).addBox(-4.7f, 7.0f, -3.0f, 9.4f, 6.0f, 6.0f),
            PartPose.ZERO);
        body.addOrReplaceChild(
            "obi",
            CubeListBuilder.create().texOffs(64, 32).addBox(-4.2f, 5.5f, -2.7f, 8.4f, 2.5f, 5.4f),
            PartPose.ZERO);
        // The two collar strips mirror each other, with pivots at x = -2 and 2 and z rotations of
        // -0.5 and 0.5 rad.
        body.addOrReplaceChild(
            "collar_left",
            CubeListBuilder.create().texOffs(96, 32).addBox(-0.5f, 0.0f, -2.8f, 1.0f, 5.0f, 0.3f),
            PartPose.offsetAndRotation(-2.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.5f));
        body.addOrReplaceChild(
            "collar_right",
            CubeListBuilder.create().texOffs(96, 32).addBox(-0.5f, 0.0f, -2.85f, 1.0f, 5.0f, 0.3f),
            PartPose.offsetAndRotation(2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f));

        // Here side 0 builds the left limbs at positive x (arm at 5, leg at 2) and side 1 the
        // right ones at negative x.
        for (int side = 0; side < 2; side++) {
            PartDefinition arm = root.addOrReplaceChild(
                side == 0 ? "left_arm" : "right_arm",
                CubeListBuilder.create().texOffs(32, 32).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 6.0f, 4.0f),
                PartPose.offset(side == 0 ? 5.0f : -5.0f, 10.5f, 0.0f));
            // An x rotation of -π/2 turns the forearm from hanging down to pointing toward
            // negative z, the model's front, where the plate sits.
            arm.addOrReplaceChild(
                "forearm",
                CubeListBuilder.create()
                    .texOffs(32, 64).addBox(-1.3f, 0.0f, -1.3f, 2.6f, 4.0f, 2.6f)
                    .texOffs(32, 96).addBox(-1.1f, 4.0f, -1.1f, 2.2f, 1.7f, 2.2f),
                PartPose.offsetAndRotation(0.0f, 4.5f, -1.0f, -1.5707964f, 0.0f, 0.0f));

            // addOrReplaceChild returns the new leg, so the sandal is attached to it directly and
            // moves with the leg's swing.
            root.addOrReplaceChild(
                side == 0 ? "left_leg" : "right_leg",
                CubeListBuilder.create().texOffs(96, 64).addBox(-1.3f, 0.0f, -1.3f, 2.6f, 6.0f, 2.6f),
                PartPose.offset(side == 0 ? 2.0f : -2.0f, 17.0f, 0.0f))
                .addOrReplaceChild(
                    "sandal",
                    CubeListBuilder.create().texOffs(64, 64).addBox(-1.5f, 6.0f, -2.0f, 3.0f, 1.0f, 4.0f),
                    PartPose.ZERO);
        }

        // The plate is a root child at z = -6.5 in front of the body, so it stays still while the
        // head and legs move.
        PartDefinition plate = root.addOrReplaceChild(
            "plate",
            CubeListBuilder.create().texOffs(64, 96).addBox(-5.7f, 0.0f, -4.0f, 11.4f, 0.6f, 8.0f),
            PartPose.offset(0.0f, 15.5f, -6.5f));
        plate.addOrReplaceChild(
            "rim",
            CubeListBuilder.create()
                .texOffs(64, 96).addBox(-5.7f, -0.5f, -4.0f, 11.4f, 0.5f, 0.4f)
                .addBox(-5.7f, -0.5f, 3.6f, 11.4f, 0.5f, 0.4f)
                .addBox(-5.7f, -0.5f, -3.6f, 0.4f, 0.5f, 7.2f)
                .addBox(5.3f, -0.5f, -3.6f, 0.4f, 0.5f, 7.2f),
            PartPose.ZERO);
        plate.addOrReplaceChild(
            "tofu",
            CubeListBuilder.create().texOffs(0, 96).addBox(-3.0f, -3.7f, -2.5f, 6.0f, 3.7f, 5.0f),
            PartPose.ZERO);

        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * 3.1415927f / 180.0f;
        head.xRot = state.xRot * 3.1415927f / 180.0f;
        // Uses the same walk swing as the tengu but with amplitude 0.35, so at full speed the legs
        // reach ±0.35 rad.
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662) * state.walkAnimationSpeed * 0.35f;
        leftLeg.xRot = swing;
        rightLeg.xRot = -swing;
    }
}

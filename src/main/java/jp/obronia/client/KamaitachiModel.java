/*
 * Builds and animates the kamaitachi's model. layer() lays out an "upper" group holding head,
 * robe, arms and tail, plus two short legs attached directly to the root, and it is registered
 * under LAYER. The constructor keeps the parts it moves. setupAnim first applies look angles, a
 * walk swing and a tail sway. It then overrides arm and torso pitch with a fixed pose chosen by
 * the render state's phase, and finally layers the attack swing onto the right arm.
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

public final class KamaitachiModel extends EntityModel<KamaitachiRenderState> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Obronia.id("kamaitachi"), "main");

    /**
     * Pivot at y 20 that carries the whole upper body, so tilting it leans head, arms and tail
     * together while the legs stay planted.
     */
    private final ModelPart upper;
    private final ModelPart head;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart tail;

    /**
     * The arms and tail are children of upper, not root, so they are fetched from it; every name
     * must match layer().
     */
    public KamaitachiModel(ModelPart root) {
        super(root);
        upper = root.getChild("upper");
        head = upper.getChild("head");
        leftArm = upper.getChild("left_arm");
        rightArm = upper.getChild("right_arm");
        tail = upper.getChild("tail");
        leftLeg = root.getChild("left_leg");
        rightLeg = root.getChild("right_leg");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty group with no cubes of its own, used only as a shared pivot.
        PartDefinition upper = root.addOrReplaceChild("upper", CubeListBuilder.create(), PartPose.offset(0.0f, 20.0f, 0.0f));
        PartDefinition head = upper.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-3.0f, -6.0f, -3.0f, 6.0f, 6.0f, 6.0f), PartPose.offset(0.0f, -9.0f, 0.0f));
        head.addOrReplaceChild("muzzle", CubeListBuilder.create()
                .texOffs(64, 0)
                .addBox(-2.0f, -2.8f, -5.7f, 4.0f, 2.6f, 3.0f), PartPose.ZERO);
        head.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(128, 0)
                .addBox(-0.7f, -2.4f, -5.95f, 1.4f, 1.0f, 0.5f), PartPose.ZERO);
        // Appending side gives distinct names such as "ear-1" and "ear1"; a repeated name would
        // make addOrReplaceChild replace the first ear with the second.
        for (int side : new int[]{-1, 1}) {
            head.addOrReplaceChild("ear" + side, CubeListBuilder.create()
                    .texOffs(0, 0)
                    .addBox(-1.0f, -1.0f, -0.7f, 2.0f, 2.0f, 1.4f), PartPose.offset(side * 2.4f, -6.0f, -0.3f));
            head.addOrReplaceChild("earinner" + side, CubeListBuilder.create()
                    .texOffs(192, 0)
                    .addBox(-0.55f, -0.65f, -0.8f, 1.1f, 1.3f, 0.3f), PartPose.offset(side * 2.4f, -6.0f, -0.3f));
            // Eye tilt uses -side, so the right eye (x -1.7) tilts +0.18 rad and the left eye (x
            // +1.7) tilts -0.18, a mirrored slant.
            head.addOrReplaceChild("eye" + side, CubeListBuilder.create()
                    .texOffs(128, 0)
                    .addBox(-0.65f, -0.35f, -0.25f, 1.3f, 0.7f, 0.5f), PartPose.offsetAndRotation(side * 1.7f, -3.5f, -3.1f, 0.0f, 0.0f, -side * 0.18f));
        }
        upper.addOrReplaceChild("robe", CubeListBuilder.create()
                .texOffs(0, 64)
                .addBox(-3.4f, -9.0f, -2.0f, 6.8f, 10.0f, 4.0f), PartPose.ZERO);
        upper.addOrReplaceChild("collar", CubeListBuilder.create()
                .texOffs(128, 64)
                .addBox(-0.8f, -0.5f, -0.3f, 1.6f, 5.0f, 0.6f), PartPose.offsetAndRotation(-1.0f, -9.0f, -2.2f, 0.0f, 0.0f, -0.45f));
        upper.addOrReplaceChild("belt", CubeListBuilder.create()
                .texOffs(64, 64)
                .addBox(-3.5f, -3.2f, -2.2f, 7.0f, 1.8f, 4.4f), PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            // side 1 gives left_arm at x +4 and side -1 gives right_arm at x -4. Only the right
            // arm gets the kama and blade, so the weapon follows that arm's swing.
            PartDefinition arm = upper.addOrReplaceChild(side == 1 ? "left_arm" : "right_arm", CubeListBuilder.create()
                    .texOffs(0, 64)
                    .addBox(-1.5f, -1.0f, -1.5f, 3.0f, 6.5f, 3.0f)
                    .texOffs(0, 0)
                    .addBox(-1.1f, 5.5f, -1.2f, 2.2f, 1.4f, 2.4f), PartPose.offset(4 * side, -8.0f, 0.0f));
            if (side == -1) {
                arm.addOrReplaceChild("kama", CubeListBuilder.create()
                        .texOffs(64, 64)
                        .addBox(-0.45f, 3.0f, -3.0f, 0.9f, 9.0f, 0.9f), PartPose.ZERO)
                        .addOrReplaceChild("blade", CubeListBuilder.create()
                                .texOffs(192, 64)
                                .addBox(-4.5f, 2.5f, -3.2f, 5.0f, 0.9f, 1.3f)
                                .addBox(-5.2f, 3.3f, -3.2f, 1.0f, 2.0f, 1.3f), PartPose.ZERO);
            }
            // The legs sit under root at y 20, the same height as upper's pivot, so leaning upper
            // doesn't move them.
            root.addOrReplaceChild(side == 1 ? "left_leg" : "right_leg", CubeListBuilder.create()
                    .texOffs(0, 0)
                    .addBox(-1.0f, 0.0f, -1.2f, 2.0f, 3.0f, 2.4f), PartPose.offset(1.8f * side, 20.0f, 0.0f))
                    .addOrReplaceChild("sandal", CubeListBuilder.create()
                            .texOffs(64, 64)
                            .addBox(-1.3f, 3.0f, -2.0f, 2.6f, 1.0f, 3.7f), PartPose.ZERO);
        }
        // The tip box starts at z 5.8, just inside the tail's end at z 6, so the two overlap
        // slightly and the tip moves with the tail.
        upper.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.2f, -1.2f, 0.0f, 2.4f, 2.4f, 6.0f), PartPose.offsetAndRotation(0.0f, -2.0f, 2.0f, -0.25f, 0.0f, 0.0f))
                .addOrReplaceChild("tip", CubeListBuilder.create()
                        .texOffs(128, 0)
                        .addBox(-1.0f, -1.0f, 5.8f, 2.0f, 2.0f, 2.0f), PartPose.ZERO);
        // The 256 by 256 size must match the texture, and the mesh is scaled up by 1.59.
        return LayerDefinition.create(mesh, 256, 256)
                .apply(MeshTransformer.scaling(1.59f));
    }

    /**
     * Order matters. The walk swing sets the arm pitches first, the phase branches may overwrite
     * them, and the attack term is subtracted last so it applies on top of whichever pose won.
     */
    @Override
    public void setupAnim(KamaitachiRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * 3.1415927f / 180.0f;
        head.xRot = state.xRot * 3.1415927f / 180.0f;
        // With speed 1 at walkAnimationPos 0, swing is 0.8, so the legs pitch ±0.8 rad and the
        // arms ∓0.4.
        float swing = (float) Math.cos(state.walkAnimationPos * 0.8) * state.walkAnimationSpeed * 0.8f;
        leftLeg.xRot = swing;
        rightLeg.xRot = -swing;
        leftArm.xRot = -swing * 0.5f;
        rightArm.xRot = swing * 0.5f;
        tail.yRot = (float) Math.sin(state.ageInTicks * 0.1) * 0.12f;
        // Phase 1 raises the right arm to -1.4 rad, phase 2 leans the body 0.35 rad forward, and
        // phase 3 lowers the right arm; other phase values keep the walk pose for the arms.
        if (state.phase == 1) {
            rightArm.xRot = -1.4f;
            leftArm.xRot = -0.4f;
            upper.xRot = 0.12f;
        } else if (state.phase == 2) {
            upper.xRot = 0.35f;
            rightArm.xRot = -0.7f;
            leftArm.xRot = 0.5f;
        } else if (state.phase == 3) {
            rightArm.xRot = 0.5f;
            upper.xRot = 0.1f;
        }
        // The term is sin(progress·π)·1.4: 0 at progress 0, a full 1.4 rad at 0.5, and back near 0
        // at 1. In phase 1 at mid-swing, the right arm reaches -2.8 rad.
        rightArm.xRot -= (float) Math.sin(state.attackProgress * Math.PI) * 1.4f;
    }
}

/*
 * Defines and poses a two-form creature model: a four-legged fox with nine tails, and a smaller
 * humanoid, both baked from the single layer that layer() describes. The constructor looks up the
 * fox and human groups, the fox head, four legs and nine tails by the child names layer() gives
 * them, so a name or count changed in one place must change in the other. Each frame setupAnim
 * shows exactly one form, chosen by state.fox. It then turns the fox head toward the look angles,
 * swings the legs in diagonal pairs and sways the tails.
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

public final class KyubiModel extends EntityModel<KyubiRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("kyubi"), "main");
    private final ModelPart fox;
    private final ModelPart human;
    private final ModelPart head;
    /**
     * Sized to match the four "leg" children that layer() creates and the constructor loop fills.
     */
    private final ModelPart[] legs = new ModelPart[4];
    /**
     * Sized to match the nine "tail" children; each entry holds only the base segment, and the
     * later segments follow it as its children.
     */
    private final ModelPart[] tails = new ModelPart[9];

    public KyubiModel(ModelPart root) {
        super(root);
        fox = root.getChild("fox");
        human = root.getChild("human");
        // This is the fox head only; the human head is never looked up, so it does not follow the
        // look angles.
        head = fox.getChild("head");
        for (int i = 0; i < 4; i++) legs[i] = fox.getChild("leg" + i);
        for (int i = 0; i < 9; i++) tails[i] = fox.getChild("tail" + i);
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // An empty group at zero pose, so setting its visible flag hides or shows the whole fox
        // subtree at once.
        PartDefinition fox = root.addOrReplaceChild("fox", CubeListBuilder.create(), PartPose.ZERO);
        fox.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(128, 0).addBox(-7, -2, -8, 14, 15, 14)
                .texOffs(128, 0).addBox(-6, 0, 6, 12, 13, 14)
                .texOffs(128, 64).addBox(-5, 7, -8.2F, 10, 6, 0.6F), PartPose.ZERO);
        fox.addOrReplaceChild("ruff", CubeListBuilder.create()
                .texOffs(128, 64).addBox(-6, -8, -10, 12, 12, 5)
                .texOffs(128, 0).addBox(-5, -9, -7, 10, 10, 8), PartPose.ZERO);

        // The head pivot is offset to (0, -9, -11), so the look rotations in setupAnim turn it
        // about that point, and the nose, ears and eyes added as its children turn with it.
        PartDefinition head = fox.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(128, 0).addBox(-5.5F, -9, -6, 11, 10, 10)
                        .texOffs(128, 64).addBox(-5.7F, -2.5F, -6.2F, 11.4F, 3.5F, 5)
                        .texOffs(128, 64).addBox(-3.5F, -3, -10, 7, 4, 5)
                        .texOffs(128, 64).addBox(-2.2F, -2.5F, -13, 4.4F, 3.2F, 4),
                PartPose.offset(0, -9, -11));
        head.addOrReplaceChild("nose", CubeListBuilder.create().texOffs(64, 0).addBox(-1.6F, -2.2F, -13.5F, 3.2F, 1.8F, 1.0F), PartPose.ZERO);
        // side takes the values -1 and 1, which mirror the X offset and the roll, and produce
        // child names such as "ear-1" and "ear1".
        for (int side : new int[]{-1, 1}) {
            head.addOrReplaceChild("ear" + side, CubeListBuilder.create()
                            .texOffs(128, 0).addBox(-2.1F, -6, -1.2F, 4.2F, 6, 2.4F)
                            .texOffs(128, 0).addBox(-1.3F, -8, -0.8F, 2.6F, 3, 1.6F)
                            .texOffs(0, 0).addBox(-1.1F, -5.6F, -1.4F, 2.2F, 4.6F, 0.4F),
                    PartPose.offsetAndRotation(side * 3.8F, -8, 0, 0, 0, side * 0.18F));
            head.addOrReplaceChild("eye" + side, CubeListBuilder.create().texOffs(64, 0).addBox(-1.5F, -0.65F, -0.3F, 3, 1.3F, 0.6F),
                    PartPose.offsetAndRotation(side * 3.5F, -4.1F, -6.3F, 0, 0, -side * 0.17F));
        }
        // i % 2 picks x = -5 or 5 and i < 2 picks z = -5 or 14, so i=0 sits at (-5,13,-5), 1 at
        // (5,13,-5), 2 at (-5,13,14) and 3 at (5,13,14).
        for (int i = 0; i < 4; i++) {
            fox.addOrReplaceChild("leg" + i, CubeListBuilder.create()
                            .texOffs(128, 0).addBox(-2, 0, -2, 4, 7, 4)
                            .texOffs(64, 0).addBox(-2, 7, -2, 4, 3, 4)
                            .texOffs(64, 0).addBox(-2.1F, 9, -3.4F, 4.2F, 2, 5.5F),
                    PartPose.offset(i % 2 == 0 ? -5 : 5, 13, i < 2 ? -5 : 14));
        }
        // (i - 4) runs from -4 to 4, fanning the tails around the middle one. For i=0 the offset x
        // is -2, yaw is -0.32, roll is -1.0 and pitch is 0.62+0.08=0.70; i=4 is centred with pitch
        // 0.62.
        for (int i = 0; i < 9; i++) {
            // Each tail is a chain of segments: tail -> middle -> end -> tip -> point
            PartDefinition tail = fox.addOrReplaceChild("tail" + i, CubeListBuilder.create()
                            .texOffs(128, 0).addBox(-2.2F, -2.2F, 0, 4.4F, 4.4F, 9), PartPose.offsetAndRotation((i - 4) * 0.5F, 5, 18, 0.62F + Math.abs(i - 4) * 0.02F, (i - 4) * 0.08F, (i - 4) * 0.25F))
                    .addOrReplaceChild("middle", CubeListBuilder.create()
                            .texOffs(128, 0).addBox(-2.4F, -2.4F, 0, 4.8F, 4.8F, 11), PartPose.offsetAndRotation(0, 0, 8, 0.3F, 0, 0))
                    .addOrReplaceChild("end", CubeListBuilder.create()
                            .texOffs(128, 0).addBox(-2.5F, -2.5F, 0, 5, 5, 10), PartPose.offsetAndRotation(0, 0, 10, 0.24F, 0, 0));
            // addOrReplaceChild returns the child it creates, so tail here holds the "end"
            // segment, and tip and point extend the chain from there.
            tail.addOrReplaceChild("tip", CubeListBuilder.create()
                            .texOffs(128, 64).addBox(-2.2F, -2.2F, 0, 4.4F, 4.4F, 8), PartPose.offsetAndRotation(0, 0, 9, 0.17F, 0, 0))
                    .addOrReplaceChild("point", CubeListBuilder.create()
                            .texOffs(128, 64).addBox(-1.3F, -1.3F, 0, 2.6F, 2.6F, 4), PartPose.offsetAndRotation(0, 0, 7, 0.12F, 0, 0));
        }

        // An empty group for the humanoid form, toggled against the fox group in setupAnim.
        PartDefinition human = root.addOrReplaceChild("human", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition humanHead = human.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5F, -6, -3.5F, 7, 6, 7)
                        .texOffs(64, 0).addBox(-3.7F, -6.3F, 2.6F, 7.4F, 14, 1),
                PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            humanHead.addOrReplaceChild("ear" + side, CubeListBuilder.create().texOffs(128, 0).addBox(-1, -2, -0.7F, 2, 2, 1.4F),
                    PartPose.offset(side * 2.6F, -6, -1));
        }
        human.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 64).addBox(-3.5F, 0, -2, 7, 12, 4)
                        .texOffs(0, 128).addBox(-4.5F, 10, -2.7F, 9, 13, 5.4F)
                        .texOffs(128, 64).addBox(-3.8F, 7.5F, -2.3F, 7.6F, 3, 4.6F),
                PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            human.addOrReplaceChild("arm" + side, CubeListBuilder.create()
                            .texOffs(0, 64).addBox(-1.8F, 0, -2, 3.6F, 12, 4)
                            .texOffs(0, 0).addBox(-1.5F, 12, -1.5F, 3, 2, 3),
                    PartPose.offset(side * 5, 0, 0));
        }
        human.addOrReplaceChild("feet", CubeListBuilder.create().texOffs(192, 64).addBox(-3.5F, 23, -2.5F, 7, 1, 5), PartPose.ZERO);
        // The texture sheet is 256 by 192, the size that every texOffs above is laid out against.
        return LayerDefinition.create(mesh, 256, 192);
    }

    @Override
    public void setupAnim(KyubiRenderState state) {
        super.setupAnim(state);
        fox.visible = state.fox;
        human.visible = !state.fox;
        // The state angles are in degrees and ModelPart rotations are in radians; for example a
        // yaw of 90 becomes π/2.
        head.yRot = state.yRot * (float) Math.PI / 180.0F;
        head.xRot = state.xRot * (float) Math.PI / 180.0F;
        for (int i = 0; i < 4; i++) {
            // Legs 0 and 3 use phase 0 and legs 1 and 2 use π, so diagonal pairs move together.
            // The swing scales with walkAnimationSpeed, so it is zero while the entity stands
            // still.
            legs[i].xRot = (float) Math.cos(state.walkAnimationPos * 0.7 + (i == 0 || i == 3 ? 0 : Math.PI)) * state.walkAnimationSpeed * 0.45F;
        }
        for (int i = 0; i < 9; i++) {
            // Keeps the same base yaw that layer() gives each tail, and adds a slow sine sway of
            // ±0.04 rad whose phase shifts by 0.5 per tail, so the tails do not move in unison.
            tails[i].yRot = (i - 4) * 0.08F + (float) Math.sin(state.ageInTicks * 0.06 + i * 0.5) * 0.04F;
            // Restates the base pitch from layer() and adds 0.18 while windup is positive; for
            // example tail 0 goes from 0.70 to 0.88.
            tails[i].xRot = 0.62F + Math.abs(i - 4) * 0.02F + (state.windup > 0 ? 0.18F : 0);
        }
    }
}

// Stand-in for Minecraft's SpiderModel: head, two body boxes and eight legs that swing with walking.
package net.minecraft.client.model.monster.spider;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SpiderModel extends EntityModel<LivingEntityRenderState> {
    private final ModelPart head;
    private final ModelPart[] legs = new ModelPart[8];

    public SpiderModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        for (int index = 0; index < legs.length; index++) {
            legs[index] = root.getChild("leg" + index);
        }
    }

    public static LayerDefinition createSpiderBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(32, 4).addBox(-4, -4, -8, 8, 8, 8),
            PartPose.offset(0, 15, -3));
        root.addOrReplaceChild("body0", CubeListBuilder.create().addBox(-3, -3, -3, 6, 6, 6),
            PartPose.offset(0, 15, 0));
        root.addOrReplaceChild("body1", CubeListBuilder.create().texOffs(0, 12).addBox(-5, -4, -6, 10, 8, 12),
            PartPose.offset(0, 15, 9));
        for (int index = 0; index < 8; index++) {
            int side = index % 2 == 0 ? 1 : -1;
            float z = 2 - (index / 2) * 1.5f;
            // Minecraft's spider model names its legs by side and position, such as
            // right_hind_leg, rather than leg0 to leg7, so asking getChild for the game's names
            // throws NoSuchElementException here.
            root.addOrReplaceChild("leg" + index,
                CubeListBuilder.create().texOffs(18, 0).addBox(side > 0 ? -1 : -15, -1, -1, 16, 2, 2),
                PartPose.offsetAndRotation(side * 4, 15, z, 0, side * (0.6f - (index / 2) * 0.4f), side * 0.6f));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
        for (int index = 0; index < legs.length; index++) {
            float phase = state.walkAnimationPos * 1.3f + (index / 2) * (float) Math.PI / 2;
            legs[index].yRot += (float) Math.cos(phase) * 0.4f * state.walkAnimationSpeed;
            legs[index].zRot += Math.abs((float) Math.sin(phase) * 0.4f) * state.walkAnimationSpeed;
        }
    }
}

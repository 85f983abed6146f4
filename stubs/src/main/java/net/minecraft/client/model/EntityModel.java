// Stand-in for Minecraft's EntityModel: a baked part tree whose poses are reset before each setupAnim.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    private final ModelPart root;
    private final List<ModelPart> parts;

    protected EntityModel(ModelPart root) {
        this.root = root;
        this.parts = root.getAllParts();
    }

    public final ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
        for (ModelPart part : parts) {
            part.resetPose();
        }
    }
}

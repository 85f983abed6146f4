/*
 * Draws fox villagers with FoxVillagerModel and a 0.3 shadow radius. Each frame it copies
 * appearance and role into a reusable render state, and it picks the texture from role.
 */
package jp.obronia.client;

import jp.obronia.Obronia;
import jp.obronia.FoxVillager;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class FoxVillagerRenderer extends MobRenderer<FoxVillager, FoxVillagerRenderState, FoxVillagerModel> {
    public FoxVillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new FoxVillagerModel(context.bakeLayer(FoxVillagerModel.LAYER)), 0.3f);
    }

    @Override
    public FoxVillagerRenderState createRenderState() {
        return new FoxVillagerRenderState();
    }

    @Override
    public void extractRenderState(FoxVillager entity, FoxVillagerRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The model reads appearance to hide ears or tail.
        state.appearance = entity.appearance();
        state.role = entity.role();
    }

    @Override
    public Identifier getTextureLocation(FoxVillagerRenderState state) {
        // Role 3 resolves to textures/entity/fox_villager_3.png, so each role value the entity can
        // report needs a matching texture file.
        return Obronia.id("textures/entity/fox_villager_" + state.role + ".png");
    }
}

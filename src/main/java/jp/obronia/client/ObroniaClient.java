/*
 * The client entry point pairs each entity type with a renderer and each model layer key with the
 * factory that builds its geometry. Renderers bake their layers through these keys when
 * constructed, so every layer a renderer uses must be registered here. Projectiles reuse the
 * vanilla ThrownItemRenderer with different scales.
 */
package jp.obronia.client;

import jp.obronia.KyubiContent;
import jp.obronia.OrochiContent;
import jp.obronia.Otake;
import jp.obronia.SpiderNest;
import jp.obronia.Yokai;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.EntityType;

public final class ObroniaClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ModelLayerRegistry.registerModelLayer(OrochiModel.BODY, OrochiModel::bodyLayer);
        ModelLayerRegistry.registerModelLayer(OrochiModel.HEAD, OrochiModel::headLayer);
        EntityRendererRegistry.register(OrochiContent.BODY, OrochiRenderer::new);
        EntityRendererRegistry.register(OrochiContent.HEAD, OrochiHeadRenderer::new);
        ModelLayerRegistry.registerModelLayer(KyubiModel.LAYER, KyubiModel::layer);
        EntityRendererRegistry.register(KyubiContent.BOSS, KyubiRenderer::new);
        // ThrownItemRenderer takes a scale and a full-bright flag: the fire draws at 0.4 scale and
        // ignores world lighting, while the blades and stone render lit normally.
        EntityRendererRegistry.register(KyubiContent.FIRE, c -> new ThrownItemRenderer(c, 0.4f, true));
        // Otakemaru's layer and Shuten's layer below are separate keys that both build the same
        // OniModel.layer(true) geometry, unlike the OniModel.LAYER registration that uses the
        // no-argument factory.
        ModelLayerRegistry.registerModelLayer(OtakemaruRenderer.LAYER, () -> OniModel.layer(true));
        EntityRendererRegistry.register(Otake.BOSS, OtakemaruRenderer::new);
        // The guard reuses the generic oni renderer instead of a dedicated one.
        EntityRendererRegistry.register(Otake.GUARD, OniRenderer::new);
        EntityRendererRegistry.register(Otake.PLAYER_BLADE, c -> new ThrownItemRenderer(c, 1.0f, false));
        EntityRendererRegistry.register(Otake.BLADE, c -> new ThrownItemRenderer(c, 2.5f, false));
        ModelLayerRegistry.registerModelLayer(TsuchigumoRenderer.LAYER, TsuchigumoRenderer::layer);
        EntityRendererRegistry.register(SpiderNest.BOSS, TsuchigumoRenderer::new);
        ModelLayerRegistry.registerModelLayer(FoxVillagerModel.LAYER, FoxVillagerModel::layer);
        EntityRendererRegistry.register(Yokai.FOX_VILLAGER, FoxVillagerRenderer::new);
        ModelLayerRegistry.registerModelLayer(YukiOnnaModel.LAYER, YukiOnnaModel::layer);
        EntityRendererRegistry.register(Yokai.YUKI_ONNA, YukiOnnaRenderer::new);
        ModelLayerRegistry.registerModelLayer(TenguModel.LAYER, TenguModel::layer);
        EntityRendererRegistry.register(Yokai.TENGU, TenguRenderer::new);
        ModelLayerRegistry.registerModelLayer(KamaitachiModel.LAYER, KamaitachiModel::layer);
        EntityRendererRegistry.register(Yokai.KAMAITACHI, KamaitachiRenderer::new);
        ModelLayerRegistry.registerModelLayer(KarakasaModel.LAYER, KarakasaModel::layer);
        EntityRendererRegistry.register(Yokai.KARAKASA, KarakasaRenderer::new);
        ModelLayerRegistry.registerModelLayer(TanukiModel.LAYER, TanukiModel::layer);
        EntityRendererRegistry.register(Yokai.TANUKI, TanukiRenderer::new);
        ModelLayerRegistry.registerModelLayer(KappaModel.LAYER, KappaModel::layer);
        EntityRendererRegistry.register(Yokai.KAPPA, KappaRenderer::new);
        ModelLayerRegistry.registerModelLayer(TofuKozoModel.LAYER, TofuKozoModel::layer);
        EntityRendererRegistry.register(Yokai.TOFU_KOZO, TofuKozoRenderer::new);
        ModelLayerRegistry.registerModelLayer(NopperaboModel.LAYER, NopperaboModel::layer);
        EntityRendererRegistry.register(Yokai.NOPPERABO, NopperaboRenderer::new);
        ModelLayerRegistry.registerModelLayer(HyakumeModel.LAYER, HyakumeModel::layer);
        EntityRendererRegistry.register(Yokai.HYAKUME, HyakumeRenderer::new);
        ModelLayerRegistry.registerModelLayer(ShutenRenderer.LAYER, () -> OniModel.layer(true));
        EntityRendererRegistry.register(Yokai.SHUTEN, ShutenRenderer::new);
        ModelLayerRegistry.registerModelLayer(OniModel.LAYER, OniModel::layer);
        // The variant collections are typed as Object, so each element is cast to a raw EntityType
        // to let the same OniRenderer factory register for every variant; a non-EntityType element
        // would throw ClassCastException here.
        for (Object variant : Yokai.ONI_VARIANTS) {
            @SuppressWarnings({"unchecked", "rawtypes"}) EntityType type = (EntityType) variant;
            EntityRendererRegistry.register(type, OniRenderer::new);
        }
        ModelLayerRegistry.registerModelLayer(KooniModel.LAYER, KooniModel::layer);
        // The same raw-type cast lets every kooni variant share KooniRenderer and the layer
        // registered just above.
        for (Object variant : Yokai.KOONI) {
            @SuppressWarnings({"unchecked", "rawtypes"}) EntityType type = (EntityType) variant;
            EntityRendererRegistry.register(type, KooniRenderer::new);
        }
        EntityRendererRegistry.register(Yokai.KOONI_STONE, c -> new ThrownItemRenderer(c, 0.35f, false));
    }
}

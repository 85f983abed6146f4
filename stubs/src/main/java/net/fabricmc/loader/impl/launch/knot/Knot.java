// Stand-in for Fabric's Knot launcher: the start. Loads the mods, creates the server and its levels, joins a player and ticks.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class Knot {
    private static boolean initialized;

    private Knot() {
    }

    // The mods' side of the start, once per process: fabric.mod.json, then the main and the client entrypoints.
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // The game's bootstrap: the vanilla blocks and items are registered before any mod loads or any recipe is read.
        if (net.minecraft.world.item.Items.AIR.asItem() == null) throw new IllegalStateException("items not registered");
        FabricLoaderImpl.INSTANCE.load();
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    // A server on the world folder (null: nothing saved) with the overworld and a level per data/*/dimension/*.json.
    public static MinecraftServer startServer(Path worldFolder) {
        initialize();
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        RegistryAccess registries = new RegistryAccess();
        Registry<DamageType> damageTypes = registries.add(new Registry<>(Registries.DAMAGE_TYPE));
        loader.resources("damage_type", ".json").forEach((id, text) -> {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            damageTypes.add(ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse(id)),
                    new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
        });
        DamageTypes.bootstrap(damageTypes);
        Registry<Enchantment> enchantments = registries.add(new Registry<>(Registries.ENCHANTMENT));
        // Only these three enchantments get entries, each a bare Enchantment, whereas Minecraft
        // fills this registry from every enchantment JSON in the loaded data packs.
        for (ResourceKey<Enchantment> key : List.of(Enchantments.SHARPNESS, Enchantments.EFFICIENCY, Enchantments.UNBREAKING)) {
            enchantments.add(key, new Enchantment());
        }
        MinecraftServer server = new MinecraftServer(worldFolder, registries);
        RecipeManager recipes = new RecipeManager();
        loader.resources("recipe", ".json").forEach((id, text) ->
                recipes.load(Identifier.parse(id), JsonParser.parseString(text).getAsJsonObject()));
        server.setRecipeManager(recipes);
        server.createLevel(Level.OVERWORLD, 0L);
        for (Map.Entry<String, String> dimension : loader.resources("dimension", ".json").entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension.getKey()));
            ServerLevel level = server.createLevel(key, 0L);
            JsonObject generator = JsonParser.parseString(dimension.getValue()).getAsJsonObject().getAsJsonObject("generator");
            // Only minecraft:flat generators get their settings read here; Minecraft builds every
            // generator type from its settings and gives each level the world's seed rather than
            // 0.
            if (generator.get("type").getAsString().equals("minecraft:flat")) {
                level.setFlatLayers(layers(generator.getAsJsonObject("settings").getAsJsonArray("layers")));
            }
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    private static List<BlockState> layers(JsonArray layers) {
        List<BlockState> states = new ArrayList<>();
        for (JsonElement layer : layers) {
            JsonObject json = layer.getAsJsonObject();
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(json.get("block").getAsString())).defaultBlockState();
            for (int i = 0; i < json.get("height").getAsInt(); i++) {
                states.add(state);
            }
        }
        return states;
    }

    /**
     * Fabric's Knot main sets up its class loader and hands off to the game's own main class; this
     * one builds a server itself, places one player at the overworld's surface height at 0, 0,
     * runs the given number of ticks (200 by default) and stops the server.
     */
    public static void main(String[] args) throws Exception {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 200;
        Path world = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("obronia-world");
        MinecraftServer server = startServer(world);
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld);
        player.setPos(0.5, overworld.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        server.getPlayerList().placeNewPlayer(player, overworld);
        System.out.println("Mods: " + FabricLoaderImpl.INSTANCE.mods().stream().map(m -> m.get("id").getAsString()).toList()
                + ", mixin configs " + FabricLoaderImpl.INSTANCE.mixinConfigs());
        System.out.println("Registered under obronia: " + count(BuiltInRegistries.BLOCK) + " blocks, "
                + count(BuiltInRegistries.ITEM) + " items, " + count(BuiltInRegistries.ENTITY_TYPE) + " entity types, "
                + count(BuiltInRegistries.BLOCK_ENTITY_TYPE) + " block entity types; "
                + EntityRendererRegistry.renderers().size() + " entity renderers, " + ModelLayerRegistry.layers().size() + " model layers");
        List<String> levels = new ArrayList<>();
        server.getAllLevels().forEach(level -> levels.add(level.dimension().identifier().toString()));
        System.out.println("Levels: " + levels);
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
        System.out.println("Ran " + ticks + " ticks; server tick count " + server.getTickCount());
        for (ServerLevel level : server.getAllLevels()) {
            List<String> alive = new ArrayList<>();
            for (Entity entity : level.getEntities(null, new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7))) {
                alive.add(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            }
            System.out.println("Entities alive in " + level.dimension().identifier() + ": " + alive);
        }
        server.stopServer();
        System.out.println("Server stopped; saved data in " + world);
    }

    private static int count(Registry<?> registry) {
        int n = 0;
        for (Object value : registry) {
            if (registry.getKey(cast(value)).getNamespace().equals("obronia")) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }
}

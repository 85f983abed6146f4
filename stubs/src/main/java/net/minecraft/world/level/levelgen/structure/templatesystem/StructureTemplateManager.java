// Stand-in for Minecraft's StructureTemplateManager: loads data/<ns>/structure/<path>.nbt templates from the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final Map<Identifier, Optional<StructureTemplate>> templates = new HashMap<>();
    private final ClassLoader loader;

    public StructureTemplateManager() { this(StructureTemplateManager.class.getClassLoader()); }

    public StructureTemplateManager(ClassLoader loader) { this.loader = loader; }

    public StructureTemplate getOrCreate(Identifier id) {
        return templates.computeIfAbsent(id, this::load).orElseGet(() -> {
            StructureTemplate empty = new StructureTemplate();
            templates.put(id, Optional.of(empty));
            return empty;
        });
    }

    private Optional<StructureTemplate> load(Identifier id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(in));
            return Optional.of(template);
        } catch (IOException e) {
            // A read failure propagates here as an unchecked exception, whereas the game logs it
            // and treats the template as missing.
            throw new UncheckedIOException(e);
        }
    }
}

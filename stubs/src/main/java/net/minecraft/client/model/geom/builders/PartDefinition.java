// Stand-in for Minecraft's PartDefinition: a tree of declared cubes and poses, baked into ModelParts.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public final class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        return addOrReplaceChild(name, new PartDefinition(List.copyOf(cubes.cubes), pose));
    }

    public PartDefinition addOrReplaceChild(String name, PartDefinition child) {
        // Replacing a name drops the old child's own children here; Minecraft copies them onto the
        // new child.
        children.put(name, child);
        return child;
    }

    public PartDefinition transformed(UnaryOperator<PartPose> transform) {
        PartDefinition copy = new PartDefinition(cubes, transform.apply(pose));
        copy.children.putAll(children);
        return copy;
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeDefinition cube : cubes) {
            baked.add(cube.bake(textureWidth, textureHeight));
        }
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(textureWidth, textureHeight)));
        ModelPart part = new ModelPart(baked, parts);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}

// Stand-in for Minecraft's AttributeMap: one AttributeInstance per attribute the entity's kind supplies.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        // Every supplied attribute gets its instance up front here, while the game's map creates
        // each one lazily on first lookup.
        supplier.baseValues().forEach((attribute, base) -> this.instances.put(attribute, new AttributeInstance(attribute, base)));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.instances.get(attribute);
    }

    public Collection<AttributeInstance> getInstances() {
        return this.instances.values();
    }
}

// Stand-in for Minecraft's EntityType: factory, category and size of a kind of entity.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final ResourceKey<EntityType<?>> key;
    private final int clientTrackingRange;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune, ResourceKey<EntityType<?>> key, int clientTrackingRange) {
        this.clientTrackingRange = clientTrackingRange;
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.key = key;
    }

    /**
     * There is no feature-flag check here, while Minecraft returns null for a type not enabled in
     * the level.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return this.factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    public int clientTrackingRange() {
        return this.clientTrackingRange;
    }

    public String getDescriptionId() {
        return "entity." + this.key.identifier().getNamespace() + "." + this.key.identifier().getPath();
    }

    public Component getDescription() {
        return Component.translatable(this.getDescriptionId());
    }

    @Override
    public String toString() {
        return "EntityType[" + this.key.identifier() + "]";
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped in this stub, while Minecraft's builder keeps it on the built
         * type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = this.dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /**
         * Ignored in this stub, while Minecraft stores the update interval on the built type.
         */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        /**
         * Ignored in this stub, while Minecraft leaves the built type with no loot table.
         */
        public Builder<T> noLootTable() {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this.factory, this.dimensions, this.fireImmune, key, this.clientTrackingRange);
        }
    }
}

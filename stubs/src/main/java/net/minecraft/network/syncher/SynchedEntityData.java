// Stand-in for Minecraft's SynchedEntityData: an entity's synced values in a map; set() tells the holder.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity holder;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity holder, Map<Integer, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    /**
     * The owner class is ignored and ids come from one global counter, whereas the game numbers
     * ids per entity class hierarchy and caps them at a byte-sized limit.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!this.values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Undefined synced data id " + accessor.id() + " for " + this.holder);
        }
        return (T) this.values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Object old = this.get(accessor);
        if (!Objects.equals(old, value)) {
            this.values.put(accessor.id(), value);
            this.holder.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final Entity holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (this.values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            }
            this.values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(this.holder, this.values);
        }
    }
}

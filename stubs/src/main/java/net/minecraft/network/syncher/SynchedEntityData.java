// Stand-in for Minecraft 1.21.1's host API (not the game's code): an entity's synced values.
// Changed values are marked dirty; the integrated host copies them to the client's copy of the
// entity each tick.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps values in a plain array indexed by accessor id and gives the owning entity no callbacks;
 * in the game, set and assignValues also notify the entity through onSyncedDataUpdated.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object[] values;
    private final boolean[] dirty;
    private boolean anyDirty;

    private SynchedEntityData(Object[] values) {
        this.values = values;
        this.dirty = new boolean[values.length];
    }

    /** Ids run on from the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    id = LAST_ID.get(c) + 1;
                    break;
                }
            }
        }
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty[accessor.id()] = true;
            anyDirty = true;
        }
    }

    public boolean isDirty() {
        return anyDirty;
    }

    /** The changed values as (id, value) pairs, clearing the marks. */
    public List<Object[]> packDirty() {
        List<Object[]> out = new ArrayList<>();
        // Nothing changed gives an empty list here, whereas the game's packDirty returns null in
        // that case.
        if (!anyDirty) return out;
        for (int i = 0; i < values.length; i++) {
            if (dirty[i]) {
                out.add(new Object[] {i, values[i]});
                dirty[i] = false;
            }
        }
        anyDirty = false;
        return out;
    }

    /** Every value, for a new client copy. */
    public List<Object[]> getAll() {
        List<Object[]> out = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) out.add(new Object[] {i, values[i]});
        }
        return out;
    }

    public void assignValues(List<Object[]> entries) {
        for (Object[] e : entries) values[(Integer) e[0]] = e[1];
    }

    public static class Builder {
        private final Object[] values = new Object[64];
        private int size;

        /**
         * The owner is ignored, while the game keeps it so that value changes reach the entity.
         */
        public Builder(Object owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            values[accessor.id()] = value;
            size = Math.max(size, accessor.id() + 1);
            return this;
        }

        /**
         * Unset slots stay null here, whereas the game's build throws if an id below the highest
         * defined one was never given a value.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(java.util.Arrays.copyOf(values, size));
        }
    }
}

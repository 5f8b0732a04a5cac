/*
 * Declares the two hostile entity types in the "stalker" namespace and supplies their attribute
 * sets. The holders only resolve after the deferred register has run. The attribute event then
 * reads them and pairs each type with the attributes its entity class builds.
 */
package com.lornetec.registry;

import com.lornetec.entity.HunterEntity;
import com.lornetec.entity.StalkerEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entity types. */
public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> REGISTRY =
            DeferredRegister.create(Registries.ENTITY_TYPE, "stalker");

    /**
     * The entity is 0.98 blocks wide and 1.95 tall and is immune to fire. The client tracking
     * range of 12 is counted in chunks, and an update interval of 2 sends position updates every
     * second tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HunterEntity>> HUNTER = REGISTRY.register("hunter",
            () -> EntityType.Builder.of(HunterEntity::new, MobCategory.MONSTER)
                    .sized(0.98f, 1.95f)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .updateInterval(2)
                    .build("hunter"));

    /**
     * At 6 blocks tall but only 0.9 wide, this entity is much taller than the other one. Its
     * tracking range of 16 chunks also keeps it visible from farther away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StalkerEntity>> STALKER = REGISTRY.register("stalker",
            () -> EntityType.Builder.of(StalkerEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 6.0f)
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(2)
                    .build("stalker"));

    private ModEntities() {}

    /**
     * Each living entity type needs an attribute set or it cannot spawn. get() requires the entity
     * types to be registered already when this event fires.
     */
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(HUNTER.get(), HunterEntity.createAttributes().build());
        event.put(STALKER.get(), StalkerEntity.createAttributes().build());
    }
}

/*
 * Blocks vanilla mob spawns near players who are targeted, meaning they have an active hunt or an
 * assigned Stalker, and can clear ordinary mobs around such a player. Spawn checks compare
 * horizontal distance against isolationRadius. Clearing uses a box around the player and filters
 * out hunters, Stalkers and protected mobs. Both paths do nothing while isolateDuringEvents is
 * off.
 */
package com.lornetec.hunt;

import com.lornetec.ai.StalkerManager;
import com.lornetec.config.HunterConfig;
import com.lornetec.entity.HunterEntity;
import com.lornetec.entity.StalkerEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * While a player is targeted by a hunt or a Stalker, vanilla mob spawning is suppressed around
 * them and nearby mobs can be cleared. Anomalies themselves are never touched, and neither are
 * named, persistent or tamed mobs, or villagers.
 */
public final class Isolation {

    private Isolation() {
    }

    /** True while the player has an active hunt or a Stalker assigned to them. */
    public static boolean isTargeted(ServerPlayer player) {
        // Either manager may be null, so each one is checked on its own.
        HuntManager hunts = HuntManager.get();
        if (hunts != null) {
            Hunt hunt = hunts.getHunt(player.getUUID());
            if (hunt != null && hunt.state.isActive()) {
                return true;
            }
        }
        StalkerManager stalkers = StalkerManager.get();
        return stalkers != null && stalkers.entityFor(player) != null;
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!HunterConfig.SERVER.isolateDuringEvents.get()) {
            return;
        }
        MobSpawnType type = event.getSpawnType();
        // Other spawn types, such as spawn eggs, commands or breeding, are never suppressed.
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION
                && type != MobSpawnType.SPAWNER && type != MobSpawnType.REINFORCEMENT) {
            return;
        }
        if (isAnomaly(event.getEntity())) {
            return;
        }
        // Only the X and Z of the spawn are passed, so height difference is ignored.
        if (nearTargetedPlayer(event.getLevel().getLevel(), event.getX(), event.getZ())) {
            event.setSpawnCancelled(true);
        }
    }

    /** Discards the mobs around the player that are safe to delete. */
    public static void clearAround(ServerPlayer player) {
        if (!HunterConfig.SERVER.isolateDuringEvents.get()) {
            return;
        }
        double radius = HunterConfig.SERVER.isolationRadius.get();
        // A zero or negative radius turns clearing off.
        if (radius <= 0) {
            return;
        }
        // The inflated box reaches radius in every axis, including vertically. With radius 32, its
        // horizontal corners sit about 45 blocks away, further than the circle used for spawn
        // checks.
        AABB box = player.getBoundingBox().inflate(radius);
        List<Mob> mobs = player.serverLevel().getEntitiesOfClass(Mob.class, box, Isolation::removable);
        for (Mob mob : mobs) {
            // The mobs are collected first and then discarded, so the entity query is not changed
            // while it runs.
            mob.discard();
        }
    }

    private static boolean removable(Mob mob) {
        if (isAnomaly(mob) || mob.hasCustomName() || mob.isPersistenceRequired()) {
            return false;
        }
        if (mob instanceof TamableAnimal tamed && tamed.isTame()) {
            return false;
        }
        // Mobs that are already dead or dying are skipped.
        return !(mob instanceof Villager) && mob.isAlive();
    }

    private static boolean isAnomaly(Object entity) {
        return entity instanceof HunterEntity || entity instanceof StalkerEntity;
    }

    private static boolean nearTargetedPlayer(ServerLevel level, double x, double z) {
        double radius = HunterConfig.SERVER.isolationRadius.get();
        // Squared distances avoid a square root. With radius 48 the limit is 2304, so a spawn 30
        // blocks off in both X and Z (1800) counts as near.
        double radiusSq = radius * radius;
        // Only players in the same level as the spawn are checked.
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - x;
            double dz = player.getZ() - z;
            if (dx * dx + dz * dz > radiusSq) {
                continue;
            }
            if (isTargeted(player)) {
                return true;
            }
        }
        return false;
    }
}

package com.lornetec.hunt;

import com.lornetec.GameTest;
import com.lornetec.entity.HunterEntity;

import java.util.function.BooleanSupplier;

/** A game test around the player's hunt: reads it from the manager and ticks until something holds. */
abstract class HuntGameTest extends GameTest {

    Hunt hunt() {
        return HuntManager.get().getHunt(game.player().getUUID());
    }

    HunterEntity hunter() {
        return game.server().overworld().getAllEntities().stream()
                .filter(HunterEntity.class::isInstance).map(HunterEntity.class::cast).findFirst().orElse(null);
    }

    /** Ticks until the condition holds, at most cap ticks; tells whether it came to hold. */
    boolean tickUntil(int cap, BooleanSupplier condition) {
        for (int i = 0; i < cap && !condition.getAsBoolean(); i++) game.tick(1);
        return condition.getAsBoolean();
    }
}

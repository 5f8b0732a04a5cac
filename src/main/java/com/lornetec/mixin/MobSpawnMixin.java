package com.lornetec.mixin;

import com.lornetec.hunt.Isolation;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spawn isolation: at the start of a mob's {@code finalizeSpawn}, asks {@link Isolation}
 * whether the spawn should be blocked and, if so, discards the mob. The spawn reason is
 * passed along so the check can tell where the spawn came from.
 */
@Mixin(class_1308.class)
public abstract class MobSpawnMixin {

    /**
     * Runs at HEAD so the check happens before any of the mob's spawn setup.
     */
    @Inject(method = "finalizeSpawn", at = @At("HEAD"), cancellable = true)
    private void stalker$isolateDuringEvents(class_5425 levelAccessor,
                                             class_1266 difficulty,
                                             class_3730 reason,
                                             class_1315 spawnData,
                                             class_2487 dataTag,
                                             CallbackInfoReturnable<class_1315> cir) {
        class_1308 self = (class_1308) (Object) this;
        class_3218 level = levelAccessor.method_8410();
        // With no level obtained, the spawn proceeds unchanged.
        if (level == null) {
            return;
        }
        if (Isolation.shouldBlockSpawn(level, self, reason)) {
            self.method_31472();
            // Setting the return value cancels finalizeSpawn, so a blocked mob is discarded and
            // the caller gets back the spawn data it passed in.
            cir.setReturnValue(spawnData);
        }
    }

}

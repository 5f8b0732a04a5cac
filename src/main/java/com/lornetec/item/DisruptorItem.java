package com.lornetec.item;

import com.lornetec.client.ClientHuntState;
import com.lornetec.config.HunterConfig;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DisruptorItem extends Item {

    public DisruptorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The hunt is changed only when isClientSide is false. With no active hunt, the use fails
        // on either side and nothing below runs.
        if (!level.isClientSide) {
            Hunt hunt = HuntManager.huntOf(player);
            if (hunt == null || !hunt.state.isActive()) {
                return InteractionResultHolder.fail(stack);
            }
            // Assigning instead of adding means each use restarts the disruption at the configured
            // length rather than stacking it.
            hunt.disruptedTicks = HunterConfig.SERVER.empDisruptDurationTicks.get();
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        } else if (!ClientHuntState.getState().isActive()) {
            // The client reads the hunt from its synced state, so it fails with the server.
            return InteractionResultHolder.fail(stack);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.9F, 1.8F);

        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    player.getX(), player.getY() + 1.0, player.getZ(), 80, 1.2, 0.8, 1.2, 0.4);
        }

        // The 200-tick cooldown applies whenever the method gets this far, whatever isClientSide
        // holds.
        player.getCooldowns().addCooldown(this, 200);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}

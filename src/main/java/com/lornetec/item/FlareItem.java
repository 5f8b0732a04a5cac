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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FlareItem extends Item {

    public FlareItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // As with the disruptor, the hunt is touched only when isClientSide is false. Without an
        // active hunt, no flare is used up and no cooldown starts.
        if (!level.isClientSide) {
            Hunt hunt = HuntManager.huntOf(player);
            if (hunt == null || !hunt.state.isActive()) {
                return InteractionResultHolder.fail(stack);
            }
            // The value is overwritten rather than added, so a second flare refreshes the
            // deterrence and does not extend it.
            hunt.deterredTicks = HunterConfig.SERVER.flareDeterDurationTicks.get();
        } else if (!ClientHuntState.getState().isActive()) {
            // The client reads the hunt from its synced state, so it fails with the server.
            return InteractionResultHolder.fail(stack);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 1.4F);

        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.FLAME,
                    player.getX(), player.getY() + 1.0, player.getZ(), 60, 0.6, 0.6, 0.6, 0.08);
            server.sendParticles(ParticleTypes.FLASH,
                    player.getX(), player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0.0);
        }

        // One flare is taken from the stack only when instabuild is false.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // 60-tick cooldown, against 200 for the disruptor.
        player.getCooldowns().addCooldown(this, 60);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}

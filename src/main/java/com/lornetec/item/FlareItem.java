package com.lornetec.item;

import com.lornetec.config.StalkerConfig;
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
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // As with the disruptor, the hunt is touched only when f_46443_ is false. Without an
        // active hunt, no flare is used up and no cooldown starts.
        if (!level.f_46443_) {
            Hunt hunt = HuntManager.huntOf(player);
            if (hunt == null || !hunt.state.isActive()) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // The value is overwritten rather than added, so a second flare refreshes the
            // deterrence and does not extend it.
            hunt.deterredTicks = StalkerConfig.SERVER.flareDeterDurationTicks.get();
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 1.4F);

        if (level instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123744_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 60, 0.6, 0.6, 0.6, 0.08);
            server.m_8767_(ParticleTypes.f_123747_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0, 0, 0, 0.0);
        }

        // One flare is taken from the stack only when f_35937_ is false.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // 60-tick cooldown, against 200 for the disruptor.
        player.m_36335_().m_41524_(this, 60);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}

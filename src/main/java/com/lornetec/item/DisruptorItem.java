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

public class DisruptorItem extends Item {

    public DisruptorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The hunt is checked and changed only when f_46443_ is false. With no active hunt, the
        // use fails there and nothing below runs.
        if (!level.f_46443_) {
            Hunt hunt = HuntManager.huntOf(player);
            if (hunt == null || !hunt.state.isActive()) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // Assigning instead of adding means each use restarts the disruption at the configured
            // length rather than stacking it.
            hunt.disruptedTicks = StalkerConfig.SERVER.empDisruptDurationTicks.get();
            stack.m_41622_(1, player, holder -> holder.m_21190_(hand));
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11738_, SoundSource.PLAYERS, 0.9F, 1.8F);

        if (level instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_175830_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 80, 1.2, 0.8, 1.2, 0.4);
        }

        // The 200-tick cooldown applies whenever the method gets this far, whatever f_46443_
        // holds.
        player.m_36335_().m_41524_(this, 200);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}

// Stand-in for Minecraft 1.21.1's host API (not the game's code): a player's connection, server
// side: sends packets to the client and takes the client's chat, commands, item use and block edits.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public Connection getConnection() {
        return connection;
    }

    /** A chat line: posted as ServerChatEvent, then broadcast unless cancelled. */
    public void handleChat(String text) {
        Component message = Component.translatable("chat.type.text", player.getName(), text);
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, message));
        if (!event.isCanceled()) player.server.getPlayerList().broadcastSystemMessage(event.getMessage(), false);
    }

    public void handleChatCommand(String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Uses the held item; the stack it hands back replaces the one in the hand. */
    public void handleUseItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return;
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        ItemStack after = result.getObject();
        player.setItemInHand(hand, after.isEmpty() ? ItemStack.EMPTY : after);
    }

    /** Breaking a block, unless a BreakEvent handler cancels it. */
    public boolean handleBreakBlock(BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir() || !player.getAbilities().mayBuild) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled()) return false;
        return player.level().destroyBlock(pos, true);
    }

    /** Placing a block, unless an EntityPlaceEvent handler cancels it. */
    public boolean handlePlaceBlock(BlockPos pos, BlockState state) {
        if (!player.level().getBlockState(pos).isAir() || !player.getAbilities().mayBuild) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.level(), pos, state, player)).isCanceled()) return false;
        return player.level().setBlock(pos, state, 3);
    }
}

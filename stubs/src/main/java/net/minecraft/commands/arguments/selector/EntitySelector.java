// Stand-in for Minecraft 1.21.1's host API (not the game's code): a player named, or @s / @p.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String text) {
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found;
        if (text.equals("@s")) {
            found = source.getPlayer();
        } else if (text.equals("@p")) {
            found = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                double d = player.position().distanceToSqr(source.getPosition());
                if (d < best) {
                    best = d;
                    found = player;
                }
            }
        } else {
            // Here @a, @r and @e are looked up as names and find nobody; Minecraft treats them as
            // selectors.
            found = source.getServer().getPlayerList().getPlayerByName(text);
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}

// Stand-in for Minecraft 1.21.1's host API (not the game's code): a player argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(String word) throws CommandSyntaxException {
        // Rejects UUIDs and accepts any word starting with @ unchecked, unlike Minecraft's parser.
        if (word.isEmpty() || word.length() > 16 && !word.startsWith("@")) throw new CommandSyntaxException("Invalid name or UUID");
        return new EntitySelector(word);
    }
}

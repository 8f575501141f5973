/*
 * Stand-in for Minecraft's EntityArgument (not the real one), for players only: reads a player
 * name (1 to 16 of 0-9 A-Z a-z _) or one of the selectors @a (every player), @s (the player
 * running the command) and @p (the nearest player: the one running it, else the first to join, as
 * every stand-in player stands at the origin). The selector is resolved against the server's
 * player list when the command reads it, and finding no player is an error, as in the game.
 */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {

    /** A parsed player name or selector, resolved when the command reads it. */
    public record Selector(String text) {}

    private EntityArgument() {}

    /** One or more players. */
    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    /** The players the argument selects for the source. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        ServerPlayer self = source.player();
        List<ServerPlayer> found = switch (text) {
            case "@a" -> List.copyOf(online);
            case "@s" -> {
                if (self == null) {
                    throw new CommandSyntaxException("An entity is required to run this command here", null, -1);
                }
                yield List.of(self);
            }
            case "@p" -> self != null ? List.of(self) : online.stream().limit(1).toList();
            default -> online.stream().filter(player -> player.m_36316_().getName().equalsIgnoreCase(text)).toList();
        };
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found", null, -1);
        }
        return found;
    }

    @Override
    public Selector parse(String word) throws CommandSyntaxException {
        if (word.startsWith("@")) {
            if (!word.equals("@a") && !word.equals("@s") && !word.equals("@p")) {
                throw new CommandSyntaxException("Unknown selector type '" + word + "'", null, -1);
            }
        } else if (word.isEmpty() || word.length() > 16 || !word.chars().allMatch(c -> c >= '0' && c <= '9'
                || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_')) {
            throw new CommandSyntaxException("Invalid player name '" + word + "'", null, -1);
        }
        return new Selector(word);
    }
}

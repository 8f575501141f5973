/* Stand-in for Minecraft's Commands (not the real one): the node factories commands are built with. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandNode;
import com.mojang.brigadier.arguments.ArgumentType;

public final class Commands {

    private Commands() {}

    /** A literal word. */
    public static CommandNode<CommandSourceStack> m_82127_(String word) {
        return CommandNode.literal(word);
    }

    /** A named argument of the type. */
    public static <T> CommandNode<CommandSourceStack> m_82129_(String name, ArgumentType<T> type) {
        return CommandNode.argument(name, type);
    }
}

/*
 * Registers an operator command tree under the mod id with two branches. "research revoke" takes a
 * set of players and one key or every key. "research reload" reloads the JSON research. Both
 * executors first need a legacy runtime and report an unavailable message otherwise. A revoke
 * immediately sends each player's remaining completed list through BookNetwork. A reload hands its
 * result to BookNetwork, then reports counts and up to eight individual errors.
 */
package github.com.gengyoubo.tcmodern.lib.book;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.research.TcResearch;
import github.com.gengyoubo.tcmodern.lib.TcModernLib;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Operator commands for revoking research and reloading the JSON research. */
@Mod.EventBusSubscriber(modid = TcModernLib.MOD_ID)
public final class BookCommand {
    /**
     * Argument value that expands to every research key. It is offered first among the
     * suggestions.
     */
    private static final String ALL = "all";

    private BookCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Delegates to the package-private overload, so the same tree can be built on any
        // dispatcher, not only the one carried by the event.
        register(event.getDispatcher());
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root node, so it gates both the revoke and reload
        // branches. Suggestions are rebuilt on every request from the current runtime's keys, so
        // keys added by a reload appear without re-registering. With no runtime, only "all" is
        // offered.
        dispatcher.register(Commands.m_82127_(TcModernLib.MOD_ID)
                .requires(source -> source.m_6761_(BookLogic.CHEAT_PERMISSION))
                .then(Commands.m_82127_("research")
                        .then(Commands.m_82127_("revoke")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("research", StringArgumentType.word())
                                                .suggests((context, builder) ->
                                                        SharedSuggestionProvider.m_82981_(
                                                                Stream.concat(Stream.of(ALL),
                                                                        TcModernApi.runtime()
                                                                                .map(TcResearch::keys)
                                                                                .orElse(List.of())
                                                                                .stream()),
                                                                builder))
                                                .executes(BookCommand::revoke))))
                        .then(Commands.m_82127_("reload")
                                .executes(BookCommand::reload))));
    }

    /**
     * Returns the number of targeted players, or 0 when no runtime exists. For example, revoking
     * "all" from two players revokes every key for each and returns 2.
     */
    private static int revoke(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        String key = StringArgumentType.getString(context, "research");
        Optional<LegacyRuntime> runtime = TcModernApi.runtime();
        if (runtime.isEmpty()) {
            source.m_81352_(Component.m_237115_("commands.tcmodernlib.unavailable"));
            return 0;
        }
        // Any word other than "all" is passed on as a single key without checking that it exists.
        // The per-player count shown afterwards comes from the revocation result, so an unknown
        // key simply reports 0 removed.
        List<String> keys = key.equals(ALL) ? TcResearch.keys(runtime.get()) : List.of(key);
        for (ServerPlayer player : targets) {
            TcResearch.Revocation result =
                    TcResearch.revokeAndSnapshot(runtime.get(), player, keys);
            BookNetwork.research(player, result.completed());
            // Held in a local so the deferred feedback supplier captures this iteration's count.
            int removed = result.removed();
            source.m_288197_(() -> Component.m_237110_(
                    "commands.tcmodernlib.research.revoke", removed, player.m_5446_()), true);
        }
        return targets.size();
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        Optional<LegacyRuntime> runtime = TcModernApi.runtime();
        if (runtime.isEmpty()) {
            source.m_81352_(Component.m_237115_("commands.tcmodernlib.unavailable"));
            return 0;
        }
        ResearchLoader.Result result = ResearchLoader.reload(runtime.get());
        // The reload result goes to BookNetwork before any feedback is sent.
        BookNetwork.reloaded(source.m_81377_(), result);
        source.m_288197_(() -> Component.m_237110_("commands.tcmodernlib.research.reload",
                result.categories(), result.research(), result.errors().size()), true);
        // At most eight errors are echoed one by one, while the summary already carries the full
        // count. With 20 errors, 12 appear only as part of that number.
        result.errors().stream().limit(8).forEach(error ->
                source.m_81352_(Component.m_237113_(error)));
        // Returns the number of research entries loaded, so a reload that loads none returns 0.
        return result.research();
    }
}

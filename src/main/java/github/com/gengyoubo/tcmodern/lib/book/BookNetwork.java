/*
 * Carries Thaumonomicon book traffic over one versioned channel. Clients send Action requests, and
 * the server runs them through BookLogic on its main thread. The server pushes Reloaded payloads
 * (load counts, errors and research file contents) and ResearchSync progress lists, and the client
 * hands both to BookClient. register() must run first, because every sender uses the static
 * channel it creates. A reload broadcasts new contents to everyone and then completes auto-unlock
 * entries for each player, while a login sends only that player the last load result, without
 * errors.
 */
package github.com.gengyoubo.tcmodern.lib.book;

import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.research.TcResearch;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.client.book.BookClient;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "tcmodernlib")
public final class BookNetwork {
    /**
     * Both the client and the server acceptance tests compare against this exact string, so a peer
     * with any other value is refused; a change to any payload layout needs a new value here.
     */
    private static final String VERSION = "3";

    public enum Kind {
        BUY, NOTE, COMPLETE, REVOKE, CATEGORY_COMPLETE, CATEGORY_RESET, ALL_COMPLETE, ALL_RESET, RELOAD, SAVE, DELETE, MOVE
    }

    /**
     * Fields are written and read in the same order. key is limited to 256 characters and data to
     * 262144, and column and row go as variable-length ints.
     */
    public record Action(Kind kind, String key, boolean cascade, String data, int column, int row) {
        /**
         * Shorthand for requests that carry no data or grid position: data becomes empty and
         * column and row become zero.
         */
        public Action(Kind kind, String key, boolean cascade) {
            this(kind, key, cascade, "", 0, 0);
        }

        void write(FriendlyByteBuf out) {
            out.m_130068_(kind);
            out.m_130072_(key, 256);
            out.writeBoolean(cascade);
            out.m_130072_(data, 262144);
            out.m_130130_(column);
            out.m_130130_(row);
        }

        static Action read(FriendlyByteBuf in) {
            return new Action(in.m_130066_(Kind.class), in.m_130136_(256), in.readBoolean(),
                    in.m_130136_(262144), in.m_130242_(), in.m_130242_());
        }
    }

    /**
     * announce is true when sent from reloaded() and false at login; contents maps research file
     * ids to their JSON text.
     */
    public record Reloaded(int categories, int research, List<String> errors, Map<String, String> contents, boolean announce) {
        void write(FriendlyByteBuf out) {
            out.m_130130_(categories);
            out.m_130130_(research);
            // Writes at most 64 errors, each cut to 512 characters, so the count always falls
            // within what read() accepts.
            out.m_130130_(Math.min(errors.size(), 64));
            errors.stream().limit(64).forEach(error -> out.m_130072_(error.length() > 512 ? error.substring(0, 512) : error, 512));
            out.m_130130_(contents.size());
            contents.forEach((id, json) -> {
                out.m_130072_(id, 256);
                out.m_130072_(json, 262144);
            });
            out.writeBoolean(announce);
        }

        static Reloaded read(FriendlyByteBuf in) {
            // Counts are checked before looping: a negative count, more than 64 errors or more
            // than 8192 files throws, and the payload is rejected.
            int categories = in.m_130242_(), research = in.m_130242_(), count = in.m_130242_();
            if (count < 0 || count > 64) throw new IllegalArgumentException("Invalid reload payload");
            ArrayList<String> errors = new ArrayList<>();
            for (int i = 0; i < count; i++) errors.add(in.m_130136_(512));
            int files = in.m_130242_();
            if (files < 0 || files > 8192) throw new IllegalArgumentException("Invalid research payload");
            // TreeMap keeps contents ordered by id; the map handed out is read-only and the error
            // list is an immutable copy.
            TreeMap<String, String> contents = new TreeMap<>();
            for (int i = 0; i < files; i++) contents.put(in.m_130136_(256), in.m_130136_(262144));
            return new Reloaded(categories, research, List.copyOf(errors), Collections.unmodifiableMap(contents), in.readBoolean());
        }
    }

    /**
     * Completed research keys for one player; each key may be up to Short.MAX_VALUE characters.
     */
    public record ResearchSync(List<String> completed) {
        void write(FriendlyByteBuf out) {
            out.m_130130_(completed.size());
            completed.forEach(key -> out.m_130072_(key, Short.MAX_VALUE));
        }

        static ResearchSync read(FriendlyByteBuf in) {
            int count = in.m_130242_();
            // Rejects negative counts and counts above 65536 before the list is sized from the
            // count.
            if (count < 0 || count > 65_536) throw new IllegalArgumentException("Invalid research progress count");
            ArrayList<String> completed = new ArrayList<>(count);
            for (int i = 0; i < count; i++) completed.add(in.m_130136_(Short.MAX_VALUE));
            return new ResearchSync(List.copyOf(completed));
        }
    }

    /**
     * Null until register() runs; every send path below depends on it.
     */
    private static SimpleChannel channel;

    private BookNetwork() {}

    public static void register() {
        channel = NetworkRegistry.newSimpleChannel(
                ResourceLocation.fromNamespaceAndPath("tcmodernlib", "thaumonomicon"),
                () -> VERSION,
                VERSION::equals,
                VERSION::equals);
        // Id 0 travels client-to-server only, and ids 1 and 2 travel server-to-client only; both
        // sides must register the same ids in the same way.
        channel.registerMessage(0, Action.class, Action::write, Action::read,
                BookNetwork::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        channel.registerMessage(1, Reloaded.class, Reloaded::write, Reloaded::read,
                BookNetwork::receive, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        channel.registerMessage(2, ResearchSync.class, ResearchSync::write, ResearchSync::read,
                BookNetwork::receiveResearch, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Runs on the client; the server side receives the action in handle().
     */
    public static void send(Action action) {
        channel.sendToServer(action);
    }

    /** Sends the player's completed research keys to their client. */
    public static void research(ServerPlayer player, List<String> completed) {
        // List.copyOf snapshots the keys, so later changes to the caller's list don't reach the
        // packet.
        channel.send(PacketDistributor.PLAYER.with(() -> player), new ResearchSync(List.copyOf(completed)));
    }

    public static void reloaded(MinecraftServer server, ResearchLoader.Result result) {
        // Errors are passed in full here and trimmed by Reloaded.write; announce is true, marking
        // this as a fresh reload rather than a login sync.
        channel.send(PacketDistributor.ALL.noArg(), new Reloaded(result.categories(), result.research(),
                result.errors(), ResearchLoader.contents(), true));
        // Award every auto-unlock entry that comes from a loaded research file to all online players.
        TcModernApi.runtime().ifPresent(runtime -> {
            // Only entries whose key has a loaded source file count, so AUTO_UNLOCK entries
            // without one are not granted here.
            List<String> automatic = TcThaumonomicon.snapshot(runtime).stream()
                    .flatMap(category -> category.entries().stream())
                    .filter(entry -> ResearchLoader.source(entry.key()) != null && entry.has(TcResearchEntry.Flag.AUTO_UNLOCK))
                    .map(TcResearchEntry::key)
                    .toList();
            // With no auto-unlock entries there is no per-player work.
            if (automatic.isEmpty()) return;
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                TcResearch.completeOnly(runtime, player, automatic);
            }
        });
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Client-side player entities are ignored; only server players get the sync.
        if (event.getEntity() instanceof ServerPlayer player) {
            ResearchLoader.Result last = ResearchLoader.last();
            // Sends the result of the last load with errors left out and announce false, so a
            // login is not presented as a reload.
            channel.send(PacketDistributor.PLAYER.with(() -> player), new Reloaded(
                    last.categories(), last.research(), List.of(), ResearchLoader.contents(), false));
        }
    }

    private static void handle(Action action, Supplier<NetworkEvent.Context> context) {
        // enqueueWork moves the book logic onto the main thread before the player is touched.
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            // Without a sender there is no player to act for, so the action is dropped.
            if (player != null) BookLogic.handle(player, action);
        });
        // Marked handled straight away; the queued work runs later.
        context.get().setPacketHandled(true);
    }

    private static void receive(Reloaded reloaded, Supplier<NetworkEvent.Context> context) {
        // DistExecutor runs the inner supplier only on the client, so BookClient is never reached
        // on a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> BookClient.reloaded(reloaded)));
        context.get().setPacketHandled(true);
    }

    /**
     * Same pattern as receive(), passing the completed keys to BookClient.
     */
    private static void receiveResearch(ResearchSync progress, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> BookClient.research(progress.completed())));
        context.get().setPacketHandled(true);
    }
}

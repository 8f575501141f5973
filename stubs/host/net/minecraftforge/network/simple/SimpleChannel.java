/*
 * Stand-in for Forge's SimpleChannel (not the real one): registered messages travel between the
 * integrated server and its one client as bytes. send (to the client) and sendToServer write the
 * message's index and run its encoder into a FriendlyByteBuf, then the receiving side reads the
 * index, runs the decoder and calls the handler with a NetworkEvent.Context, all before the send
 * returns; on the server the context's sender is the server player of the client's LocalPlayer.
 * A message sent to a player the client does not play is encoded but not received, as it goes to
 * that player's own client.
 * A message registered for one direction cannot be sent the other way, and an unregistered
 * message class cannot be sent (IllegalArgumentException); nor can anything on a channel whose
 * versions do not match, or to the server from a client that has not joined one
 * (IllegalStateException).
 */
package net.minecraftforge.network.simple;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MAX_INDEX = 255;

    private final ResourceLocation name;
    private final boolean versionsMatch;
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    /** Made by NetworkRegistry.newSimpleChannel. */
    public SimpleChannel(ResourceLocation name, boolean versionsMatch) {
        this.name = name;
        this.versionsMatch = versionsMatch;
    }

    /** Throws IllegalArgumentException for an index (0 to 255) or a class already registered. */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (index < 0 || index > MAX_INDEX) {
            throw new IllegalArgumentException("Message index out of range: " + index);
        }
        Message<M> message = new Message<>(index, type, encoder, decoder, handler, direction);
        if (byIndex.putIfAbsent(index, message) != null) {
            throw new IllegalArgumentException("Message index " + index + " is already used on " + name);
        }
        if (byType.putIfAbsent(type, message) != null) {
            byIndex.remove(index);
            throw new IllegalArgumentException(type.getName() + " is already registered on " + name);
        }
    }

    /** Delivers the message to the target's side (for a player: the client playing that player). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.m_91087_();
        LocalPlayer player = client == null ? null : client.f_91074_;
        deliver(target.getDirection(), message, null, target.reaches(player == null ? null : player.serverPlayer()));
    }

    /** Delivers the message from the client (Minecraft.m_91087_()) to the server it has joined. */
    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.m_91087_();
        LocalPlayer player = client == null ? null : client.f_91074_;
        if (player == null) {
            throw new IllegalStateException("No client connected to a server to send " + message + " on " + name);
        }
        deliver(NetworkDirection.PLAY_TO_SERVER, message, player.serverPlayer(), true);
    }

    private <M> void deliver(NetworkDirection direction, M message, @Nullable ServerPlayer sender, boolean received) {
        if (!versionsMatch) {
            throw new IllegalStateException("Channel " + name + " does not accept its own version");
        }
        Message<?> registered = byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException(message.getClass().getName() + " is not registered on " + name);
        }
        if (registered.direction().isPresent() && registered.direction().get() != direction) {
            throw new IllegalArgumentException(message.getClass().getName() + " cannot be sent " + direction);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeByte(registered.index());
        registered.encode(message, buffer);
        if (received) {
            receive(direction, buffer, sender);
        }
    }

    private void receive(NetworkDirection direction, FriendlyByteBuf buffer, @Nullable ServerPlayer sender) {
        Message<?> message = byIndex.get(buffer.readByte() & 0xFF);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        message.handle(buffer, context);
        if (!context.getPacketHandled()) {
            LOGGER.warn("Message {} on {} was not marked as handled", message.type().getName(), name);
        }
    }

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {

        void encode(Object message, FriendlyByteBuf buffer) {
            encoder.accept(type.cast(message), buffer);
        }

        void handle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M decoded = decoder.apply(buffer);
            handler.accept(decoded, () -> context);
        }
    }
}

/*
 * Stand-in for Forge's PacketDistributor (not the real one): who a message is sent to. The
 * stand-in has one client, which gets every message sent to all players and those sent to the
 * player it plays; another player's client is not modelled.
 */
package net.minecraftforge.network;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);
    /** Every player: the one integrated client gets the message once. */
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);

    private final NetworkDirection direction;

    private PacketDistributor(NetworkDirection direction) {
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(direction, Objects.requireNonNull(target.get(), "No player to send to"));
    }

    /** The target of a distributor that needs no argument (ALL). */
    public PacketTarget noArg() {
        return new PacketTarget(direction, "all players");
    }

    /** A resolved destination. */
    public static final class PacketTarget {
        private final NetworkDirection direction;
        private final Object recipient;

        PacketTarget(NetworkDirection direction, Object recipient) {
            this.direction = direction;
            this.recipient = recipient;
        }

        /** Stand-in only (the game sends over each player's connection): whether the client playing player gets it. */
        public boolean reaches(ServerPlayer player) {
            return !(recipient instanceof ServerPlayer target) || target == player;
        }

        /** The direction a message to this target travels. */
        public NetworkDirection getDirection() {
            return direction;
        }

        @Override
        public String toString() {
            return direction + " " + recipient;
        }
    }
}

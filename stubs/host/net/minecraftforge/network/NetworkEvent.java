/*
 * Stand-in for Forge's NetworkEvent (not the real one): only its Context, which message handlers
 * get. In the stand-in every message is handled on the thread that sent it, so enqueued work runs
 * at once.
 */
package net.minecraftforge.network;

import com.mojang.logging.LogUtils;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class NetworkEvent {
    private static final Logger LOGGER = LogUtils.getLogger();

    private NetworkEvent() {}

    /** What a handler knows about the message it handles. */
    public static final class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Made by the channel that delivers a message; sender is null for a message to the client. */
        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** Runs the work now; a failure is logged and completes the future exceptionally. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException | Error failure) {
                LOGGER.error("Enqueued {} message work failed", direction, failure);
                return CompletableFuture.failedFuture(failure);
            }
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        /** The server's player whose client sent the message; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** The direction the message travelled. */
        public NetworkDirection getDirection() {
            return direction;
        }
    }
}

/*
 * Stand-in for the legacy cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper
 * (not the real class): a named channel that records every message sent through sendTo and
 * delivers it to the player's client, which in this one-process game is here: the client
 * handler registered for the message's type (if any) runs at once.
 */
package cpw.mods.fml.common.network.simpleimpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper {

    /** One message sent to one player. */
    public record Sent(IMessage message, EntityPlayerMP player) {
    }

    public final String channel;
    public final List<Sent> sent = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Consumer<IMessage>> clientHandlers = new ConcurrentHashMap<>();

    public SimpleNetworkWrapper(String channel) {
        this.channel = channel;
    }

    /** Sets what the client does with a message of that type. */
    public <M extends IMessage> void registerMessage(Class<M> type, Consumer<M> clientHandler) {
        clientHandlers.put(type, message -> clientHandler.accept(type.cast(message)));
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        if (message == null || player == null) throw new IllegalArgumentException("Nothing to send");
        sent.add(new Sent(message, player));
        Consumer<IMessage> handler = clientHandlers.get(message.getClass());
        if (handler != null) handler.accept(message);
    }
}

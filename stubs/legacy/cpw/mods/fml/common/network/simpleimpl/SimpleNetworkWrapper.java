/*
 * Stand-in for the legacy cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper
 * (not the real class): a named channel that records every message sent through sendTo.
 */
package cpw.mods.fml.common.network.simpleimpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper {

    /** One message sent to one player. */
    public record Sent(IMessage message, EntityPlayerMP player) {
    }

    public final String channel;
    public final List<Sent> sent = new CopyOnWriteArrayList<>();

    public SimpleNetworkWrapper(String channel) {
        this.channel = channel;
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        if (message == null || player == null) throw new IllegalArgumentException("Nothing to send");
        sent.add(new Sent(message, player));
    }
}

/*
 * Stand-in for the legacy cpw.mods.fml.common.network.simpleimpl.IMessage (not the real
 * interface): a network message.
 */
package cpw.mods.fml.common.network.simpleimpl;

public interface IMessage {
}

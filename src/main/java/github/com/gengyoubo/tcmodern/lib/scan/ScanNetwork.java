/*
 * Carries resolved scan rules from the server to clients over a Forge SimpleChannel. register must
 * run before rules, which sends on the channel it creates. Each message holds the rule map and the
 * override keys. The client handler installs them into the legacy runtime and stores them as the
 * client rule map. readRules checks every count and amount against fixed limits and throws on a
 * value outside them.
 */
package github.com.gengyoubo.tcmodern.lib.scan;

import github.com.gengyoubo.tcmodern.api.scan.AspectValues;
import github.com.gengyoubo.tcmodern.api.scan.ScanKey;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ScanNetwork {
    private static SimpleChannel channel;

    private ScanNetwork() {}

    public static void register() {
        channel = NetworkRegistry.newSimpleChannel(
                ResourceLocation.fromNamespaceAndPath("tcmodernlib", "scans"), () -> "2", "2"::equals, "2"::equals);
        // Discriminator 0; the message is registered for the play-to-client direction only.
        channel.registerMessage(0, Rules.class, ScanNetwork::writeRules, ScanNetwork::readRules,
                (message, context) -> {
                    // Work is queued to the main thread; install runs before receive, so the
                    // legacy registry is updated before the client map changes.
                    context.get().enqueueWork(() -> {
                        OriginalScanBridge.install(message.values(), message.overrides());
                        ScanRules.receive(message.values());
                    });
                    context.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void rules(ServerPlayer player) {
        // Rules are rebuilt from ScanRules.server and the registry overrides for each player sent
        // to.
        channel.send(PacketDistributor.PLAYER.with(() -> player),
                new Rules(ScanRules.server(), OriginalScanBridge.overrides()));
    }

    private static void writeRules(Rules message, FriendlyByteBuf out) {
        // Wire order: rule count, then per rule the kind, an id of at most 256 chars, the override
        // flag, an aspect count and tag/amount pairs; readRules must read in the same order.
        out.m_130130_(message.values().size());
        message.values().forEach((key, values) -> {
            out.m_130068_(key.kind());
            out.m_130072_(key.id(), 256);
            // Overrides travel as a per-key flag, so an override key with no rule entry is not
            // sent.
            out.writeBoolean(message.overrides().contains(key));
            out.m_130130_(values.amounts().size());
            values.amounts().forEach((tag, amount) -> {
                out.m_130072_(tag, 64);
                out.m_130130_(amount);
            });
        });
    }

    private static Rules readRules(FriendlyByteBuf in) {
        // Limits: 8192 rules, 64 aspects per rule and amounts up to Short.MAX_VALUE, so an amount
        // of 40000 throws.
        int rules = bounded(in.m_130242_(), 8192);
        LinkedHashMap<ScanKey, AspectValues> values = new LinkedHashMap<>();
        HashSet<ScanKey> overrides = new HashSet<>();
        for (int i = 0; i < rules; i++) {
            ScanKey key = new ScanKey(in.m_130066_(ScanKey.Kind.class), in.m_130136_(256));
            if (in.readBoolean()) overrides.add(key);
            int entries = bounded(in.m_130242_(), 64);
            LinkedHashMap<String, Integer> aspects = new LinkedHashMap<>();
            // A repeated tag in one rule keeps the later amount, since put replaces it.
            for (int j = 0; j < entries; j++) aspects.put(in.m_130136_(64), bounded(in.m_130242_(), Short.MAX_VALUE));
            values.put(key, new AspectValues(aspects));
        }
        // Both collections become immutable copies before reaching the handler.
        return new Rules(Map.copyOf(values), Set.copyOf(overrides));
    }

    private static int bounded(int value, int limit) {
        // Rejects negative values as well as values above the limit.
        if (value < 0 || value > limit) throw new IllegalArgumentException("Invalid scan payload size");
        return value;
    }

    /**
     * Message body: resolved aspect values per key, plus the keys flagged as overrides.
     */
    private record Rules(Map<ScanKey, AspectValues> values, Set<ScanKey> overrides) {}
}

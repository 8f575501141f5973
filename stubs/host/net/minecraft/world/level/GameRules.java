/* Stand-in for Minecraft's GameRules (not the real one): a world's rules, passed to world creation, which is not modelled; no rule is kept. */
package net.minecraft.world.level;

public final class GameRules {

    /** The default rules. */
    public GameRules() {}
}

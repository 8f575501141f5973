/*
 * Stand-in for the legacy thaumcraft.common.CommonProxy (not the real class): holds the research
 * manager and the player knowledge (aspect pools, warp).
 */
package thaumcraft.common;

import thaumcraft.common.lib.research.PlayerKnowledge;
import thaumcraft.common.lib.research.ResearchManager;

public class CommonProxy {
    private final ResearchManager researchManager = new ResearchManager();
    private final PlayerKnowledge playerKnowledge = new PlayerKnowledge();

    public ResearchManager getResearchManager() {
        return researchManager;
    }

    public PlayerKnowledge getPlayerKnowledge() {
        return playerKnowledge;
    }
}

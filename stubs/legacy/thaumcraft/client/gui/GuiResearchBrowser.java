/*
 * Stand-in for the legacy thaumcraft.client.gui.GuiResearchBrowser (not the real class): the
 * research map of one category. Nodes are 24 pixels apart; a node at column c sits at
 * c * 24 - field_74117_m + (width - 256) / 2 + 27 across and row r at r * 24 - field_74115_n +
 * (height - 230) / 2 + 28 down. drawScreen highlights the node under the mouse; a left click on
 * the highlighted entry opens its pages when the player has completed it (per completedResearch),
 * or writes a research note when hasScribestuff is set and its parents are complete. A browser
 * made with a map position (a recipe screen going back) opens there.
 */
package thaumcraft.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategoryList;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.common.lib.research.ResearchManager;

public class GuiResearchBrowser extends GuiScreen {
    public static HashMap<String, ArrayList<String>> completedResearch = new HashMap<>();
    public static String selectedCategory;
    public static int guiMapTop;
    public static int guiMapLeft;
    public static int guiMapBottom;
    public static int guiMapRight;

    public double field_74117_m;
    public double field_74115_n;
    public LinkedList<ResearchItem> research = new LinkedList<>();
    public ResearchItem currentHighlight;
    public boolean hasScribestuff;

    public GuiResearchBrowser() {
        if (selectedCategory == null || ResearchCategories.getResearchList(selectedCategory) == null) {
            selectedCategory = ResearchCategories.researchCategories.keySet().stream().findFirst().orElse(null);
        }
        ResearchCategoryList list = selectedCategory == null ? null : ResearchCategories.getResearchList(selectedCategory);
        if (list != null) {
            research.addAll(list.research.values());
            guiMapTop = list.minDisplayColumn * 24;
            guiMapBottom = list.maxDisplayColumn * 24 + 1;
            guiMapLeft = list.minDisplayRow * 24;
            guiMapRight = list.maxDisplayRow * 24 + 1;
        }
        field_74117_m = guiMapTop;
        field_74115_n = guiMapLeft;
    }

    public GuiResearchBrowser(double mapX, double mapY) {
        this();
        field_74117_m = mapX;
        field_74115_n = mapY;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        currentHighlight = null;
        for (ResearchItem item : research) {
            if (item.isVirtual()) continue;
            int x = item.displayColumn * 24 - (int) Math.floor(field_74117_m);
            int y = item.displayRow * 24 - (int) Math.floor(field_74115_n);
            if (x < 0 || x > 210 || y < 0 || y > 180) continue;
            x += (field_146294_l - 256) / 2 + 27;
            y += (field_146295_m - 230) / 2 + 28;
            if (mouseX >= x && mouseX < x + 24 && mouseY >= y && mouseY < y + 24) currentHighlight = item;
        }
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        Minecraft minecraft = client();
        EntityPlayer player = minecraft.thePlayer;
        if (button != 0 || currentHighlight == null || player == null) return;
        String name = player.func_70005_c_();
        ArrayList<String> completed = completedResearch.get(name);
        String key = currentHighlight.key;
        if (completed != null && completed.contains(key)) {
            minecraft.displayGuiScreen(new GuiResearchRecipe(currentHighlight, 0, field_74117_m, field_74115_n));
        } else if (hasScribestuff && ResearchManager.doesPlayerHaveRequisites(name, key)) {
            ResearchManager.createResearchNoteForPlayer(player.field_70170_p, player, key);
        }
    }
}

/*
 * Stand-in for the legacy thaumcraft.client.gui.GuiResearchRecipe (not the real class): the pages
 * of one research, two at a time from page. cycle counts drawn frames (it steps recipe choices);
 * a left click on the left half turns back, on the right half forward. Escape or the inventory key
 * (legacy codes 1 and 18) goes back to the browser at the map position it was opened from.
 */
package thaumcraft.client.gui;

import net.minecraft.client.gui.GuiScreen;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;

public class GuiResearchRecipe extends GuiScreen {
    public ResearchItem research;
    public ResearchPage[] pages;
    public int page;
    public int cycle;
    public final double mapX;
    public final double mapY;

    public GuiResearchRecipe(ResearchItem research, int page, double mapX, double mapY) {
        this.research = research;
        this.pages = research.getPages() == null ? new ResearchPage[0] : research.getPages();
        this.page = page;
        this.mapX = mapX;
        this.mapY = mapY;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        cycle++;
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        if (mouseX < field_146294_l / 2) page = Math.max(0, page - 2);
        else if (page + 2 < pages.length) page += 2;
    }

    @Override
    public void keyTyped(char character, int keyCode) {
        if (keyCode == 1 || keyCode == 18) client().displayGuiScreen(new GuiResearchBrowser(mapX, mapY));
    }
}

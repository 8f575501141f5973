/* Stand-in for JEI's ITooltipBuilder (not the real one): collects tooltip lines. */
package mezz.jei.api.gui.builder;

import java.util.Collection;

import net.minecraft.network.chat.FormattedText;

public interface ITooltipBuilder {

    void add(FormattedText line);

    void addAll(Collection<? extends FormattedText> lines);
}

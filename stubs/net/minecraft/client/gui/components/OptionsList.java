// Stand-in for Minecraft's OptionsList (the game is not to be had here): the rows of an options
// screen, each an option's widget, a small widget or a header. Its widgets are the screen's widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class OptionsList extends AbstractWidget {
    private final List<AbstractWidget> rows = new ArrayList<>();
    private final Map<OptionInstance<?>, AbstractWidget> options = new LinkedHashMap<>();

    public OptionsList(Minecraft minecraft, int width, OptionsSubScreen screen) {
        super(0, 0, width, 0, Component.empty());
    }

    public void addBig(OptionInstance<?> option) {
        AbstractWidget widget = option.createButton();
        options.put(option, widget);
        rows.add(widget);
    }

    public void addSmall(AbstractWidget left, AbstractWidget right) {
        rows.add(left);
        if (right != null) rows.add(right);
    }

    public void addHeader(Component text) {
        AbstractWidget header = new AbstractWidget(0, 0, width, 9, text) {};
        header.active = false;
        rows.add(header);
    }

    /** The widget of an option in this list, or null. */
    public AbstractWidget findOption(OptionInstance<?> option) { return options.get(option); }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        this.width = width;
        this.height = layout.getContentHeight();
        this.y = layout.getHeaderHeight();
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        visitor.accept(this);
        rows.forEach(visitor);
    }
}

// Stand-in for Minecraft's Screen: keeps its widgets; drawing goes to a GuiGraphicsExtractor.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's screen, extractBackground draws nothing, so no menu background or dimmed
 * world goes behind the widgets.
 */
public abstract class Screen implements GuiEventListener {
    public static final String HEADER_SEPARATOR = "textures/gui/header_separator.png";
    public static final String FOOTER_SEPARATOR = "textures/gui/footer_separator.png";
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final Component title;
    protected Font font = new Font();
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return widgets;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }
}

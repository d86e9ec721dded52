// Stand-in for Minecraft's AbstractWidget: drawn as a line of text.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's widget, position is fixed at construction and no width or height is kept.
 */
public abstract class AbstractWidget implements GuiEventListener {
    private final int x;
    private final int y;
    protected Component message;
    public boolean active = true;

    protected AbstractWidget(int x, int y, Component message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text("[" + message.getString() + "] at " + x + "," + y + (active ? "" : " (inactive)"));
    }
}

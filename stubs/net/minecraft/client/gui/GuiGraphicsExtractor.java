// Stand-in for Minecraft's GuiGraphicsExtractor: collects the text of a frame instead of drawing it.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft, fills and blits draw nothing; only text and the last tooltip are kept.
 */
public class GuiGraphicsExtractor {
    private final StringBuilder lines = new StringBuilder();
    private String tooltip = "";

    public void text(String line) {
        lines.append(line).append('\n');
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(text.getString());
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = "Tooltip: " + text.getString() + "\n";
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void blit(String pipeline, String texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    @Override
    public String toString() {
        return lines + tooltip;
    }
}

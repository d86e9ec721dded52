// Stand-in for Minecraft's EditBox: drawn as its label, value and text colour.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft, setMaxLength is ignored, so setValue never cuts text to the maximum length,
 * which defaults to 32 there.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int textColor = 0xFFE0E0E0;
    private Component hint = Component.literal("");
    private Consumer<String> responder = s -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, message);
    }

    public void setValue(String value) {
        this.value = value;
        responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setMaxLength(int maxLength) {
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text("<" + message.getString() + "> " + (value.isEmpty() ? hint.getString() : value) + " #" + Integer.toHexString(textColor).toUpperCase());
    }
}

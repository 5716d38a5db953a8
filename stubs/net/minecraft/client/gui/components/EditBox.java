// Stand-in for Minecraft's EditBox (the game is not to be had here): a line of text the player types
// into unless it is read-only; every change reaches the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    /** The player selects all of the text and types this in its place. */
    public void insertText(String text) {
        if (editable) setValue(text);
    }

    /** The hint is drawn by the renderer, which the stand-in does not have. */
    public void setHint(Component hint) {}

    public void setEditable(boolean editable) { this.editable = editable; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
}

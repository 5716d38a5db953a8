// Stand-in for Minecraft's SpriteIconButton (the game is not to be had here): a button drawn as an
// icon; its message names it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class SpriteIconButton extends Button {
    private SpriteIconButton(int width, int height, Component message, OnPress onPress) {
        super(0, 0, width, height, message, onPress);
    }

    public static Builder builder(Component message, OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The sprite is for the renderer, which the stand-in does not have. */
        public Builder sprite(WidgetSprites sprites, int spriteWidth, int spriteHeight) { return this; }

        public SpriteIconButton build() { return new SpriteIconButton(width, height, message, onPress); }
    }
}

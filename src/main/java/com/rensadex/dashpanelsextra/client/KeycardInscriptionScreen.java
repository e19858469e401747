/*
 * Shows a keycard face with a text box and a pencil button for writing up to 32 characters on the
 * card held in a given hand. init lays both widgets out relative to a centred 128-pixel card, and
 * render draws the card texture before the widgets. Pressing the pencil or one of the two confirm
 * keys while the box takes input sends a KeycardInscribePacket with the hand and the text, then
 * closes the screen. The usual dimmed and blurred backgrounds are suppressed and the game keeps
 * running.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.network.KeycardInscribePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

public final class KeycardInscriptionScreen extends Screen {
    /**
     * The card is drawn 128 pixels square on screen from a 512-pixel texture, a 4:1 downscale.
     */
    private static final int GUI_SIZE = 128;
    private static final int TEXTURE_SIZE = 512;
    /**
     * Widget offsets are measured from the card's top-left corner, so they follow it when the
     * screen is resized.
     */
    private static final int TEXT_X = 23;
    private static final int TEXT_Y = 47;
    private static final int TEXT_WIDTH = 69;
    private static final int TEXT_HEIGHT = 14;
    private static final int INSCRIBE_X = 95;
    private static final int INSCRIBE_Y = 41;
    private static final int INSCRIBE_WIDTH = 18;
    private static final int INSCRIBE_HEIGHT = 18;
    private static final ResourceLocation CARD = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/gui/keycard/card_overlay_crisp.png");
    private static final ResourceLocation PENCIL = ResourceLocation.fromNamespaceAndPath("dashpanels", "container/panel/write_name");
    private static final ResourceLocation PENCIL_HIGHLIGHTED = ResourceLocation.fromNamespaceAndPath("dashpanels", "container/panel/write_name_highlighted");

    /**
     * Held so the packet can say whether the card is in the main hand or the other one.
     */
    private final InteractionHand hand;
    private final String initialValue;
    private EditBox inscription;
    private int left;
    private int top;

    public KeycardInscriptionScreen(InteractionHand hand, String initialValue) {
        super(Component.translatable("screen.dashpanelsextra.keycard_inscription"));
        this.hand = hand;
        this.initialValue = initialValue;
    }

    @Override
    protected void init() {
        // Centres the card, e.g. a 427-wide screen gives left = (427 - 128) / 2 = 149.
        this.left = (this.width - GUI_SIZE) / 2;
        this.top = (this.height - GUI_SIZE) / 2;

        this.inscription = new EditBox(this.font, this.left + TEXT_X, this.top + TEXT_Y, TEXT_WIDTH, TEXT_HEIGHT, Component.empty());
        // The limit is set before the value so it applies to the starting text too.
        this.inscription.setMaxLength(32);
        // Unbordered so the text sits directly on the card artwork.
        this.inscription.setBordered(false);
        this.inscription.setValue(this.initialValue);
        this.addRenderableWidget(this.inscription);

        this.addRenderableWidget(new PencilButton(
                this.left + INSCRIBE_X,
                this.top + INSCRIBE_Y,
                INSCRIBE_WIDTH,
                INSCRIBE_HEIGHT
        ));

        // Focusing the box lets the player type at once without clicking it.
        this.setInitialFocus(this.inscription);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Turning off blur and mipmapping keeps the heavily downscaled card texture sharp.
        this.minecraft.getTextureManager().getTexture(CARD).setFilter(false, false);
        // The whole 512 by 512 texture is squeezed into the 128 by 128 card area.
        graphics.blit(CARD, this.left, this.top, GUI_SIZE, GUI_SIZE, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
        // Called after the card blit so the text box and pencil draw on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so the world stays visible around the card.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Left empty to skip the blur pass as well.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The canConsumeInput check means these keys save only while the text box can take input;
        // otherwise they go to default handling.
        if ((keyCode == 257 || keyCode == 335) && this.inscription.canConsumeInput()) {
            this.saveAndClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void saveAndClose() {
        // Only the boolean for main hand and the current text are sent; the screen closes right
        // after sending.
        PacketDistributor.sendToServer(new KeycardInscribePacket(this.hand == InteractionHand.MAIN_HAND, this.inscription.getValue()));
        this.onClose();
    }

    /**
     * Returning false keeps the game running while the card is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Inner class, so a press reaches the screen's saveAndClose, the same path the confirm keys
     * use.
     */
    private final class PencilButton extends AbstractButton {
        private PencilButton(int x, int y, int width, int height) {
            super(x, y, width, height, Component.translatable("gui.dashpanelsextra.inscribe"));
        }

        @Override
        public void onPress() {
            KeycardInscriptionScreen.this.saveAndClose();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Switches to the highlighted pencil while hovered or keyboard-focused.
            graphics.blitSprite(this.isHoveredOrFocused() ? PENCIL_HIGHLIGHTED : PENCIL, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates the translated inscribe label as a standard button.
            this.defaultButtonNarrationText(output);
        }
    }
}

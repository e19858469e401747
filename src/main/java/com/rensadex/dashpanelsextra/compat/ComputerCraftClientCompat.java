/*
 * Keeps a client-side cache of terminals for computer modules on panels, and draws each cached
 * terminal into a fixed slot on the panel face. updateTerminal decodes a byte array with the
 * terminal-state stream codec and stores the resulting Terminal in the static TERMINALS map, keyed
 * by panel position plus module coordinates. renderTerminal reads that map, so a module draws
 * nothing until an update has stored a terminal under the same key. An update that reports the
 * module off, or sends empty data, removes the entry.
 */
package com.rensadex.dashpanelsextra.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dan200.computercraft.client.render.RenderTypes;
import dan200.computercraft.client.render.text.FixedWidthFontRenderer;
import dan200.computercraft.core.terminal.Terminal;
import dan200.computercraft.shared.computer.terminal.TerminalState;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ComputerCraftClientCompat {
    /**
     * One entry per module: replaced on every successful update, removed when the module is off,
     * the data is empty or there is no client level.
     */
    private static final Map<ComputerTerminalKey, Terminal> TERMINALS = new HashMap<>();

    private ComputerCraftClientCompat() {
    }

    public static void updateTerminal(BlockPos panelPos, int moduleX, int moduleY, boolean on, byte[] terminalData) {
        // immutable() keeps a mutable BlockPos handed in by the caller from changing the key after
        // it is stored.
        ComputerTerminalKey key = new ComputerTerminalKey(panelPos.immutable(), moduleX, moduleY);

        // A client level is required because its registry access is needed to decode the data, so
        // without one the entry is dropped instead.
        if (!on || terminalData == null || terminalData.length == 0 || Minecraft.getInstance().level == null) {
            TERMINALS.remove(key);
            return;
        }

        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(terminalData),
                Minecraft.getInstance().level.registryAccess()
        );
        // The finally releases the wrapping buffer even if decoding throws; in that case the
        // exception propagates and the previous terminal for this key stays cached.
        try {
            TerminalState terminalState = TerminalState.STREAM_CODEC.decode(buffer);
            TERMINALS.put(key, terminalState.create());
        } finally {
            buffer.release();
        }
    }

    public static void renderTerminal(
            BlockPos panelPos,
            int moduleX,
            int moduleY,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        Terminal terminal = TERMINALS.get(new ComputerTerminalKey(panelPos, moduleX, moduleY));
        if (terminal == null) {
            return;
        }

        // Slot bounds and depth in block-local units on the panel face.
        float left = 0.415F;
        float right = 0.585F;
        float top = 0.17F;
        float bottom = 0.29875F;
        float z = 0.453125F;
        // Terminal size in character cells (6 x 9 units each) plus a 2-unit margin on every side
        float frameWidth = terminal.getWidth() * 6 + 4.0F;
        float frameHeight = terminal.getHeight() * 9 + 4.0F;
        float slotWidth = right - left;
        float slotHeight = bottom - top;
        // Takes the smaller of the width and height scales so the whole frame fits. Example: a
        // 51x19 terminal gives a frame of 310x175, scale 0.17/310 ≈ 0.000548, and a height of
        // 175*0.000548 ≈ 0.096 ≤ 0.12875, so the width scale is kept.
        float scale = slotWidth / frameWidth;
        if (frameHeight * scale > slotHeight) {
            scale = slotHeight / frameHeight;
        }

        // The background fills the whole slot in terminal units, so space left over on the axis
        // that did not limit the scale becomes extra border.
        float terminalWidth = slotWidth / scale;
        float terminalHeight = slotHeight / scale;
        poseStack.pushPose();
        poseStack.translate(right, bottom, z);
        // The translate to (right, bottom) and the negative x/y scale put terminal origin (0,0) at
        // the slot's right/bottom corner, with terminal x and y running toward left and top.
        poseStack.scale(-scale, -scale, scale);

        VertexConsumer terminalBuffer = bufferSource.getBuffer(RenderTypes.TERMINAL);
        FixedWidthFontRenderer.QuadEmitter emitter = FixedWidthFontRenderer.toVertexConsumer(
                poseStack,
                terminalBuffer
        );
        FixedWidthFontRenderer.drawEmptyTerminal(emitter, 0.0F, 0.0F, terminalWidth, terminalHeight);

        // Offset the text slightly from the background quad.
        poseStack.translate(0.0F, 0.0F, -0.02F);
        // The emitter is rebuilt after the translate so the text quads are emitted with the
        // shifted pose.
        emitter = FixedWidthFontRenderer.toVertexConsumer(poseStack, terminalBuffer);
        // The 2,2 offset matches the 2-unit margin included in frameWidth and frameHeight.
        FixedWidthFontRenderer.drawTerminalForeground(
                emitter,
                2.0F,
                2.0F,
                terminal
        );
        poseStack.popPose();
    }

    /**
     * Record equality makes keys compare by value, so a lookup with a freshly built key finds the
     * stored entry.
     */
    private record ComputerTerminalKey(BlockPos panelPos, int moduleX, int moduleY) {
    }
}

/*
 * Defines a stackable item that can carry a short text inscription in its custom data. Sneaking
 * while using it on the client opens an inscription screen filled with the current text. An
 * inscription that is present shows as a gray tooltip line and gives the item the enchanted glint.
 * setInscription cleans text through sanitize before storing it and removes the key when nothing
 * is left, while getInscription reports empty for both missing and blank values.
 */
package com.rensadex.dashpanelsextra.item;

import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class KeycardItem extends Item {
    private static final String INSCRIPTION_TAG = "dashpanelsextra_keycard_inscription";
    public static final int MAX_INSCRIPTION_LENGTH = 32;

    public KeycardItem(Properties properties) {
        super(properties.stacksTo(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking the use passes, so ordinary item handling goes on.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }

        // Only the client opens the screen; sidedSuccess then gives success on the client and
        // consume on the server.
        if (level.isClientSide) {
            DashPanelsExtraClient.openKeycardInscriptionScreen(hand, getInscription(stack).orElse(""));
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext tooltipContext,
        List<Component> tooltipLines,
        TooltipFlag tooltipFlag
    ) {
        getInscription(stack).ifPresent(inscription -> tooltipLines.add(
            Component.literal(inscription).withStyle(ChatFormatting.GRAY)
        ));
        super.appendHoverText(stack, tooltipContext, tooltipLines, tooltipFlag);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return getInscription(stack).isPresent();
    }

    public static Optional<String> getInscription(ItemStack stack) {
        if (!(stack.getItem() instanceof KeycardItem)) {
            return Optional.empty();
        }

        // Reads from a copy of the tag; stripping whitespace means a stored blank value reads as
        // absent.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String value = tag.getString(INSCRIPTION_TAG).strip();
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    public static void setInscription(ItemStack stack, String inscription) {
        // The edited tag is a copy, so the change only takes effect through the stack.set call
        // below.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String cleaned = sanitize(inscription);
        if (cleaned.isEmpty()) {
            tag.remove(INSCRIPTION_TAG);
        } else {
            tag.putString(INSCRIPTION_TAG, cleaned);
        }

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Drops ISO control characters, keeps at most 32 code points, then strips; because the limit
     * comes before strip, leading spaces count toward the 32. E.g. "  ab\ncd  " becomes "abcd".
     */
    public static String sanitize(String inscription) {
        StringBuilder clean = new StringBuilder(MAX_INSCRIPTION_LENGTH);
        inscription.codePoints()
            .filter(codePoint -> !Character.isISOControl(codePoint))
            .limit(MAX_INSCRIPTION_LENGTH)
            .forEach(clean::appendCodePoint);
        return clean.toString().strip();
    }
}

// Stand-in for Create's clipboard entry, written from this mod's callers.
package com.simibubi.create.content.equipment.clipboard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * One line of a clipboard page. A clipboard keeps its pages in the stack's custom data:
 * Pages = [{Entries = [{Checked, Text}, ...]}, ...] and PreviousPage, the page last viewed.
 */
public class ClipboardEntry {
    public boolean checked;
    public MutableComponent text;

    public ClipboardEntry(boolean checked, MutableComponent text) {
        this.checked = checked;
        this.text = text;
    }

    public static List<ClipboardEntry> getLastViewedEntries(ItemStack clipboard) {
        List<ClipboardEntry> entries = new ArrayList<>();
        CustomData data = clipboard.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return entries;
        }
        CompoundTag tag = data.copyTag();
        ListTag pages = tag.getList("Pages", Tag.TAG_COMPOUND);
        int page = tag.getInt("PreviousPage");
        if (page < 0 || page >= pages.size()) {
            return entries;
        }
        ListTag lines = pages.getCompound(page).getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < lines.size(); i++) {
            CompoundTag line = lines.getCompound(i);
            entries.add(new ClipboardEntry(line.getBoolean("Checked"), Component.literal(line.getString("Text"))));
        }
        return entries;
    }
}

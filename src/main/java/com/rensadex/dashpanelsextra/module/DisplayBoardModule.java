/*
 * Shows a two-line board of up to four uppercase characters per line, with a rolling split-flap
 * animation whenever a line changes. The setters store the new text and, for animated changes,
 * bump a per-line seed. The client-only animatedText compares that seed with a static cache and
 * rolls the changed cells, and render draws the result on the slanted face. A Create clipboard
 * spreads its first line across the contiguous row of boards, four characters each, and an
 * empty-hand click clears the clicked line on that row. Both strings and seeds go to NBT, so
 * network updates carry the seed change to clients.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class DisplayBoardModule extends RectangularModule implements DashPanelsExtraLuaModule {
    /**
     * Shared by every board in every panel, so the key joins the panel block position, this
     * module's grid x and y, and the line index. It holds per-line client animation state that is
     * rebuilt from the saved fields on demand.
     */
    private static final Map<String, ClientTransition> CLIENT_TRANSITIONS = new ConcurrentHashMap<>();
    /**
     * Width of each line in characters; longer input is cut to this length and pad fills shorter
     * text up to it.
     */
    public static final int CHARACTER_CAPACITY = 4;

    /**
     * Upper line text; setLineCharacter stores one to four uppercase characters, using a single
     * space for null or empty input.
     */
    private String character = " ";
    private String lowerCharacter = " ";
    /**
     * Incremented on each animated change. A client sees a seed that differs from its cached one
     * and starts rolling; the seed also offsets which letters roll past.
     */
    private int transitionSeed;
    private int lowerTransitionSeed;
    private final transient String[] transitionFrom = {"    ", "    "};
    private final transient long[] transitionStartedNanos = new long[2];
    private final transient int[] lastClickStep = {-1, -1};

    public DisplayBoardModule(int x, int y) {
        super(DashPanelsExtra.DISPLAY_BOARD_MODULE.get(), x, y, 4, 5);
    }

    public boolean setCharacter(String value, boolean animated) {
        return setLineCharacter(0, value, animated);
    }

    public boolean setLineCharacter(int line, String value, boolean animated) {
        var next = (value == null || value.isEmpty()) ? " " : value.toUpperCase();
        if (next.length() > CHARACTER_CAPACITY) next = next.substring(0, CHARACTER_CAPACITY);
        var current = line == 0 ? character : lowerCharacter;
        if (next.equals(current)) return false;
        if (animated) {
            transitionFrom[line] = pad(current);
            transitionStartedNanos[line] = System.nanoTime();
            lastClickStep[line] = -1;
        }
        if (line == 0) character = next; else lowerCharacter = next;
        if (animated) { if (line == 0) transitionSeed++; else lowerTransitionSeed++; }
        return true;
    }

    public String getCharacter() {
        return character;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity entity, PoseStack poseStack, float partialTicks, MultiBufferSource buffer, int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(2.0 / 16.0, 0.0, 1.0 / 16.0);

        DashPanelsExtraClient.DISPLAY_BOARD.render(poseStack, buffer, RenderType.cutout(), light);
        var upper = animatedText(entity, 0);
        var lower = animatedText(entity, 1);
        if (upper.isBlank() && lower.isBlank()) {
            poseStack.popPose();
            return;
        }
        var font = Minecraft.getInstance().font;
        // The y and z offsets are in pixels and place each line on the tilted face.
        renderTextLine(poseStack, buffer, light, font, upper, 2.34D, 2.22D);
        renderTextLine(poseStack, buffer, light, font, lower, 1.5746D, 0.3722D);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderTextLine(PoseStack poseStack, MultiBufferSource buffer, int light, Font font, String text, double y, double z) {
        if (text.isBlank()) return;
        poseStack.pushPose();
        poseStack.translate(0.0, y / 16.0, z / 16.0);
        poseStack.mulPose(Axis.XP.rotationDegrees(-112.5F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        float pixelToBlock = 1.0F / 128.0F;
        poseStack.scale(pixelToBlock, -pixelToBlock, pixelToBlock);

        float cellPixelWidth = 8.0F;
        float startX = -(CHARACTER_CAPACITY * cellPixelWidth) / 2.0F;
        for (int i = 0; i < text.length() && i < CHARACTER_CAPACITY; i++) {
            var letter = text.substring(i, i + 1);
            float letterPixelWidth = font.width(letter);
            float x = startX + i * cellPixelWidth + (cellPixelWidth - letterPixelWidth) / 2.0F;
            font.drawInBatch(letter, x, -font.lineHeight / 2.0F, 0xD9D3C6BA, false, poseStack.last().pose(), buffer, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        }

        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private String animatedText(AbstractPanelBlockEntity entity, int line) {
        var current = line == 0 ? character : lowerCharacter;
        var seed = line == 0 ? transitionSeed : lowerTransitionSeed;
        var key = entity.getBlockPos().asLong() + ":" + getPos().x + ":" + getPos().y + ":" + line;
        var animation = CLIENT_TRANSITIONS.get(key);
        if (animation == null) {
            CLIENT_TRANSITIONS.put(key, new ClientTransition(seed, pad(current), pad(current), 0L, -1));
            return current;
        }
        if (animation.seed != seed) {
            animation = new ClientTransition(seed, animation.current, pad(current), System.nanoTime(), -1);
            CLIENT_TRANSITIONS.put(key, animation);
        } else if (!animation.current.equals(pad(current))) {
            animation = new ClientTransition(seed, pad(current), pad(current), 0L, -1);
            CLIENT_TRANSITIONS.put(key, animation);
            return current;
        }
        // startedNanos 0 marks an idle entry, so its text is returned unchanged.
        if (animation.startedNanos == 0L) return current;

        var elapsed = (System.nanoTime() - animation.startedNanos) / 1_000_000L;
        var letterOffset = getPos().x;
        var changed = 0;
        var alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-:/";
        var output = new StringBuilder(CHARACTER_CAPACITY);
        var from = animation.from;
        var to = pad(current);
        // Cells that match the start text show at once. A changed cell rolls until 300 + (x + i) *
        // 28 ms, so cells settle left to right across a row of boards. The roll advances every 42
        // ms through the 41-character alphabet; e.g. x 0, i 1, seed 1, elapsed 100 ms gives roll 2
        // + 13 + 1 = 16, which is 'P'.
        for (int i = 0; i < CHARACTER_CAPACITY; i++) {
            if (from.charAt(i) == to.charAt(i)) {
                output.append(to.charAt(i));
            } else {
                long start = 300L + (letterOffset + i) * 28L;
                if (elapsed < start) {
                    changed++;
                    var roll = (int)(elapsed / 42L) + (letterOffset + i) * 13 + seed;
                    output.append(alphabet.charAt(Math.floorMod(roll, alphabet.length())));
                } else {
                    output.append(to.charAt(i));
                }
            }
        }
        // A click plays once per 42 ms step while any cell still rolls. Only a board with no board
        // touching its left edge plays it, so a long row does not stack sounds. The step is stored
        // in the cache so one step never sounds twice.
        var clickStep = (int)(elapsed / 42L);
        if (changed > 0 && clickStep != animation.lastClickStep && isLeftmostSection(entity)) {
            animation = new ClientTransition(animation.seed, animation.from, animation.current, animation.startedNanos, clickStep);
            CLIENT_TRANSITIONS.put(key, animation);
            var level = entity.getLevel();
            level.playLocalSound(getParentPos().getX() + 0.5, getParentPos().getY() + 0.8, getParentPos().getZ() + 0.5, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.10F, 1.35F, false);
            level.playLocalSound(getParentPos().getX() + 0.5, getParentPos().getY() + 0.8, getParentPos().getZ() + 0.5, SoundEvents.CALCITE_HIT, SoundSource.BLOCKS, 0.12F, 1.95F, false);
        }
        // Once every cell has settled, the entry goes back to idle and later frames skip the
        // timing work.
        if (changed == 0) CLIENT_TRANSITIONS.put(key, new ClientTransition(seed, to, to, 0L, -1));
        return output.toString();
    }

    /**
     * from is the padded text at the start of the transition, current is the padded target, and
     * startedNanos 0 means idle.
     */
    private record ClientTransition(int seed, String from, String current, long startedNanos, int lastClickStep) {}

    /**
     * Always returns exactly four characters, e.g. "AB" becomes "AB  " and null becomes four
     * spaces.
     */
    private static String pad(String value) {
        return ((value == null ? "" : value) + "    ").substring(0, CHARACTER_CAPACITY);
    }

    /**
     * False when another board on the same row ends exactly where this one begins.
     */
    private boolean isLeftmostSection(AbstractPanelBlockEntity entity) {
        for (var entry : entity.getModules()) {
            if (entry.getValue() instanceof DisplayBoardModule module
                    && module.getPos().y == getPos().y
                    && module.getPos().x + module.getSize().x == getPos().x) return false;
        }
        return true;
    }

    @Override
    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        if (!BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ResourceLocation.fromNamespaceAndPath("create", "clipboard"))) {
            return super.onItemUse(stack, level, player);
        }
        var headline = readCreateClipboard(stack);
        if (headline == null) return ItemInteractionResult.SUCCESS;
        var lines = headline.split("\\n", -1);
        var firstLine = lines.length == 0 ? "" : lines[0];
        var clickedLine = clickedLine(player);
        var section = connectedRow();
        var changed = false;
        for (int i = 0; i < section.size(); i++) {
            int start = i * CHARACTER_CAPACITY;
            int end = Math.min(firstLine.length(), start + CHARACTER_CAPACITY);
            changed |= section.get(i).setLineCharacter(clickedLine, start < firstLine.length() ? firstLine.substring(start, end) : " ", true);
        }
        if (changed && !level.isClientSide && parentBlockEntity != null) {
            parentBlockEntity.setChanged();
            parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
        }
        return ItemInteractionResult.SUCCESS;
    }

    /**
     * Create is reached by reflection, so a missing class, method or field makes this return null
     * instead of failing. It returns the plain string of the first last-viewed entry's text, or
     * null when there are no entries or the text is not a Component.
     */
    private static String readCreateClipboard(ItemStack stack) {
        try {
            var clipboardEntry = Class.forName("com.simibubi.create.content.equipment.clipboard.ClipboardEntry");
            var entries = clipboardEntry.getMethod("getLastViewedEntries", ItemStack.class).invoke(null, stack);
            if (!(entries instanceof List<?> list) || list.isEmpty()) return null;
            var entry = list.getFirst();
            var text = entry.getClass().getField("text").get(entry);
            return text instanceof Component component ? component.getString() : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        var clickedLine = clickedLine(player);
        var changed = false;
        for (var target : connectedRow()) changed |= target.setLineCharacter(clickedLine, " ", true);
        if (changed && !level.isClientSide && parentBlockEntity != null) {
            parentBlockEntity.setChanged();
            parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
        }
        return InteractionResult.SUCCESS;
    }

    // Ray-tests the upper and lower halves separately; the nearer hit decides the line.
    private int clickedLine(Player player) {
        // With no parent there is nothing to ray-test, so the upper line is assumed.
        if (parentBlockEntity == null) return 0;
        // The upper line is drawn at z 3.2 pixels and the lower at z 1.4, as render places them.
        var upper = lineHitProxy(2.0, 4.0);
        var lower = lineHitProxy(0.0, 2.0);
        var panelOrigin = new Vec3(getPos().x / 16.0, 0.75, getPos().y / 16.0);
        var start = player.getEyePosition(1.0F);
        var look = player.getViewVector(1.0F);
        var upperHit = moth.boxxed.panels.api.module.Module.clipModule(parentBlockEntity, upper, panelOrigin, start, look, 1.0F);
        var lowerHit = moth.boxxed.panels.api.module.Module.clipModule(parentBlockEntity, lower, panelOrigin, start, look, 1.0F);
        // A miss on the lower slab picks the upper line even if both missed.
        if (lowerHit == null) return 0;
        if (upperHit == null) return 1;
        return lowerHit.getA() < upperHit.getA() ? 1 : 0;
    }

    /**
     * Builds a throwaway module at this position whose shape is only the 4 by 3 pixel slab between
     * minZ and maxZ, so clipModule tests one line. Its render is empty.
     */
    private moth.boxxed.panels.api.module.Module lineHitProxy(double minZ, double maxZ) {
        var module = new moth.boxxed.panels.api.module.Module(type, getPos().x, getPos().y, 4, 5) {
            @Override public void render(AbstractPanelBlockEntity entity, PoseStack poseStack, float partialTicks, MultiBufferSource buffer, int light, int overlay) {}
            public VoxelShape getVoxelShape() { return Block.box(0.0, 0.0, minZ, 4.0, 3.0, maxZ); }
        };
        module.setPos(getPos());
        return module;
    }

    /**
     * Collects the boards on this row, sorts them by x, and grows outward from this one while each
     * right edge meets the next left edge. For example, with width-4 boards at x 0, 4, 8 and 16,
     * starting from 4 gives 0, 4 and 8, because 12 is a gap. Falls back to this board alone when
     * there is no parent or it is not found.
     */
    private List<DisplayBoardModule> connectedRow() {
        if (parentBlockEntity == null) return List.of(this);
        var modules = new ArrayList<DisplayBoardModule>();
        for (var entry : parentBlockEntity.getModules()) {
            if (entry.getValue() instanceof DisplayBoardModule module && module.getPos().y == getPos().y) modules.add(module);
        }
        modules.sort(Comparator.comparingInt(module -> module.getPos().x));
        int selfIndex = modules.indexOf(this);
        if (selfIndex < 0) return List.of(this);
        int first = selfIndex;
        int last = selfIndex;
        while (first > 0 && modules.get(first - 1).getPos().x + modules.get(first - 1).getSize().x == modules.get(first).getPos().x) first--;
        while (last + 1 < modules.size() && modules.get(last).getPos().x + modules.get(last).getSize().x == modules.get(last + 1).getPos().x) last++;
        return new ArrayList<>(modules.subList(first, last + 1));
    }

    @Override
    public boolean saveData(CompoundTag nbt, HolderLookup.Provider registries) {
        nbt.putString("character", character);
        nbt.putInt("transition_seed", transitionSeed);
        nbt.putString("lower_character", lowerCharacter);
        nbt.putInt("lower_transition_seed", lowerTransitionSeed);
        return super.saveData(nbt, registries);
    }

    @Override
    public boolean loadData(CompoundTag nbt, HolderLookup.Provider registries) {
        // Missing text keys load as a single space, and missing seeds read as 0.
        character = nbt.contains("character") ? nbt.getString("character") : " ";
        transitionSeed = nbt.getInt("transition_seed");
        lowerCharacter = nbt.contains("lower_character") ? nbt.getString("lower_character") : " ";
        lowerTransitionSeed = nbt.getInt("lower_transition_seed");
        return super.loadData(nbt, registries);
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0.0D, 0.0D, 0.0D, 4.0D, 3.0D, 5.0D);
    }
}

/*
 * Changes how a ModuleMap finds modules and how it lists their IO rows. When get is called with a
 * string key that is not stored as is, it looks for a binding of the form "<flipper name> -
 * <extension>" and returns the FlipperModule whose name is the longest matching prefix. After
 * filterIOModules builds its rows, each flipper row keeps only the up and down extensions for its
 * place value, and each breaker row is replaced by output and reset. A flipper's place value is
 * the number of flippers chained to its right. Every hook names a module by getName, or by its map
 * key when that is null.
 */
package com.rensadex.dashpanelsextra.mixin;

import com.rensadex.dashpanelsextra.module.BreakerSwitchModule;
import com.rensadex.dashpanelsextra.module.FlipperModule;

import java.util.ArrayList;
import java.util.List;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.ModuleMap;
import moth.boxxed.panels.api.module.io.ModuleIOInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ModuleMap.class)
public abstract class ModuleMapFlipperIOMixin {
    @Inject(method = "get", at = @At("HEAD"), cancellable = true)
    private void dashpanelsextra$resolveExactFlipperBinding(Object key,
                                                            CallbackInfoReturnable<Module> cir) {
        ModuleMap self = (ModuleMap) (Object) this;
        // Null, non-string, empty and exactly stored keys skip the search, so the original get runs.
        if (!(key instanceof String name) || name.isEmpty() || self.containsKey(name)) return;

        // Bindings look like "<flipper name> - <extension>"; pick the flipper with the longest matching name.
        Module best = null;
        // Starting at -1 lets even an empty flipper name win, since its prefix " - " has length 0.
        // With flippers "A" and "A - B" and key "A - B - up", both prefixes match and "A - B" (5)
        // beats "A" (1).
        int bestLength = -1;
        for (var entry : self.entrySet()) {
            Module module = entry.getValue();
            if (!(module instanceof FlipperModule flipper)) continue;

            String moduleName = flipper.getName() != null ? flipper.getName() : entry.getKey();
            String prefix = moduleName + " - ";
            if (name.startsWith(prefix) && moduleName.length() > bestLength) {
                best = flipper;
                bestLength = moduleName.length();
            }
        }

        // With no match the callback is left untouched, so the original get runs on the key.
        if (best != null) cir.setReturnValue(best);
    }

    @Inject(method = "filterIOModules", at = @At("RETURN"), cancellable = true)
    private void dashpanelsextra$narrowFlipperAndBreakerRows(CallbackInfoReturnable<List<ModuleIOInfo>> cir) {
        ModuleMap self = (ModuleMap) (Object) this;
        // Copying gives a list that can take set calls, whatever list type the original method
        // returned.
        List<ModuleIOInfo> rows = new ArrayList<>(cir.getReturnValue());

        // Each flipper row only exposes the up/down extensions of its own place value.
        for (var entry : self.entrySet()) {
            Module module = entry.getValue();
            if (!(module instanceof FlipperModule flipper)) continue;

            String flipperName = flipper.getName() != null ? flipper.getName() : entry.getKey();
            // For example, a flipper with two flippers chained to its right gets place value 2,
            // and placeValueName turns that into the prefix its extensions use.
            int placeValue = placesToRight(flipper, self);
            String placeName = FlipperModule.placeValueName(placeValue);
            for (int index = 0; index < rows.size(); index++) {
                ModuleIOInfo row = rows.get(index);
                // A row matches by either the module's name or its map key, so renamed modules are
                // still found.
                if (!row.name().equals(flipperName) && !row.name().equals(entry.getKey())) continue;

                List<String> limited = row.multiExtension().stream()
                        .filter(extension -> extension.equals(placeName + " up")
                                || extension.equals(placeName + " down"))
                        .toList();
                // Name and type are kept and only the extension list is narrowed, so extensions
                // the row lacked are never added.
                rows.set(index, new ModuleIOInfo(row.name(), row.type(), limited));
            }
        }

        for (var entry : self.entrySet()) {
            Module module = entry.getValue();
            if (!(module instanceof BreakerSwitchModule breaker)) continue;

            String breakerName = breaker.getName() != null ? breaker.getName() : entry.getKey();
            for (int index = 0; index < rows.size(); index++) {
                ModuleIOInfo row = rows.get(index);
                if (!row.name().equals(breakerName) && !row.name().equals(entry.getKey())) continue;

                // Breakers only expose the "output" and "reset" extensions.
                rows.set(index, new ModuleIOInfo(row.name(), row.type(),
                        List.of("output", "reset")));
            }
        }

        // The copied list is returned even when no row changed.
        cir.setReturnValue(rows);
    }

    /**
     * Walks right from start, looking each time for a flipper whose x equals the current x plus
     * the rounded width, on the same y and panel, and counts the steps. Example: flippers at x=0,
     * 2 and 4, each 2 wide, give 2 for the one at 0, because nothing sits at x=6.
     */
    private static int placesToRight(FlipperModule start, ModuleMap modules) {
        int places = 0;
        FlipperModule current = start;

        while (true) {
            FlipperModule next = null;
            int expectedX = current.getPos().x + (int) Math.round(current.getSize().x);

            for (Module module : modules.values()) {
                if (!(module instanceof FlipperModule candidate) || candidate == current) continue;
                if (candidate.getPos().x == expectedX
                        && candidate.getPos().y == current.getPos().y
                        && samePanel(current, candidate)) {
                    next = candidate;
                    // The first flipper found at the expected spot is used and any others there
                    // are ignored.
                    break;
                }
            }

            if (next == null) return places;
            places++;
            current = next;
        }
    }

    /**
     * A flipper with no parent block entity counts as being on any panel; otherwise the two must
     * share the same entity instance.
     */
    private static boolean samePanel(FlipperModule first, FlipperModule second) {
        return first.parentBlockEntity == null
                || second.parentBlockEntity == null
                || first.parentBlockEntity == second.parentBlockEntity;
    }
}

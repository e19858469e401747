/*
 * Adds two hooks on a stripped cable's bound module name. On each tick, a binding with no " - "
 * that names a BreakerSwitchModule is rewritten to "<name> - reset", and the entity is marked
 * changed so the new value is saved. Before setConfig changes the binding, if the old one was a
 * flipper extension "<flipper> - <extension>", that output is set to analog 0.
 */
package com.rensadex.dashpanelsextra.mixin;

import com.rensadex.dashpanelsextra.module.BreakerSwitchModule;
import com.rensadex.dashpanelsextra.module.FlipperModule;

import java.util.HashMap;
import java.util.Map;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.api.network.ModulesNetwork;
import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StrippedCableBlockEntity.class)
public abstract class StrippedCableCounterBindingMixin {
    @Shadow
    public String boundModule;

    @Inject(method = "tick", at = @At("HEAD"))
    private void dashpanelsextra$migrateLegacyBreakerBinding(CallbackInfo ci) {
        // Once a binding holds " - ", later ticks skip it, so each binding is migrated at most
        // once.
        if (boundModule == null || boundModule.isEmpty() || boundModule.contains(" - ")) return;

        StrippedCableBlockEntity self = (StrippedCableBlockEntity) (Object) this;
        ModulesNetwork network = self.getOrCreate();
        // With no compiled modules yet, the cable simply tries again on a later tick.
        if (network.getCompiledModules() == null) return;

        Module module = network.getCompiledModules().get(boundModule);
        if (module instanceof BreakerSwitchModule && module.getName() != null) {
            boundModule = module.getName() + " - reset";
            self.setChanged();
        }
    }

    @Inject(method = "setConfig", at = @At("HEAD"))
    private void dashpanelsextra$clearOldCounterBinding(String newBinding, CallbackInfo ci) {
        // An empty binding, or a new value equal to the current one, leaves nothing to clear.
        if (boundModule == null || boundModule.isEmpty() || boundModule.equals(newBinding)) return;

        StrippedCableBlockEntity self = (StrippedCableBlockEntity) (Object) this;
        ModulesNetwork network = self.getOrCreate();
        // The old output is cleared only if the new binding names a module in the network; a
        // binding that cannot be resolved leaves the old output as it is.
        if (!network.hasModule(newBinding)) return;

        Module module = network.getCompiledModules().get(boundModule);
        if (!(module instanceof FlipperModule) || !(module instanceof IMultiOutput multiOutput)
                || module.getName() == null) {
            return;
        }

        String linkPrefix = module.getName() + " - ";
        // The binding must start with this flipper's own name and separator, otherwise there is no
        // extension to cut out.
        if (!boundModule.startsWith(linkPrefix)) return;

        // Reset the output the cable was previously bound to before switching bindings.
        String extension = boundModule.substring(linkPrefix.length());
        // setValues is given outputs::put, which collects each extension name with its runnable.
        // For a flipper "Dial" bound as "Dial - x up", the extension looked up is "x up".
        Map<String, IMultiOutput.AnalogRunnable> outputs = new HashMap<>();
        multiOutput.setValues(outputs::put);
        IMultiOutput.AnalogRunnable output = outputs.get(extension);
        // An extension the flipper does not report is skipped without error.
        if (output != null) output.setAnalog(0);
    }
}

// Stand-in for the base panels mod's ModulesNetwork, written from this mod's callers.
package moth.boxxed.panels.api.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.ModuleMap;
import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * The stripped cables that touch one another (on any of the six faces) and the panels that touch
 * those cables. Panels join only through cables, not through one another. The network is found
 * anew by each getOrCreate(), so it always matches the blocks as they are.
 * <p>
 * Its compiled modules are the modules of its panels by name (the first panel found keeps a name
 * that two panels share). A cable is bound to a module key: "name" for a module's single value,
 * "name - extension" for one of a multi-value module's values. update() takes the strongest value
 * that the bound modules give (IInput, IMultiInput; 0 when none gives) and gives it to every
 * bound module that takes values (IOutput, IMultiOutput). A module that both gives and takes
 * counts in both. A taker's panel is synced when the value given through a cable changes.
 */
public class ModulesNetwork {
    public final Set<ModulesNetworkMember> members = new LinkedHashSet<>();
    private ModuleMap compiledModules;

    /** Finds the network that start is in, then compiles its modules. */
    public static ModulesNetwork of(ModulesNetworkMember start) {
        ModulesNetwork network = new ModulesNetwork();
        Level level = start.getLevel();
        Deque<ModulesNetworkMember> queue = new ArrayDeque<>();
        network.members.add(start);
        queue.add(start);
        while (!queue.isEmpty() && level != null) {
            ModulesNetworkMember member = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = member.getBlockPos().relative(direction);
                if (!(level.getBlockEntity(next) instanceof ModulesNetworkMember neighbour)) continue;
                boolean joined = member instanceof StrippedCableBlockEntity || neighbour instanceof StrippedCableBlockEntity;
                if (joined && network.members.add(neighbour)) queue.add(neighbour);
            }
        }
        network.compile();
        return network;
    }

    private void compile() {
        ModuleMap modules = new ModuleMap();
        for (ModulesNetworkMember member : members) {
            if (!(member instanceof AbstractPanelBlockEntity panel)) continue;
            for (var entry : panel.getModules()) modules.putIfAbsent(entry.getKey(), entry.getValue());
        }
        compiledModules = modules;
    }

    public ModuleMap getCompiledModules() {
        return compiledModules;
    }

    public boolean hasModule(String key) {
        return resolve(key) != null;
    }

    /** The module a binding names, and the extension (null for a single value). */
    public Binding resolve(String key) {
        if (compiledModules == null || key == null || key.isEmpty()) return null;
        Module module = compiledModules.get(key);
        if (module != null) {
            String name = module.getName();
            boolean extended = name != null && key.startsWith(name + " - ");
            return new Binding(module, extended ? key.substring(name.length() + 3) : null);
        }
        int split = key.lastIndexOf(" - ");
        if (split <= 0) return null;
        module = compiledModules.get(key.substring(0, split));
        return module == null ? null : new Binding(module, key.substring(split + 3));
    }

    /** Carries the strongest given value to every taker (server side). */
    public void update() {
        int strongest = 0;
        for (ModulesNetworkMember member : members) {
            if (!(member instanceof StrippedCableBlockEntity cable)) continue;
            Binding binding = resolve(cable.boundModule);
            if (binding != null) strongest = Math.max(strongest, binding.given());
        }
        Set<AbstractPanelBlockEntity> changed = new LinkedHashSet<>();
        for (ModulesNetworkMember member : members) {
            if (!(member instanceof StrippedCableBlockEntity cable)) continue;
            Binding binding = resolve(cable.boundModule);
            if (binding == null || !binding.takes() || cable.lastGiven == strongest) continue;
            binding.give(strongest);
            cable.lastGiven = strongest;
            if (binding.module().parentBlockEntity != null) changed.add(binding.module().parentBlockEntity);
        }
        for (AbstractPanelBlockEntity panel : changed) {
            panel.setChanged();
            panel.blockChanged();
        }
    }

    public record Binding(Module module, String extension) {
        /** The value the module gives through this binding, or 0. */
        public int given() {
            if (extension == null) return module instanceof IInput input ? input.getAnalog() : 0;
            if (!(module instanceof IMultiInput multiInput)) return 0;
            int[] value = {0};
            multiInput.getValues((name, result) -> {
                if (name.equals(extension)) value[0] = Math.max(value[0], result.getAnalog());
            });
            return value[0];
        }

        public boolean takes() {
            return extension == null ? module instanceof IOutput : module instanceof IMultiOutput;
        }

        public void give(int value) {
            if (extension == null) {
                if (module instanceof IOutput output) output.setAnalog(value);
            } else if (module instanceof IMultiOutput multiOutput) {
                multiOutput.setValues((name, runnable) -> {
                    if (name.equals(extension)) runnable.setAnalog(value);
                });
            }
        }
    }
}

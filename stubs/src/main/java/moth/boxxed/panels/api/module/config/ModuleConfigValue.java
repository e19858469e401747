// Stand-in for the base panels mod's ModuleConfigValue, written from this mod's callers.
package moth.boxxed.panels.api.module.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;

/** One named setting of a module; set() tells the listeners (old value, new value) when it changes. */
public abstract class ModuleConfigValue<T> {
    private final String name;
    private final List<BiConsumer<T, T>> listeners = new ArrayList<>();
    private T value;

    protected ModuleConfigValue(String name, T defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        T old = value;
        value = newValue;
        if (old == null ? newValue != null : !old.equals(newValue)) {
            for (BiConsumer<T, T> listener : listeners) listener.accept(old, newValue);
        }
    }

    public void addChangeListener(BiConsumer<T, T> listener) {
        listeners.add(listener);
    }

    /** Writes the value under its name. */
    public abstract void save(CompoundTag tag);

    /** Sets the value saved under its name, if any. */
    public abstract void load(CompoundTag tag);

    /** One of an enum's constants, saved by constant name. */
    public static class EnumValue<E extends Enum<E>> extends ModuleConfigValue<E> {
        private final Supplier<E[]> values;

        public EnumValue(String name, E defaultValue, Supplier<E[]> values) {
            super(name, defaultValue);
            this.values = values;
        }

        @Override
        public void save(CompoundTag tag) {
            if (get() != null) tag.putString(getName(), get().name());
        }

        @Override
        public void load(CompoundTag tag) {
            String saved = tag.getString(getName());
            for (E constant : values.get()) {
                if (constant.name().equals(saved)) set(constant);
            }
        }
    }
}

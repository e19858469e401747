// Stand-in for the base panels mod's IInput, written from this mod's callers.
package moth.boxxed.panels.api.module.io;

/** A module that gives one value (0..15) to its network. */
public interface IInput {
    int getAnalog();
}

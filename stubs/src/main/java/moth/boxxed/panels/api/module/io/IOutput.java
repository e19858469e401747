// Stand-in for the base panels mod's IOutput, written from this mod's callers.
package moth.boxxed.panels.api.module.io;

/** A module that takes one value (0..15) from its network. */
public interface IOutput {
    void setAnalog(int value);
}

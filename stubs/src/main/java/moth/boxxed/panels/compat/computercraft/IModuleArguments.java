// Stand-in for the base panels mod's IModuleArguments, written from this mod's callers.
package moth.boxxed.panels.compat.computercraft;

/** The arguments of a computer's call to a module method (Lua tables arrive as Maps). */
public interface IModuleArguments {
    int count();

    Object get(int index);
}

// Stand-in for Vista's ITvCassette (marks the items a TV takes), written from this mod's callers.
package net.mehvahdjukaar.vista.common.cassette;

public interface ITvCassette {
}

// Stand-in for the Fragmentation library: not its code; written from this app's callers.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}

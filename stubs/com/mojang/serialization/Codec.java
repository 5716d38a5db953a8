// Stand-in for DataFixerUpper's Codec (not to be had here): the type and the string codec the mod
// passes to its options. The stand-in game saves no options, so nothing is encoded.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {};
}

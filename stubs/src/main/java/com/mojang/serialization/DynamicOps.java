// Stand-in for DFU's DynamicOps: names the tree format a codec reads and writes (only JsonOps here).
package com.mojang.serialization;

public interface DynamicOps<T> {
}

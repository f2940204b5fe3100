// Stand-in for Minecraft 1.21.1.
package com.mojang.datafixers.types;

/** A data-fixer type; the stand-in never uses one (callers pass null). */
public abstract class Type<A> {}

// Stand-in for Mojang's data fixer: the stand-in's data is always current, so it fixes nothing.
package com.mojang.datafixers;

public final class DataFixer {
}

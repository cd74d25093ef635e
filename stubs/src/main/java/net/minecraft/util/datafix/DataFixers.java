// Stand-in for Minecraft's data fixer holder.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public final class DataFixers {
    private static final DataFixer FIXER = new DataFixer();

    public static DataFixer getDataFixer() {
        return FIXER;
    }
}

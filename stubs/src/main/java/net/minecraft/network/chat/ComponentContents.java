// Stand-in for Minecraft's component contents.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** This content's own text, without siblings. */
    String text();
}

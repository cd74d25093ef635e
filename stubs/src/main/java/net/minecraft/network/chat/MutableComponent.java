// Stand-in for Minecraft's mutable chat text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft's, this holds no style, so text here carries no colour or formatting.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public String toString() {
        return getString();
    }
}

package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import name.modid.InHost;

import net.minecraft.world.level.block.Rotation;

import org.junit.jupiter.api.Test;

class TemplateShapesTest {

    /** Starts the background build, waits for it, and describes what it built. */
    public static class Built implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            // The first call starts the background build. The loop below polls for at most 60
            // seconds.
            TemplateShapes.shapes(CrackKind.SHIPWRECK);
            long deadline = System.currentTimeMillis() + 60_000;
            while (!TemplateShapes.ready() && System.currentTimeMillis() < deadline) Thread.sleep(50);
            List<String> out = new ArrayList<>();
            out.add("ready " + TemplateShapes.ready());
            for (CrackKind kind : List.of(CrackKind.SHIPWRECK, CrackKind.IGLOO, CrackKind.OCEAN_RUIN,
                    CrackKind.PILLAGER_OUTPOST)) {
                out.add(kind + " in kinds " + TemplateShapes.kinds().contains(kind)
                        + ", shapes " + !TemplateShapes.shapes(kind).isEmpty()
                        + ", triggers " + !TemplateShapes.triggers(kind).isEmpty());
            }
            // Every template (and palette) is shaped under all four rotations.
            Map<String, Set<Rotation>> rotations = new TreeMap<>();
            for (CrackKind kind : TemplateShapes.kinds()) {
                for (TemplateShapes.Shape shape : TemplateShapes.shapes(kind)) {
                    // Shapes are grouped by template name, collecting each rotation seen.
                    rotations.computeIfAbsent(shape.name(), n -> EnumSet.noneOf(Rotation.class)).add(shape.rotation());
                }
            }
            out.add("with_mast rotations " + rotations.getOrDefault("shipwreck/with_mast", Set.of()).size());
            List<String> partial = new ArrayList<>();
            for (Map.Entry<String, Set<Rotation>> e : rotations.entrySet()) {
                // A name missing any of the four rotations is listed here. The list is expected to
                // be empty.
                if (e.getValue().size() != Rotation.values().length) partial.add(e.getKey());
            }
            out.add("not turned four ways " + partial);
            return out;
        }
    }

    @Test
    void buildsShapesAndTriggersForEveryKind() throws Exception {
        assertEquals(List.of("ready true",
                        "SHIPWRECK in kinds true, shapes true, triggers true",
                        "IGLOO in kinds true, shapes true, triggers true",
                        "OCEAN_RUIN in kinds true, shapes true, triggers true",
                        "PILLAGER_OUTPOST in kinds true, shapes true, triggers true",
                        "with_mast rotations 4",
                        "not turned four ways []"),
                InHost.run(Built.class));
    }
}

package statemachine.model.fsm.mealy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.conversion.serialization.ModelTypeDetector;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.mealy.conversion.Conversion;
import statemachine.model.fsm.mealy.file.Export;
import statemachine.model.fsm.mealy.file.Import;
import statemachine.model.fsm.mealy.util.Compare;
import statemachine.model.fsm.mealy.util.TraceDiff;
import statemachine.model.fsm.moore.MooreNonDetModel;

/** The Main jobs on Mealy files, through the calls Main makes. */
class MealyJobsTest {

    /** q0 -a/x-> q1 -a/y-> q0, b loops with output x; complete and deterministic. */
    static final String MEALY = "digraph g {\n __start0 [label=\"\" shape=none];\n __start0 -> q0;\n"
            + " q0 -> q1 [label=\"a / x\"];\n q1 -> q0 [label=\"a / y\"];\n"
            + " q0 -> q0 [label=\"b / x\"];\n q1 -> q1 [label=\"b / x\"];\n}\n";

    @TempDir
    Path dir;

    String write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content).toString();
    }

    @Test
    void infoPrintsTheStatisticsLine() throws IOException {
        String file = write("m.dot", MEALY);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            MealyNonDetModel.printSimpleStatistics(file);
        } finally {
            System.setOut(out);
        }
        assertEquals("states:2           inputs:2          outputs:2           transitions:4           "
                + "input-enabled:true    input-deterministic:true", buffer.toString().trim());
    }

    @Test
    void convertWritesEveryFormatThatReadsBackAsTheSameMealyModel() throws IOException {
        MealyDetModel original = MealyDetModel.fromMealyModel(Import.MealyNonDetModelFrom(write("m.dot", MEALY)));
        for (String ext : new String[] { "dot", "mmd", "puml", "graphml" }) {
            String out = dir.resolve("out." + ext).toString();
            Export.toFile(Import.MealyNonDetModelFrom(write("in.dot", MEALY)), out);
            assertEquals(ModelType.MEALY, ModelTypeDetector.detect(out), ext);
            MealyNonDetModel back = Import.MealyNonDetModelFrom(out);
            assertEquals(4, back.getModelTransitions().size(), ext);
            assertNull(Compare.compare(original, MealyDetModel.fromMealyModel(back), original.getInputAlphabet()), ext);
        }
    }

    @Test
    void compareFindsEqualAndDifferentModels() throws IOException {
        MealyDetModel m1 = MealyDetModel.fromMealyModel(Import.MealyNonDetModelFrom(write("m1.dot", MEALY)));
        MealyDetModel m2 = MealyDetModel.fromMealyModel(Import.MealyNonDetModelFrom(write("m2.dot", MEALY)));
        assertNull(Compare.compare(m1, m2, m1.getInputAlphabet()));
        MealyDetModel m3 = MealyDetModel.fromMealyModel(Import.MealyNonDetModelFrom(
                write("m3.dot", MEALY.replace("a / y", "a / z"))));
        TraceDiff diff = Compare.compare(m1, m3, m1.getInputAlphabet());
        assertTrue(diff.toString().contains("?a ?a"), diff.toString());
    }

    @Test
    void translateWritesFilesThatReadBackAsTheTargetType() throws IOException {
        MealyNonDetModel mealy = Import.MealyNonDetModelFrom(write("m.dot", MEALY));

        String moorePath = dir.resolve("moore.dot").toString();
        statemachine.model.fsm.moore.file.Export.dot(Conversion.Mealy2MooreNonDetModel(mealy), moorePath);
        assertEquals(ModelType.MOORE, ModelTypeDetector.detect(moorePath));
        MooreNonDetModel moore = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(moorePath);
        // one location per Mealy location and last output, plus the start: q0 -, q1 x, q0 y, q0 x
        assertEquals(4, moore.getLocations().size());
        // moore2mealy gives back a machine with the same behaviour
        String backPath = dir.resolve("back.mmd").toString();
        Export.toFile(statemachine.model.fsm.moore.conversion.Conversion.Moore2MealyNonDetModel(moore), backPath);
        MealyDetModel back = MealyDetModel.fromMealyModel(Import.MealyNonDetModelFrom(backPath));
        MealyDetModel original = MealyDetModel.fromMealyModel(mealy);
        assertNull(Compare.compare(original, back, original.getInputAlphabet()));

        String faPath = dir.resolve("fa.dot").toString();
        statemachine.model.fsm.fa.file.Export.dot(Conversion.Mealy2FaModel(mealy), faPath);
        assertEquals(ModelType.FA, ModelTypeDetector.detect(faPath));
        NfaModel fa = statemachine.model.fsm.fa.file.Import.dot2NfaModel(faPath);
        assertEquals(8, fa.getModelTransitions().size());

        String iaPath = dir.resolve("ia.dot").toString();
        statemachine.model.fsm.ia.file.Export.toFile(Conversion.Mealy2IaNonDetModel(mealy), iaPath);
        assertEquals(ModelType.IA, ModelTypeDetector.detect(iaPath));
        IaNonDetModel ia = statemachine.model.fsm.ia.file.Import.IaNonDetModelFrom(iaPath);
        assertEquals(6, ia.getLocations().size());
    }
}

package statemachine.model.fsm.mealy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.mealy.conversion.Conversion;
import statemachine.model.fsm.mealy.file.Export;
import statemachine.model.fsm.mealy.file.Import;
import statemachine.model.fsm.mealy.util.Compare;
import statemachine.model.fsm.moore.MooreNonDetModel;

/** The translate jobs on Mealy files, through the calls Main makes; MainTest covers info, convert and compare. */
class MealyJobsTest {

    /** q0 -a/x-> q1 -a/y-> q0, b loops with output x; complete and deterministic. */
    static final String MEALY = "digraph g {\n __start0 [label=\"\" shape=none];\n __start0 -> q0;\n"
            + " q0 -> q1 [label=\"a / x\"];\n q1 -> q0 [label=\"a / y\"];\n"
            + " q0 -> q0 [label=\"b / x\"];\n q1 -> q1 [label=\"b / x\"];\n}\n";

    @TempDir
    Path dir;

    @Test
    void translateWritesFilesThatReadBackAsTheTargetType() throws IOException {
        MealyNonDetModel mealy = Import.MealyNonDetModelFrom(Files.writeString(dir.resolve("m.dot"), MEALY).toString());

        String moorePath = dir.resolve("moore.dot").toString();
        statemachine.model.fsm.moore.file.Export.dot(Conversion.Mealy2MooreNonDetModel(mealy), moorePath);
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
        assertEquals(8, statemachine.model.fsm.fa.file.Import.dot2NfaModel(faPath).getModelTransitions().size());

        // each Mealy transition becomes an input into a new location and an output out of it
        String iaPath = dir.resolve("ia.graphml").toString();
        statemachine.model.fsm.ia.file.Export.toFile(Conversion.Mealy2IaNonDetModel(mealy), iaPath);
        IaNonDetModel ia = statemachine.model.fsm.ia.file.Import.IaNonDetModelFrom(iaPath);
        assertEquals(6, ia.getLocations().size());
        assertEquals(4, ia.getModelInputTransitions().size());
        assertEquals(4, ia.getModelOutputTransitions().size());
    }
}

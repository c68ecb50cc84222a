/*
 * Checks the Mealy-machine rules the jobs rely on, building models in memory rather than from
 * files. The model helper turns compact strings into a built model that starts in q0. The chain
 * helper gives a five-location machine whose only varying part is the output of the last a-step.
 * The tests cover which models each deterministic constructor accepts, both completion methods,
 * trace printing, shortest distinguishing traces, inversion, and both splitting-tree algorithms.
 */
package statemachine.model.fsm.mealy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import nl.ru.cs.tree.Tree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.mealy.conversion.Conversion;
import statemachine.model.fsm.mealy.util.Compare;
import statemachine.model.fsm.mealy.util.IosStep;
import statemachine.model.fsm.mealy.util.SplittingTreeData;
import statemachine.model.fsm.mealy.util.Util;

/** The rules the jobs rest on: determinism and enabledness, completion, traces, comparison, splitting. */
class MealyRulesTest {

    static final InputAction A = new InputAction("a");
    static final InputAction B = new InputAction("b");

    /**
     * A new location is created on each call, so the tests rely on location states being equal by
     * content; for example, q(0) equals the start set by model.
     */
    static LocationState q(int i) {
        return new LocationState("q" + i);
    }

    /** "0 a 0 1" adds q0 -a/0-> q1 to the builder. */
    static MealyNonDetModel model(String... transitions) {
        MealyNonDetModel.ImmutableBuilder builder = new MealyNonDetModel.ImmutableBuilder();
        for (String t : transitions) {
            // Each string has four space-separated parts: source, input, output and destination.
            // For example, "3 a 1 0" adds q3 -a/1-> q0. A non-numeric location throws from
            // parseInt.
            String[] p = t.split(" ");
            builder.addTransition(q(Integer.parseInt(p[0])), q(Integer.parseInt(p[3])), new InputAction(p[1]),
                    new OutputAction(p[2]));
        }
        // Every model built here starts in q0, whatever its transitions are.
        builder.setStartLocation(q(0));
        return builder.build();
    }

    /**
     * q0 -a/0-> q1 -a/0-> q2 -a/0-> q3 -a/1-> q0, and q4 behaves as q0; b loops with output 0.
     */
    static MealyNonDetModel chain(String lastOutput) {
        // q4 has the same a and b transitions as q0, but no transition leads into it. It is
        // unreachable yet equivalent to q0 whatever lastOutput is.
        return model("0 a 0 1", "1 a 0 2", "2 a 0 3", "3 a " + lastOutput + " 0", "4 a 0 1",
                "0 b 0 0", "1 b 0 1", "2 b 0 2", "3 b 0 3", "4 b 0 4");
    }

    @Test
    void detEnabledModelsNeedExactlyOneTransitionPerLocationAndInput() {
        // incomplete lacks b at q0 and a at q1; nondet has two a-transitions at q0.
        MealyNonDetModel incomplete = model("0 a x 1", "1 b y 0");
        MealyNonDetModel nondet = model("0 a x 1", "0 a y 0", "1 a x 1");
        // The enabled constructor rejects both models. The plain deterministic one rejects only
        // the nondeterministic model, as the next two lines show.
        assertThrows(IllegalStateException.class, () -> MealyDetEnabledModel.fromMealyModel(incomplete));
        assertThrows(IllegalStateException.class, () -> MealyDetEnabledModel.fromMealyModel(nondet));
        assertThrows(RuntimeException.class, () -> MealyDetModel.fromMealyModel(nondet));
        MealyDetModel.fromMealyModel(incomplete);
        // q1 has no transitions of its own, so a and b are missing there
        assertFalse(model("0 a x 1", "0 b x 0").isInputEnabled());

        MealyDetEnabledModel m = MealyDetEnabledModel.fromMealyModel(chain("1"));
        // Tracing a b a a a from q0: a outputs 0 and goes to q1, b loops at q1 with 0, the next
        // two a steps reach q3 with outputs 0 0, and the last a outputs 1 and returns to q0.
        List<IosStep> trace = m.getTrace(List.of(A, B, A, A, A));
        // With false only the outputs are printed; with true each step also shows the location it
        // starts from and the location it reaches.
        assertEquals("0 0 0 0 1", IosStep.traceToString(trace, false));
        assertEquals("q0 a/0 q1 b/0 q1 a/0 q2 a/0 q3 a/1 q0", IosStep.traceToString(trace, true));
    }

    @Test
    void completionAddsLoopsOrASinkForMissingInputs() {
        MealyNonDetModel incomplete = model("0 a x 1", "1 b y 0");
        // LOOP adds a self-loop with output loop for each missing input, so b at q0 stays in q0.
        MealyNonDetModel loop = MealyNonDetModel.completeFromIncompleteMealyModel(incomplete, CompleteMethod.LOOP);
        assertTrue(loop.isInputEnabled() && loop.isInputDeterministic());
        assertEquals("loop", MealyDetEnabledModel.fromMealyModel(loop).getTriggeredTransition(q(0), B).getOutput().getName());
        assertEquals(q(0), MealyDetEnabledModel.fromMealyModel(loop).getTriggeredTransition(q(0), B).getDestination());

        MealyNonDetModel sink = MealyNonDetModel.completeFromIncompleteMealyModel(incomplete, CompleteMethod.SINK);
        MealyDetEnabledModel complete = MealyDetEnabledModel.fromMealyModel(sink);
        // SINK adds one location, hence three. b at q0 leads there with output sink, and a at the
        // sink stays there with output sink.
        assertEquals(3, complete.getLocations().size());
        assertEquals("sink sink", IosStep.traceToString(complete.getTrace(List.of(B, A)), false));
        assertFalse(incomplete.isInputEnabled());
    }

    @Test
    void compareGivesAShortestDistinguishingTrace() {
        MealyDetModel m1 = MealyDetModel.fromMealyModel(chain("1"));
        // The two chains first differ on the fourth a, which outputs 1 in one and 2 in the other,
        // so four a steps form the shortest distinguishing trace.
        assertEquals("distinguishing inputs: ?a ?a ?a ?a\nmodel 1 outputs !1, model 2 outputs !2",
                Compare.compare(m1, MealyDetModel.fromMealyModel(chain("2")), m1.getInputAlphabet()).toString());
        // a transition on only one side also tells the models apart
        MealyDetModel partial = MealyDetModel.fromMealyModel(model("0 a 0 1", "1 a 0 0", "0 b 0 0"));
        // partial has no b at q1. After a it is in q1 and b gives nothing, while the chain outputs
        // 0 on b at q1.
        assertEquals("distinguishing inputs: ?a ?b\nmodel 1 outputs nothing, model 2 outputs !0",
                Compare.compare(partial, m1, m1.getInputAlphabet()).toString());
    }

    @Test
    void inverseSwapsInputsAndOutputs() {
        // Inversion turns q0 -a/x-> q1 into q0 -x/a-> q1, so input x at q0 outputs a, and the
        // start stays q0.
        MealyNonDetModel inverse = Conversion.Mealy2InversedMealyModel(model("0 a x 1", "1 b y 0"));
        MealyDetModel det = MealyDetModel.fromMealyModel(inverse);
        assertEquals("a", det.getTriggeredTransition(q(0), new InputAction("x")).get().getOutput().getName());
        assertEquals(q(0), inverse.getStartLocation());
    }

    @Test
    void splittingTreesSeparateExactlyTheInequivalentLocations(@TempDir Path dir) throws Exception {
        MealyDetEnabledModel m = MealyDetEnabledModel.fromMealyModel(chain("1"));
        String out = dir.resolve("tree.dot").toString();
        // Both algorithms run on the same model and must produce the same node labels.
        for (Function<MealyDetEnabledModel, Tree<SplittingTreeData>> algorithm : List.<Function<MealyDetEnabledModel, Tree<SplittingTreeData>>>of(
                Util::getSplittingTreeMealy, Util::getSplittingTreeMealy_logn)) {
            // Each run overwrites the same file, so the check after it reads only that algorithm's
            // tree; the file text is the failure message, so a failure shows the whole tree.
            Util.exportSplittingTree(out, algorithm.apply(m));
            String text = Files.readString(Path.of(out));
            // the root is split by a, on which only q3 outputs 1; the leaves are the classes of equivalent locations
            for (String label : List.of("q0 q1 q2 q3 q4\\na", "q0 q4", "q1", "q2", "q3")) {
                assertTrue(text.contains("[label=\"" + label + "\"]"), text);
            }
        }
    }
}

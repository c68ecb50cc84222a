/*
 * Command-line entry point that builds an argparse4j parser with one subparser per command, parses
 * the arguments and dispatches on the chosen subcommand name to a private command method. Each
 * command method reads its options from the shared Namespace and fills in a missing model type by
 * detecting it from the input file. It then switches on that type string to pick the matching
 * importer, an optional conversion or analysis step, and an exporter or printout. Dispatch must
 * come after parseArgs, because every command method only reads the Namespace that parseArgs
 * fills. Commands for running traces, inverting, splitting trees, completing and pretty printing
 * are registered only when the development flag is set.
 */
package statemachine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.helper.HelpScreenException;
import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;

import nl.ru.cs.tree.Tree;

import org.apache.commons.io.FilenameUtils;

import statemachine.gui.MainGui;
import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.conversion.serialization.ModelTypeDetector;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.BaseLocation;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.model.fsm.conversion.CompleteMethod;
import statemachine.model.fsm.fa.DfaModel;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.fa.conversion.Conversion;
import statemachine.model.fsm.fa.file.Import;
import statemachine.model.fsm.fa.util.Compare;
import statemachine.model.fsm.fa.util.TraceDiff;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.lts.LtsDetModel;
import statemachine.model.fsm.lts.LtsNonDetModel;
import statemachine.model.fsm.mealy.MealyDetEnabledModel;
import statemachine.model.fsm.mealy.MealyDetModel;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.fsm.mealy.util.IosStep;
import statemachine.model.fsm.mealy.util.SplittingTreeData;
import statemachine.model.fsm.mealy.util.Util;
import statemachine.model.fsm.mealy.walker.MealyDetEnabledWalker;
import statemachine.model.fsm.moore.MooreDetModel;
import statemachine.model.fsm.moore.MooreNonDetModel;
import statemachine.model.fsm.moore.file.Export;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.graphs.graph.MultiGraphModel;

/**
 * Holds only static methods and no fields, so the commands share no state; each one gets its data
 * from the Namespace passed in and works through files and standard output.
 */
public class Main {
	/**
	 * Registers every subcommand and its arguments, parses args and calls exactly one command
	 * method chosen by the subcommand name. A help request exits with status 0, and any other
	 * parse error exits with status 1.
	 */
	public static void main(String[] args) {
		// create the top-level parser
		ArgumentParser parser = ArgumentParsers.newFor("stm").build().defaultHelp(true)
				.description("statemachine tool");
		Subparsers subparsers = parser.addSubparsers().help("sub-command help");
		// Only the help display changes here: the group gets a title while its help and metavar
		// are blanked. The names the parser accepts still come from the addParser calls.
		subparsers.title("subcommands").help(" ").metavar(" ");

		// create the parser for the "translate" command
		Subparser parserTranslate = subparsers.addParser("translate").help("translate to different type of statemachine");
		// The choices list is the full set of conversion names, and commandTranslate switches over
		// exactly these five strings, so a new conversion needs an entry in both places.
		parserTranslate.addArgument("conversion_method")
				.choices("fa2moore", "moore2mealy", "mealy2moore", "mealy2ia", "mealy2fa").help("type of conversion");
		parserTranslate.addArgument("inputfile").type(String.class).help("input file");
		parserTranslate.addArgument("outputfile").type(String.class).help("output file");
		parserTranslate.description("translate to different type of statemachine preserving the semantic behavior");

		Subparser parserCompare = subparsers.addParser("compare").help("compare two statemachine models for equivalence");
		// -t/--type is optional; when it is absent the Namespace holds null for "type", and
		// commandCompare then detects the type from the first input file only.
		parserCompare.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts", "graph", "digraph")
				.help("type of statemachine (auto-detected from the file when omitted)");
		parserCompare.addArgument("inputfile1").type(String.class).help("input file for first model in equivalence check");
		parserCompare.addArgument("inputfile2").type(String.class).help("input file for second model in equivalence check");
		parserCompare.description("compare two statemachine models for equivalence");

		// format conversion subcommand
		Subparser parserFormat = subparsers.addParser("convert").help("convert the file format of the statemachine model");
		// Omitting -t leaves "type" null, which commandConvert replaces with the type detected
		// from the input file; graph and digraph are accepted here as well as the five automaton
		// kinds.
		parserFormat.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts", "graph", "digraph")
				.help("type of statemachine (auto-detected from the inputfile when omitted)");
		parserFormat.addArgument("inputfile").type(String.class).help("input file");
		parserFormat.addArgument("outputfile").type(String.class).help("output file");
		parserFormat.description("convert file format");

		Subparser parserInfo = subparsers.addParser("info").help("displays information about the statemachine:\n" +
				"number of states, number of transitions,  ...");
		parserInfo.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts", "graph", "digraph")
				.help("type of statemachine (auto-detected from the file when omitted)");
		// The positional argument is stored under "file", the key commandInfo reads.
		parserInfo.addArgument("file").type(String.class).help("model file");
		parserInfo.description("displays information about the statemachine:\n" +
				"number of states, number of transitions,  ...");

		Subparser parserGui = subparsers.addParser("gui").help("open the statemachine GUI (view/edit/simulate a model)");
		// With nargs "*" the "file" entry may be an empty list; commandGui passes such a list on
		// to MainGui.main, which by this help text then starts with a blank model.
		parserGui.addArgument("file").nargs("*").type(String.class)
				.help("model file(s) to open, each in its own tab (optional; starts with a blank model when omitted)");
		// With nargs "+" an absent -r leaves "right" null in the Namespace, and a given -r holds
		// at least one file; commandGui uses that null to tell whether split mode was asked for.
		parserGui.addArgument("-r", "--right").nargs("+").type(String.class).metavar("FILE")
				.help("open a split window and load these model file(s) into the right pane; requires -l/--left too, " +
						"since a split can't open with one side blank");
		parserGui.addArgument("-l", "--left").nargs("+").type(String.class).metavar("FILE")
				.help("open a split window and load these model file(s) into the left pane; requires -r/--right too, " +
						"since a split can't open with one side blank");
		// nargs(2) makes the parser reject -c with any other count of files, so commandGui can
		// read indices 0 and 1 without checking the size.
		parserGui.addArgument("-c", "--compare").nargs(2).type(String.class).metavar("FILE")
				.help("open a split window, load the first file into the left pane and the second into the right " +
						"pane, and immediately run Compare Models between them");
		parserGui.description("Open the statemachine GUI, which can view, edit and simulate a model.");

		// Gates registration of the subcommands below; when they are not registered, the parser
		// rejects those names before dispatch in main.
		boolean development = false;
		// Stays null unless the block below runs. It is handed to commandInputComplete so that
		// method can print this subparser's usage after a bad option combination.
		Subparser parserInputComplete = null;
		// allow access to advanced algorithms
		if (development) {
			Subparser parserRun = subparsers.addParser("run").help("runs trace");
			// storeTrue gives "verbose" a default of false when -v is absent, so the Boolean read
			// in commandRun is not null.
			parserRun.addArgument("-v", "--verbose").action(Arguments.storeTrue()).help("print verbose trace with locations");
			parserRun.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts")
					.help("type of statemachine (auto-detected from the file when omitted)");
			parserRun.addArgument("file").type(String.class).help("model file");
			// nargs "+" requires at least one input symbol; the symbols arrive as strings under
			// "inputs", and commandRun wraps each one in an InputAction in order.
			parserRun.addArgument("inputs").nargs("+").help("The inputs or trace data to process");
			parserRun.description("runs trace");

			Subparser parserInverse = subparsers.addParser("inverse").help("inverse the transitions of the statemachine");
			parserInverse.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts")
					.help("type of statemachine (auto-detected from the file when omitted)");
			parserInverse.addArgument("inputfile").type(String.class).help("input file");
			parserInverse.addArgument("outputfile").type(String.class).help("output file");
			parserInverse.description("Inverse the transitions of the statemachine.");

			Subparser parserSplittingTree = subparsers.addParser("splittingtree").help("get the splitting tree of " +
					"the statemachine");
			parserSplittingTree.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts")
					.help("type of statemachine (auto-detected from the file when omitted)");
			parserSplittingTree.addArgument("inputfile").type(String.class).help("input file (state machine)");
			parserSplittingTree.addArgument("outputfile").type(String.class).help("output file (splitting tree)");
			parserSplittingTree.description("Get the splitting tree of the statemachine.");

			Subparser parserSplittingTreeLogn = subparsers.addParser("splittingtreelogn").help("get the splitting tree of the statemachine");
			parserSplittingTreeLogn.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts")
					.help("type of statemachine (auto-detected from the file when omitted)");
			parserSplittingTreeLogn.addArgument("inputfile").type(String.class).help("input file (state machine)");
			parserSplittingTreeLogn.addArgument("outputfile").type(String.class).help("output file (splitting tree)");
			parserSplittingTreeLogn.description("Get the splitting tree of the statemachine.");

			// Assigned to the outer variable instead of a local so that main can pass it to
			// commandInputComplete for usage printing.
			parserInputComplete = subparsers.addParser("input-complete").help("make the statemachine input-enabled "
					+ "by completing it with missing input transitions");
			// Both flags default to false through storeTrue. commandInputComplete rejects them set
			// together and picks SINK whenever -l is absent, so -s only restates the default.
			parserInputComplete.addArgument("-l", "--loop").action(Arguments.storeTrue()).help("add self loops for missing inputs");
			parserInputComplete.addArgument("-s", "--sink").action(Arguments.storeTrue()).help("add transition to sink state for missing inputs (default method)");
			parserInputComplete.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts")
					.help("type of statemachine (auto-detected from the file when omitted)");
			parserInputComplete.addArgument("inputfile").type(String.class).help("input file");
			parserInputComplete.addArgument("outputfile").type(String.class).help("output file");
			parserInputComplete.description("Add transitions to make the statemachine input-complete.");

			Subparser parserPrettyPrint = subparsers.addParser("prettyprint").help("pretty print the statemachine " +
					"representation");
			// The option --merge-trans is stored under the key merge_trans, because argparse4j
			// replaces dashes with underscores when it derives the destination; commandPrettyPrint
			// reads that key, as it does keep_location_labels.
			parserPrettyPrint.addArgument("-m", "--merge-trans").action(Arguments.storeTrue()).help("merge transitions " +
					"with same source and destination to get a more compact model for viewing");
			parserPrettyPrint.addArgument("-k", "--keep-location-labels").action(Arguments.storeTrue()).help("keep original location labels");
			parserPrettyPrint.addArgument("-t", "--type").choices("fa", "moore", "mealy", "ia", "lts", "graph", "digraph")
					.help("type of statemachine (auto-detected from the file when omitted)");
			parserPrettyPrint.addArgument("inputfile").type(String.class).help("input file");
			parserPrettyPrint.addArgument("outputfile").type(String.class).help("output file");
			parserPrettyPrint.description("pretty print the statemachine representation");
		}

		// store the chosen subcommand under "subcommand"
		subparsers.dest("subcommand");

		// Stays null when parsing fails, which is how the check after the try block detects an
		// error.
		Namespace parseResult = null;
		// HelpScreenException is a subclass of ArgumentParserException, so its catch must come
		// first; -h therefore prints the help and exits with status 0 instead of being treated as
		// an error.
		try {
			parseResult = parser.parseArgs(args);
		} catch (HelpScreenException e) {
			parser.handleError(e);
			System.exit(0);
		} catch (ArgumentParserException e) {
			// handleError prints the parse error. parseResult is still null afterwards, so the
			// check below ends the program with status 1.
			parser.handleError(e);
		}
		if (parseResult == null) {
			System.exit(1);
		}

		String subcommand = parseResult.getString("subcommand");
		// Each case string matches a name given to addParser above; a name that was not registered
		// cannot get here because the parser rejects it first.
		switch (subcommand) {
			case "compare":
				commandCompare(parseResult);
				break;
			case "translate":
				commandTranslate(parseResult);
				break;
			case "convert":
				commandConvert(parseResult);
				break;
			case "info":
				commandInfo(parseResult);
				break;
			case "run":
				commandRun(parseResult);
				break;
			case "gui":
				commandGui(parseResult);
				break;
			case "input-complete":
				commandInputComplete(parseResult, parserInputComplete);
				break;
			case "inverse":
				commandInverse(parseResult);
				break;
			case "splittingtree":
				commandSplittingTree(parseResult);
				break;
			case "splittingtreelogn":
				commandSplittingTreeLogn(parseResult);
				break;
			case "prettyprint":
				commandPrettyPrint(parseResult);
				break;
		}

	}


	/**
	 * Prints EQUAL when the comparison returns null, and the returned trace difference otherwise.
	 * Both files are read with the importer for one type, so the second file must hold the same
	 * kind of model as the first.
	 */
	private static void commandCompare(Namespace parseResult) {
		String type = parseResult.getString("type");
		String filename1 = parseResult.getString("inputfile1");
		String filename2 = parseResult.getString("inputfile2");
		if (type == null) {
			// modelTypeToInfoType turns the detected enum into the same lowercase names that -t
			// accepts, so detected and given types go through the same switch below.
			type = modelTypeToInfoType(ModelTypeDetector.detect(filename1));
			System.out.println("auto detected model type: " + type);
		}

		switch (type) {
			case "fa":
				// FA files are imported straight into deterministic models here, while translate,
				// convert and input-complete read FA files as NfaModel.
				DfaModel dfaModel1 = Import.dot2DfaModel(filename1);
				DfaModel dfaModel2 = Import.dot2DfaModel(filename2);
				TraceDiff traceDiff = Compare.compare(dfaModel1, dfaModel2);
				System.out.println(traceDiff == null ? "EQUAL" : traceDiff.toString());
				break;
			case "moore":
				MooreNonDetModel mooreModel1 = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(filename1);
				// Moore models are read as non-deterministic and passed through fromMooreModel,
				// because the Moore Compare takes deterministic models.
				MooreDetModel mooreDet1 = MooreDetModel.fromMooreModel(mooreModel1);  // TODO: make a version of Compare that handles non-determinisitic models
				MooreNonDetModel mooreModel2 = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(filename2);
				MooreDetModel mooreDet2 = MooreDetModel.fromMooreModel(mooreModel2);  // TODO: make a version of Compare that handles non-determinisitic models
				// The comparison runs over the first model's input alphabet, passed explicitly;
				// the second model's alphabet is not passed in.
				statemachine.model.fsm.moore.util.TraceDiff mooreDiff = statemachine.model.fsm.moore.util.Compare.compare(mooreDet1, mooreDet2, mooreDet1.getInputAlphabet());
				System.out.println(mooreDiff == null ? "EQUAL" : mooreDiff.toString());

				break;
			case "mealy":
				MealyNonDetModel mealyModel1 = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(filename1);
				// Same pattern as the Moore case: import as non-deterministic, determinise with
				// fromMealyModel, then compare over the first model's input alphabet.
				MealyDetModel mealyDet1 = MealyDetModel.fromMealyModel(mealyModel1);  // TODO: make a version of Compare that handles non-determinisitic models
				MealyNonDetModel mealyModel2 = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(filename2);
				MealyDetModel mealyDet2 = MealyDetModel.fromMealyModel(mealyModel2);  // TODO: make a version of Compare that handles non-determinisitic models
				statemachine.model.fsm.mealy.util.TraceDiff diff = statemachine.model.fsm.mealy.util.Compare.compare(mealyDet1, mealyDet2, mealyDet1.getInputAlphabet());
				System.out.println(diff == null ? "EQUAL" : diff.toString());
				break;
			case "ia":
				// TODO: implement
				System.out.println("not yet supported");
				break;
			case "lts":
				LtsDetModel ltsDetModel1 = statemachine.model.fsm.lts.file.Import.LtsDetModelFrom(filename1);
				LtsDetModel ltsDetModel2 = statemachine.model.fsm.lts.file.Import.LtsDetModelFrom(filename2);
				// LTS files are read straight into deterministic models, and the first model's
				// alphabet is the one compared over.
				statemachine.model.fsm.lts.util.TraceDiff ltsDiff = statemachine.model.fsm.lts.util.Compare.compare(ltsDetModel1, ltsDetModel2, ltsDetModel1.getAlphabet());
				System.out.println(ltsDiff == null ? "EQUAL" : ltsDiff.toString());
				break;
			case "graph":
			case "digraph":
				System.out.println("not yet supported");
				break;
			default:
				// other types not supported
				System.out.println("not supported");
				break;

		}

	}

	/**
	 * Prints the file format described by the extension, then the detected model type if -t was
	 * omitted, then statistics. For the automaton types the model class reads the file itself in
	 * printSimpleStatistics; for graphs the model is parsed here and its counts are passed to
	 * printGraphStatistics.
	 */
	private static void commandInfo(Namespace parseResult) {
		String type = parseResult.getString("type");
		String filename = parseResult.getString("file");
		// getExtension returns the text after the last dot, without the dot: "m.dot" gives "dot".
		// Any extension outside the five handled by extensionToFileFormatDescription makes that
		// method throw, so info stops before the model is read.
		String extension = FilenameUtils.getExtension(filename);
		System.out.println("File format: " + extensionToFileFormatDescription(extension));
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(filename));
			System.out.println("auto detected model type: " + type);
		}

		switch (type) {
			case "fa":
				NfaModel.printSimpleStatistics(filename);
				break;
			case "moore":
				MooreNonDetModel.printSimpleStatistics(filename);
				break;
			case "mealy":
				MealyNonDetModel.printSimpleStatistics(filename);
				break;
			case "ia":
				IaNonDetModel.printSimpleStatistics(filename);
				break;
			case "lts":
				LtsNonDetModel.printSimpleStatistics(filename);
				break;
			case "digraph": {
				MultiDiGraphModel multiDiGraphModel = statemachine.model.graphs.digraph.file.Import.parseToPresentationModel(filename);
				// A graph may lack a start location, so the Optional is passed along and resolved
				// to an id or a placeholder only when printed.
				printGraphStatistics(multiDiGraphModel.getLocations().size(), multiDiGraphModel.getModelTransitions().size(), multiDiGraphModel.getStartLocation());
				break;
			}
			case "graph": {
				MultiGraphModel multiGraphModel = statemachine.model.graphs.graph.file.Import.MultiGraphModelFromGeneric(filename);
				printGraphStatistics(multiGraphModel.getLocations().size(), multiGraphModel.getModelTransitions().size(), multiGraphModel.getStartLocation());
				break;
			}
			default:
				System.out.println("not yet supported");
				break;
		}

	}

	/**
	 * Each count is formatted with %-10.10s, which pads it on the right and cuts it to ten
	 * characters, so 42 prints as "42" followed by eight spaces. The start location prints as its
	 * id, or as (none) when the Optional is empty.
	 */
	private static void printGraphStatistics(int locationCount, int transitionCount, Optional<GraphLocation> startLocation) {
		String format = "locations:%1$-10.10s  transitions:%2$-10.10s  start-location:%3$s";
		System.out.println(String.format(format, locationCount, transitionCount, startLocation.map(BaseLocation::getId).orElse("(none)")));
	}

	/**
	 * Matching is exact and case-sensitive, so "DOT", or the empty extension of a name without a
	 * dot, reaches the default branch and throws IllegalStateException, which ends the command.
	 */
	private static String extensionToFileFormatDescription(String extension) {
		switch (extension) {
			case "dot": return "graphviz https://graphviz.org/";
			case "xdot": return "graphviz https://graphviz.org/";
			case "puml": return "PlantUML https://plantuml.com/";
			case "mmd": return "mermaid https://mermaid.ai/";
			case "graphml": return "GraphML  http://graphml.graphdrawing.org/";
			default:
				throw new IllegalStateException("Unhandled format type with extension: " + extension);
		}
	}

	/**
	 * Maps the detector's enum to the lowercase type names used by -t and by the command switches;
	 * any enum value not listed here throws IllegalStateException.
	 */
	private static String modelTypeToInfoType(ModelType modelType) {
		switch (modelType) {
			case FA:
				return "fa";
			case MOORE:
				return "moore";
			case MEALY:
				return "mealy";
			case IA:
				return "ia";
			case LTS:
				return "lts";
			case GRAPH:
				return "graph";
			case DIGRAPH:
				return "digraph";
			default:
				throw new IllegalStateException("Unhandled model type: " + modelType);
		}

	}

	/**
	 * Walks the given inputs from the walker's current location and prints the inputs, the visited
	 * locations and the outputs as three lists. The walker is advanced in place, so a later call
	 * continues from where this one stopped. For inputs [a, b] the path holds three locations
	 * (start, after a, after b) beside two outputs.
	 */
	public static void query2(List<InputAction> actions, MealyDetEnabledWalker walker) {
		LinkedList<LocationState> path = new LinkedList<>();
		path.add(walker.getLocation());
		LinkedList<OutputAction> outputs = new LinkedList<>();
		for (InputAction action : actions) {
			OutputAction output = walker.stepInput(action);
			path.add(walker.getLocation());
			outputs.add(output);
		}
		System.out.println(actions + " : " + path + " " + outputs);
	}

	/**
	 * Prints the same walk on one line: the start location, then input/output and the next
	 * location for each step. Java evaluates the concatenation left to right, so stepInput runs
	 * before the getLocation that follows it, and each printed location is the one that step
	 * reached: "s0 a/x s1" when a takes s0 to s1 with output x.
	 */
	public static void query(List<InputAction> actions, MealyDetEnabledWalker walker) {
		StringBuilder sb = new StringBuilder();
		sb.append(walker.getLocation());
		for (InputAction action : actions) {
			sb.append(" " + action + "/" + walker.stepInput(action) + " " + walker.getLocation());
		}
		System.out.println(sb.toString());
	}

	// Runs a trace using the given inputs. Prints the corresponding output data sequence
	private static void commandRun(Namespace parseResult) {
		String type = parseResult.getString("type");
		String filename = parseResult.getString("file");
		List<String> inputs = parseResult.getList("inputs");
		// Not null, since storeTrue gives "verbose" a false default.
		Boolean verbose = parseResult.getBoolean("verbose");
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(filename));
			System.out.println("auto detected model type: " + type);
		}

		switch (type) {
			case "fa":
				System.out.println("not yet supported");
				break;
			case "moore":
				// How does a Moore trace look like?
				System.out.println("not yet supported");
				break;
			case "mealy": {
				// The Mealy file is read as non-deterministic and converted to a deterministic
				// input-enabled model before the trace is computed.
				MealyNonDetModel mealyModel = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(filename);
				MealyDetEnabledModel mealyDetEnabled = MealyDetEnabledModel.fromMealyModel(mealyModel);
				MealyDetEnabledWalker walker = new MealyDetEnabledWalker(mealyDetEnabled);
				List<InputAction> actions = new ArrayList<>();
				// Each command-line string becomes one InputAction in the given order, so the
				// inputs "a b a" give a three-input trace.
				for (String input : inputs) {
					actions.add(new InputAction(input));
				}
				List<IosStep> iosteps = mealyDetEnabled.getTrace(actions);
				// The -v flag is passed to traceToString, which by the option's help text adds
				// locations to the printed trace.
				System.out.println(IosStep.traceToString(iosteps, verbose));
				break;
			}
			case "ia":
				System.out.println("not yet supported");
				break;
			case "register":
				System.out.println("not yet supported");
				break;


		}

	}

	// Starts the graphical user interface of the tool
	private static void commandGui(Namespace parseResult) {
		// files comes from a "*" argument, while right, left and compare are options that stay
		// null when absent. The branches below use those nulls to choose compare, plain or split
		// mode.
		List<String> files = parseResult.getList("file");
		List<String> rightFiles = parseResult.getList("right");
		List<String> leftFiles = parseResult.getList("left");
		List<String> compareFiles = parseResult.getList("compare");

		// Compare mode needs the two -c files and nothing else: combining it with -r or -l, or
		// adding plain files, prints a message to stderr and exits with status 1 before any window
		// opens.
		if (compareFiles != null) {
			if (rightFiles != null || leftFiles != null) {
				System.err.println("stm gui: cannot combine -c/--compare with -r/--right or -l/--left");
				System.exit(1);
			}
			if (files != null && !files.isEmpty()) {
				System.err.println("stm gui: you must pass exactly 2 file arguments with -c/--compare");
				System.exit(1);
			}
			MainGui.mainCompare(compareFiles.get(0), compareFiles.get(1));
		} else if (rightFiles == null && leftFiles == null) {
			MainGui.main(files.toArray(new String[0]));
		} else {
			// a split needs both sides given and no plain file arguments
			if (rightFiles == null || leftFiles == null) {
				System.err.println("stm gui: -r/--right and -l/--left must be given together; a split can't open with one side blank");
				System.exit(1);
			}
			if (files != null && !files.isEmpty()) {
				System.err.println("stm gui: cannot combine plain file arguments with -r/--right or -l/--left; put every file after -r or -l instead");
				System.exit(1);
			}
			// Both lists are non-empty here, since nargs "+" requires at least one file for each
			// option that was given.
			MainGui.mainSplit(leftFiles, rightFiles);
		}
	}

	// translate to different type of statemachine preserving the semantic behavior
	private static void commandTranslate(Namespace parseResult) {
		String conversion_method = parseResult.getString("conversion_method");
		String inputfile = parseResult.getString("inputfile");
		String outputfile = parseResult.getString("outputfile");

		// Every case imports the source type, converts it and writes it with the target type's
		// exporter. The unqualified Import and Export in this class are the FA importer and the
		// Moore exporter; every other type's importer and exporter is named by its full package.
		// conversion_method is limited to the five choices, so the switch has no default.
		switch (conversion_method) {
			case "fa2moore":
				NfaModel nfaModel = Import.dot2NfaModel(inputfile);
				MooreNonDetModel mooreModel = Conversion.Fa2MooreNonDetModel(nfaModel);
				Export.toFile(mooreModel,outputfile);
				break;
			case "moore2mealy":
				MooreNonDetModel mooreModel2 = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(inputfile);
				MealyNonDetModel mealyModel = statemachine.model.fsm.moore.conversion.Conversion.Moore2MealyNonDetModel(mooreModel2);
				statemachine.model.fsm.mealy.file.Export.toFile(mealyModel,outputfile);
				break;
			case "mealy2moore":
				MealyNonDetModel mealyModel2 = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				MooreNonDetModel mooreModel3 = statemachine.model.fsm.mealy.conversion.Conversion.Mealy2MooreNonDetModel(mealyModel2);
				Export.dot(mooreModel3,outputfile);
				break;
			case "mealy2ia":
				MealyNonDetModel mealyModel3 = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				IaNonDetModel iaModel = statemachine.model.fsm.mealy.conversion.Conversion.Mealy2IaNonDetModel(mealyModel3);
				statemachine.model.fsm.ia.file.Export.toFile(iaModel,outputfile);
				break;
			case "mealy2fa":
				MealyNonDetModel mealyModel4 = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				NfaModel faModel = statemachine.model.fsm.mealy.conversion.Conversion.Mealy2FaModel(mealyModel4);
				statemachine.model.fsm.fa.file.Export.dot(faModel,outputfile);
				break;
		}

	}

	// make the statemachine input-enabled by completing it with missing input transitions
	private static void commandInputComplete(Namespace parseResult, Subparser parserInputComplete) {
		String type = parseResult.getString("type");
		String inputfile = parseResult.getString("inputfile");
		String outputfile = parseResult.getString("outputfile");
		// Both come from storeTrue options that default to false, so unboxing them in the
		// conditions below does not meet null.
		Boolean loop = parseResult.getBoolean("loop");
		Boolean sink = parseResult.getBoolean("sink");
		// auto detection
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(inputfile));
			System.out.println("auto detected model type: " + type);
		}

		// Setting both flags is the only rejected combination. The subparser usage goes to stderr
		// through an auto-flushing PrintWriter, and then the program exits with status 1.
		if (loop && sink) {
			System.err.println("ERROR: cannot have both loop(-l) and sink(-s)    options enabled.");
			parserInputComplete.printUsage(new PrintWriter(System.err, true));
			System.exit(1);
		}
		// default method sink
		CompleteMethod completeMethod;
		// For example, -l gives LOOP, while -s or no flag gives SINK.
		if (loop) {
			completeMethod = CompleteMethod.LOOP;
		} else {
			completeMethod = CompleteMethod.SINK;
		}

		// Each supported type is read, completed with the chosen method, and the returned model is
		// written. fa and moore are written through dot export, while mealy uses the Mealy toFile.
		switch (type) {
			case "fa":
				NfaModel faModel = Import.dot2NfaModel(inputfile);
				NfaModel completeFaModel = NfaModel.completeFromIncompleteFaModel(faModel, completeMethod);
				statemachine.model.fsm.fa.file.Export.dot(completeFaModel,outputfile);
				break;
			case "moore":
				MooreNonDetModel mooreModel = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(inputfile);
				MooreNonDetModel completeMooreModel = MooreNonDetModel.completeFromIncompleteMooreModel(mooreModel, completeMethod);
				Export.dot(completeMooreModel,outputfile);
				break;
			case "mealy":
				MealyNonDetModel mealyModel = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				MealyNonDetModel completeMealyModel = MealyNonDetModel.completeFromIncompleteMealyModel(mealyModel, completeMethod);

				statemachine.model.fsm.mealy.file.Export.toFile(completeMealyModel, outputfile);
				break;

			case "ia":
				// TODO: implement
				System.out.println("not yet supported");
				break;
			case "register":
				System.out.println("not yet supported");
				break;
		}
	}

	// translate to different file format preserving the statemachine semantics
	private static void commandConvert(Namespace parseResult) {
		String type = parseResult.getString("type");
		String inputfile = parseResult.getString("inputfile");
		String outputfile = parseResult.getString("outputfile");
		// auto detection
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(inputfile));
			System.out.println("auto detected model type: " + type);
		}

		// Each case passes the imported model directly to the same type's toFile, with no
		// conversion step in between.
		switch (type) {
			case "mealy":
				MealyNonDetModel mealyModel = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				statemachine.model.fsm.mealy.file.Export.toFile(mealyModel, outputfile);
				break;
			case "moore":
				MooreNonDetModel moore = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(inputfile);
				Export.toFile(moore, outputfile);
				break;
			case "fa":
				NfaModel fa = Import.dot2NfaModel(inputfile);
				statemachine.model.fsm.fa.file.Export.toFile(fa, outputfile);
				break;
			case "ia":
				IaNonDetModel ia = statemachine.model.fsm.ia.file.Import.IaNonDetModelFrom(inputfile);
				statemachine.model.fsm.ia.file.Export.toFile(ia, outputfile);
				break;
			case "lts":
				LtsNonDetModel lts = statemachine.model.fsm.lts.file.Import.LtsNonDetModelFrom(inputfile);
				statemachine.model.fsm.lts.file.Export.toFile(lts, outputfile);
				break;
			case "digraph": {
				// Digraph input is parsed with parseToPresentationModel, the same call used by
				// info and prettyprint.
				MultiDiGraphModel multiDiGraphModel = statemachine.model.graphs.digraph.file.Import.parseToPresentationModel(inputfile);
				statemachine.model.graphs.digraph.file.Export.toFile(multiDiGraphModel, outputfile);
				break;
			}
			case "graph": {
				MultiGraphModel multiGraphModel = statemachine.model.graphs.graph.file.Import.MultiGraphModelFromGeneric(inputfile);
				statemachine.model.graphs.graph.file.Export.toFile(multiGraphModel, outputfile);
				break;
			}
			default:
				System.out.println("not supported");
				break;
		}
	}


	/**
	 * Builds a splitting tree for a Mealy model and exports it to outputfile. The model is read as
	 * non-deterministic and first converted to a deterministic input-enabled one, which is the
	 * type getSplittingTreeMealy takes; the other listed type names only print a message.
	 */
	private static void commandSplittingTree(Namespace parseResult) {
		String type = parseResult.getString("type");
		String inputfile = parseResult.getString("inputfile");
		String outputfile = parseResult.getString("outputfile");
		// auto detection
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(inputfile));
			System.out.println("auto detected model type: " + type);
		}

		// TODO: implement for different model types
		switch (type) {
			case "mealy":
				MealyNonDetModel mealyModel = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				MealyDetEnabledModel mealyDetEnabled = MealyDetEnabledModel.fromMealyModel(mealyModel);


				Tree<SplittingTreeData> splittingTree = Util.getSplittingTreeMealy(mealyDetEnabled);
				Util.exportSplittingTree(outputfile, splittingTree);
				break;

			case "fa": case "moore": case "fia": case "register":
				System.out.println("not yet supported");
				break;
		}
	}

	/**
	 * Same flow as commandSplittingTree, but the tree comes from getSplittingTreeMealy_logn. Both
	 * trees are written by the same exportSplittingTree call.
	 */
	private static void commandSplittingTreeLogn(Namespace parseResult) {
		String type = parseResult.getString("type");
		String inputfile = parseResult.getString("inputfile");
		String outputfile = parseResult.getString("outputfile");
		// auto detection
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(inputfile));
			System.out.println("auto detected model type: " + type);
		}

		// TODO: implement for different model types
		switch (type) {
			case "mealy":
				MealyNonDetModel mealyModel = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				MealyDetEnabledModel mealyDetEnabled = MealyDetEnabledModel.fromMealyModel(mealyModel);


				Tree<SplittingTreeData> splittingTree = Util.getSplittingTreeMealy_logn(mealyDetEnabled);
				Util.exportSplittingTree(outputfile, splittingTree);
				break;

			case "fa": case "moore": case "fia": case "register":
				System.out.println("not yet supported");
				break;
		}
	}

	// Get the inverse of a state machine, flipping the input/output relationship.
	private static void commandInverse(Namespace parseResult) {
		String type = parseResult.getString("type");
		String inputfile = parseResult.getString("inputfile");
		String outputfile = parseResult.getString("outputfile");
		// auto detection
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(inputfile));
			System.out.println("auto detected model type: " + type);
		}

		// TODO: implement for different model types
		switch (type) {
			// The Mealy model is inverted by Mealy2InversedMealyModel, and the result is written
			// with the Mealy exporter.
			case "mealy":
				MealyNonDetModel mealyModel = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				MealyNonDetModel invertedMealyModel = statemachine.model.fsm.mealy.conversion.Conversion.Mealy2InversedMealyModel(mealyModel);
				statemachine.model.fsm.mealy.file.Export.toFile(invertedMealyModel, outputfile);
				break;

			case "fa": case "moore": case "fia": case "register":
				System.out.println("not yet supported");
				break;
		}
	}


	/**
	 * Rewrites a model to outputfile for viewing. For fa, moore and mealy the -m flag is passed to
	 * the exporter as the merge argument; graph and digraph are exported with the same calls
	 * commandConvert uses.
	 */
	private static void commandPrettyPrint(Namespace parseResult) {
		String type = parseResult.getString("type");
		String inputfile = parseResult.getString("inputfile");
		String outputfile = parseResult.getString("outputfile");
		// These keys use underscores because argparse4j derives them from --merge-trans and
		// --keep-location-labels; through storeTrue both default to false.
		Boolean merge = parseResult.getBoolean("merge_trans");
		Boolean keepLocationLabels = parseResult.getBoolean("keep_location_labels");
		// auto detection
		if (type == null) {
			type = modelTypeToInfoType(ModelTypeDetector.detect(inputfile));
			System.out.println("auto detected model type: " + type);
		}

		// TODO: implement for different model types
		switch (type) {
			case "fa": {
				NfaModel nfaModel = Import.dot2NfaModel(inputfile);
				statemachine.model.fsm.fa.file.Export.dot(nfaModel, outputfile, merge);
				break;
			}
			case "moore": {
				MooreNonDetModel mooreModel = statemachine.model.fsm.moore.file.Import.MooreNonDetModelFrom(inputfile);
				Export.dot(mooreModel, outputfile, merge);
				break;
			}
			case "mealy": {
				MealyNonDetModel mealyModel = statemachine.model.fsm.mealy.file.Import.MealyNonDetModelFrom(inputfile);
				statemachine.model.fsm.mealy.file.Export.toFile(mealyModel, outputfile, merge);
				break;
			}
			case "fia":
				// TODO: implement
				System.out.println("not yet supported");
				break;
			case "register":
				// TODO: implement
				System.out.println("not yet supported");
				break;
			case "digraph": {
				MultiDiGraphModel multiDiGraphModel = statemachine.model.graphs.digraph.file.Import.parseToPresentationModel(inputfile);
				statemachine.model.graphs.digraph.file.Export.toFile(multiDiGraphModel, outputfile);
				break;
			}
			case "graph": {
				MultiGraphModel multiGraphModel = statemachine.model.graphs.graph.file.Import.MultiGraphModelFromGeneric(inputfile);
				statemachine.model.graphs.graph.file.Export.toFile(multiGraphModel, outputfile);
				break;
			}
		}
	}
}

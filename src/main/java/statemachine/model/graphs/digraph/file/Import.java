/*
 * Reads graph files into the digraph model types. The generic path parses a file into a
 * presentation model with raw-label parsers, composes it through location and transition factories
 * into whatever builder the caller passes, and then builds it. The Dot and GraphML paths hand a
 * character stream or a path straight to the format classes. The Mermaid and PlantUML paths import
 * a model and then rewrite every location and transition label. HTML tags are stripped first, then
 * escape tokens are replaced from a per-format table in one left-to-right pass.
 */
package statemachine.model.graphs.digraph.file;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;

import statemachine.model.conversion.mapping.Mapper;
import statemachine.model.conversion.mapping.compose.factory.location.GraphLocationFactory;
import statemachine.model.conversion.mapping.compose.factory.transition.DiGraphTransitionFactory;
import statemachine.model.conversion.serialization.Serializer;
import statemachine.model.conversion.serialization.parse.label.RawLabelParser;
import statemachine.model.conversion.serialization.parse.location.LabelLocationParser;
import statemachine.model.conversion.serialization.parse.transition.LabelTransitionParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.model.graphs.digraph.DagModel;
import statemachine.model.graphs.digraph.DiGraphBaseModel;
import statemachine.model.graphs.digraph.DiGraphModel;
import statemachine.model.graphs.digraph.DiGraphModelInterface;
import statemachine.model.graphs.digraph.MultiDagModel;
import statemachine.model.graphs.digraph.MultiDiGraphModel;
import statemachine.model.graphs.digraph.SimpleDiGraphModel;
import statemachine.model.graphs.digraph.SymmetricMultiDiGraphModel;
import statemachine.model.graphs.digraph.format.Dot;
import statemachine.model.graphs.digraph.format.GraphML;
import statemachine.model.graphs.digraph.format.Mermaid;

public class Import {
	
	/**
	 * Parse from the filename and returns a MultiDiGraphModel corresponding.
	 * @param filename
	 */
	public static MultiDiGraphModel parseToPresentationModel(String filename) {
		LabelLocationParser locationParser = new LabelLocationParser(new RawLabelParser());
		LabelTransitionParser transitionParser = new LabelTransitionParser(new RawLabelParser());
		// Both parsers wrap a RawLabelParser, so labels are read by that parser before the
		// serializer assembles the multi-digraph presentation model.
		return Serializer.parseToPresentationModel(filename, locationParser, transitionParser);
	}
	
	/**
	 * Parse input presentation model and update the builder.
	 * @param presentationModel
	 * @param builder
	 */
	public static <B extends DiGraphBaseModel.ImmutableBuilder> void composeFromPresentationModel(DiGraphModelInterface presentationModel, B builder) {
		GraphLocationFactory locationFactory = new GraphLocationFactory();
		DiGraphTransitionFactory transitionFactory = new DiGraphTransitionFactory();
		
		Mapper.composeFromPresentationModel(presentationModel, locationFactory, transitionFactory, builder);

		// Runs after the mapper call, so every location of the presentation model reaches the
		// builder through the same factory, whatever the mapper added.
		for(GraphLocation location: presentationModel.getLocations()) {
			builder.addLocation(locationFactory.composeFromPresentationModel(location));
		}
	}
	

	/**
	 * The builder chooses the result type, because M is inferred from B; for example, passing a
	 * DagModel.ImmutableBuilder returns a DagModel. The steps must run in this order: parse,
	 * compose into the builder, and only then build.
	 */
	public static <M extends DiGraphBaseModel, B extends DiGraphBaseModel.ImmutableBuilder<M>> M buildDiGraphModelFrom(String filename, B builder) {
		MultiDiGraphModel presentationModel = parseToPresentationModel(filename);
		composeFromPresentationModel(presentationModel, builder);
		return builder.build();
		
	}
	
	public static DagModel DagModelFromGeneric(String filename) {
		// Each FromGeneric wrapper passes a fresh builder, so no state carries over between calls.
		return buildDiGraphModelFrom(filename, new DagModel.ImmutableBuilder());
	}
	
	public static MultiDagModel MultiDagModelFromGeneric(String filename) {
		return buildDiGraphModelFrom(filename, new MultiDagModel.ImmutableBuilder());
	}
	
	public static SimpleDiGraphModel SimpleDiGraphModelFromGeneric(String filename) {
		return buildDiGraphModelFrom(filename, new SimpleDiGraphModel.ImmutableBuilder());
	}
	
	public static DiGraphModel DiGraphModelFromGeneric(String filename) {
		return buildDiGraphModelFrom(filename, new DiGraphModel.ImmutableBuilder());
	}
	
	
	public static SymmetricMultiDiGraphModel SymmetricMultiDiGraphModelFromGeneric(String filename) {
		return buildDiGraphModelFrom(filename, new SymmetricMultiDiGraphModel.ImmutableBuilder());
	}
	
	////////////////////////////////////////// Dot
	
	public static CharStream getCharStream(String filePath) {
		try{
			return CharStreams.fromPath(Paths.get(filePath));
		}
		catch(IOException e){
			// The checked IOException is wrapped in an unchecked one, so the dot2 methods need no
			// throws clause and a missing file surfaces as a RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	public static DagModel dot2DagModel(String filePath, boolean verify) {
		// The verify flag is passed through unchanged to the Dot importer.
		return Dot.importDagModel(getCharStream(filePath), verify);
	}
	
	public static MultiDagModel dot2MultiDagModel(String filePath, boolean verify) {
		return Dot.importMultiDagModel(getCharStream(filePath), verify);
	}
	
	public static SimpleDiGraphModel dot2SimpleDiGraphModel(String filePath) {
		return Dot.importSimpleDiGraphModel(getCharStream(filePath));
	}
	
	public static DiGraphModel dot2DiGraphModel(String filePath) {
		return Dot.importDiGraphModel(getCharStream(filePath));
	}
	
	public static SymmetricMultiDiGraphModel dot2SymmetricMultiDiGraphModel(String filePath, boolean verify) {
		return Dot.importSymmetricMultiDiGraphModel(getCharStream(filePath), verify);
	}
	
	public static MultiDiGraphModel dot2MultiDiGraphModel(String filePath) {
		return Dot.importMultiDiGraphModel(getCharStream(filePath));
	}

	////////////////////////////////////////// GraphML
	
	/**
	 * Import a GraphML file as a MultiDiGraphModel.
	 * @param filePath path to the GraphML file
	 * @return the imported model
	 */
	public static MultiDiGraphModel graphml2MultiDiGraphModel(String filePath) {
		return GraphML.importMultiDiGraphModel(filePath);
	}

	////////////////////////////////////////// Mermaid

	public static MultiDiGraphModel mmd2MultiDiGraphModel(String filePath) {
		MultiDiGraphModel model = Mermaid.importMultiDiGraphModel(filePath);
		// Tags are stripped before unescaping, so a label written as "#lt;b#gt;" becomes the
		// literal text "<b>" and is kept rather than removed. Here <br> turns into the two
		// characters backslash and n, so "A<br>B" becomes "A\nB" as typed text, not a line break.
		unescapeLabels(model, label -> unescapeMermaidSpecialChars(stripHtmlTags(label, true)));
		return model;
	}

	////////////////////////////////////////// PlantUML

	public static MultiDiGraphModel puml2MultiDiGraphModel(String filePath) {
		MultiDiGraphModel model = Mermaid.importMultiDiGraphModel(filePath);
		// With br replacement off, "<br>" is simply removed, so "A<br>B" becomes "AB".
		unescapeLabels(model, label -> unescapePlantUmlSpecialChars(stripHtmlTags(label, false)));
		return model;
	}

	/**
	 * Remove HTML tags used in Mermaid/PlantUML labels.
	 * When {@code replaceBrWithNewline} is true, {@code <br>} becomes {@code \n}.
	 */
	private static String stripHtmlTags(String s, boolean replaceBrWithNewline) {
		String result = s;
		// The br pass has to come before the generic tag pass, which would otherwise erase <br> as
		// well.
		if (replaceBrWithNewline) {
			// <br>, <br/>, <br /> → \n
			result = result.replaceAll("(?i)<\\s*br\\s*/?\\s*>", "\\\\n");
		}
		// Strip remaining tags: <b>, </b>, <i>, </i>, <u>, </u>, <sub>, <sup>, <s>, etc.
		result = result.replaceAll("<[^>]*>", "");
		// The generic pattern drops everything from a '<' up to the next '>', so "x < y > z"
		// becomes "x  z"; a '<' with no closing '>' after it is kept.
		return result;
	}

	/**
	 * Apply an unescape function to the label attributes of every location
	 * and transition in the model.
	 */
	private static void unescapeLabels(MultiDiGraphModel model, UnaryOperator<String> unescape) {
		// Only the "label" key is touched: a null label is skipped, and the rewritten text is put
		// back into the same attributes object it was read from.
		for (GraphLocation loc : model.getLocations()) {
			String label = loc.getAttributes().get("label");
			if (label != null) {
				loc.getAttributes().put("label", unescape.apply(label));
			}
		}
		for (DiGraphTransition trans : model.getModelTransitions()) {
			String label = trans.getAttributes().get("label");
			if (label != null) {
				trans.getAttributes().put("label", unescape.apply(label));
			}
		}
	}

	// --- Mermaid entity unescaping ---
	// Maps Mermaid #X; sequences back to their characters, e.g. "#quot;" → '"'.

	private static final Map<String, String> MERMAID_UNESCAPES =
			new HashMap<>();
	static {
		// No token in either table is a prefix of another, so at most one token can match at any
		// position, and HashMap iteration order cannot change the result.
		MERMAID_UNESCAPES.put("#amp;",   "&");
		MERMAID_UNESCAPES.put("#35;",    "#");
		MERMAID_UNESCAPES.put("#lt;",    "<");
		MERMAID_UNESCAPES.put("#gt;",    ">");
		MERMAID_UNESCAPES.put("#92;",    "\\");
		MERMAID_UNESCAPES.put("#58;",    ":");
		MERMAID_UNESCAPES.put("#59;",    ";");
		MERMAID_UNESCAPES.put("#quot;",  "\"");
	}

	private static final Map<String, String> PLANTUML_UNESCAPES =
			new HashMap<>();
	static {
		PLANTUML_UNESCAPES.put("%backslash()", "\\");
		PLANTUML_UNESCAPES.put("%percent()",   "%");
		PLANTUML_UNESCAPES.put("%dollar()",     "$");
		// HTML numeric entities (with semicolon)
		PLANTUML_UNESCAPES.put("&#60;",  "<");
		PLANTUML_UNESCAPES.put("&#62;",  ">");
		PLANTUML_UNESCAPES.put("&#38;",  "&");
		// newline tokens
		PLANTUML_UNESCAPES.put("%n()", "\\n");
		PLANTUML_UNESCAPES.put("%newline()", "\\n");
	}

	private static String unescapeMermaidSpecialChars(String s) {
		return unescapeUsingTokenMap(s, MERMAID_UNESCAPES);
	}

	private static String unescapePlantUmlSpecialChars(String s) {
		return unescapeUsingTokenMap(s, PLANTUML_UNESCAPES);
	}

	/**
	 * Scan the string left-to-right with a token-first strategy:
	 * at each position, try to match any of the given token→replacement pairs
	 * and emit the replacement if matched.
	 * Unmatched characters are copied as-is.
	 */
	private static String unescapeUsingTokenMap(String s, Map<String, String> tokenToChar) {
		// This is a single pass. Emitted replacements are never rescanned, so "#amp;lt;" becomes
		// "&lt;", not "<". An empty input returns an empty string.
		StringBuilder result = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			boolean matched = false;
			for (var entry : tokenToChar.entrySet()) {
				String token = entry.getKey();
				// startsWith with an offset tests the token in place without copying a substring.
				if (s.startsWith(token, i)) {
					result.append(entry.getValue());
					i += token.length();
					matched = true;
					// Stopping at the first match and jumping past the whole token means the
					// characters it consumed are never tried again; for example, "a#lt;b" appends
					// "a", then "<" with i going from 1 to 5, then "b".
					break;
				}
			}
			if (!matched) {
				// When nothing matches, one character is copied and the scan moves on by one, so a
				// lone "#" or "%" passes through unchanged.
				result.append(s.charAt(i));
				i++;
			}
		}
		return result.toString();
	}

}

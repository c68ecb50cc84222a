/*
 * Reads DOT text into one of several directed-graph models, and writes any such model back out as
 * DOT lines. Each typed import method creates the matching immutable builder, fills it through one
 * shared routine, then builds it. The shared routine parses the input with ANTLR and walks the
 * tree twice over one id-to-location map: first for locations, then for transitions. It then adds
 * the locations to the builder and, if no start is set yet, falls back to a red-coloured node.
 * Export writes an optional start marker, then the sorted locations, then the sorted transitions.
 */
package statemachine.model.graphs.digraph.format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.eclipse.jdt.annotation.NonNull;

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
import statemachine.util.dotparser.DOTLocationListener;
import statemachine.util.dotparser.DOTTransitionListener;
import statemachine.util.dotparser.antlr4generated.DOTLexer;
import statemachine.util.dotparser.antlr4generated.DOTParser;

/** import and export for DOT files. */
public class Dot {

  /**
   * The verify flag is handed unchanged to build, so what it checks is decided by the builder.
   */
  public static DagModel importDagModel(CharStream input, boolean verify){
    DagModel.ImmutableBuilder builder = new DagModel.ImmutableBuilder();
    importDiGraphModelUsingBuilder(input, builder);
    return builder.build(verify);
  }

  public static MultiDagModel importMultiDagModel(CharStream input, boolean verify){
    MultiDagModel.ImmutableBuilder builder = new MultiDagModel.ImmutableBuilder();
    importDiGraphModelUsingBuilder(input, builder);
    return builder.build(verify);
  }

  public static SimpleDiGraphModel importSimpleDiGraphModel(CharStream input){
    SimpleDiGraphModel.ImmutableBuilder builder = new SimpleDiGraphModel.ImmutableBuilder();
    importDiGraphModelUsingBuilder(input, builder);
    return builder.build();
  }

  public static DiGraphModel importDiGraphModel(CharStream input){
    DiGraphModel.ImmutableBuilder builder = new DiGraphModel.ImmutableBuilder();
    importDiGraphModelUsingBuilder(input, builder);
    return builder.build();
  }

  public static SymmetricMultiDiGraphModel importSymmetricMultiDiGraphModel(CharStream input, boolean verify){
    SymmetricMultiDiGraphModel.ImmutableBuilder builder = new SymmetricMultiDiGraphModel.ImmutableBuilder();
    importDiGraphModelUsingBuilder(input, builder);
    return builder.build(verify);
  }

  public static MultiDiGraphModel importMultiDiGraphModel(CharStream input){
    MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
    importDiGraphModelUsingBuilder(input, builder);
    return builder.build();
  }

  /** import method which can be used for all DiGraph types */
  public static <B extends DiGraphBaseModel.ImmutableBuilder> void importDiGraphModelUsingBuilder(CharStream input, B builder){
    // This map is shared by both listeners and the final loop, so it is the single place where
    // location ids are tied to objects.
    HashMap<String, GraphLocation> id2Node = new HashMap<>();
    DOTLexer lexer = new DOTLexer(input);
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    DOTParser parser = new DOTParser(tokens);
    ParseTree tree = parser.graph();
    /** locations need to be imported first, since transitions reference them by ID */
    ParseTreeWalker walker = new ParseTreeWalker();
    DOTLocationListener locationListener = new DOTLocationListener(id2Node);
    // The location walk must run before the transition walk, because the transition listener
    // receives the same map filled here.
    walker.walk(locationListener, tree);
    DOTTransitionListener transitionListener = new DOTTransitionListener<>(id2Node, builder);
    walker.walk(transitionListener, tree);
    for(GraphLocation location : id2Node.values()){
      // Any id with this prefix is dropped, not only marker nodes. For example, "__start0", which
      // export writes, is skipped, but so would be a real node named "__startX".
      if(!location.getId().startsWith("__start")){/* ignore the dummy locations for start locations */
        builder.addLocation(location);
      }
    }
    // Only when nothing set a start during the walks is the red-colour convention tried, so an
    // explicit start always wins.
    if(!builder.getStartLocation().isPresent()){
      setStartLocationFromRedNode(id2Node,  builder);
    }
  }

  /**  If there is exactly one location marked red, set it to be the start location. */
  private static void setStartLocationFromRedNode(Map<String, GraphLocation> id2Node, DiGraphBaseModel.ImmutableBuilder builder) {
    List<GraphLocation> redLocations = new ArrayList<>();
    // This scans the whole map, including any "__start" marker nodes that were not added to the
    // builder.
    for(GraphLocation location : id2Node.values()){
      // Putting the literal first means a location without a color attribute simply fails the
      // test. The match ignores case, so "RED" counts as well.
      if("red".equalsIgnoreCase(location.getAttributes().get("color"))){
        redLocations.add(location);
      }
    }
    // No red nodes leaves the start unset without any message. Two or more red nodes also leave it
    // unset, but print their ids as a warning.
    if(redLocations.size() == 1){
      builder.setStartLocation(redLocations.get(0));
    } else if (redLocations.size() > 1){
      List<String> ids = new ArrayList<>();
      for(GraphLocation location : redLocations){
        ids.add(location.getId());
      }
      System.err.println("WARNING: multiple locations marked color=\"red\" as start location " + ids + ", ignoring all of them since the intended one is ambiguous");
    }
  }

  /**
   * Each list element is one DOT line without a line terminator, so the caller decides how to join
   * or write them.
   */
  public static List<String> export(DiGraphModelInterface model){
    String indent = "    ";
    LinkedList<String> lines = new LinkedList<>();
    lines.add("digraph g {");
    lines.add("");
    Optional<GraphLocation> startLocation = model.getStartLocation();
    if(startLocation.isPresent()){
      // The invisible node "__start0" and its edge mark the start location, and its id carries the
      // prefix that import skips.
      lines.add(indent + "__start0 [label=\"\" shape=\"none\"]");
      lines.add(indent + "__start0 -> " + startLocation.get().getId());
      lines.add("");
    }
    {
      ArrayList<GraphLocation> locations = new ArrayList<>(model.getLocations());
      // Sorting by the locations' natural order makes the output the same from run to run,
      // whatever order the model's collection uses.
      Collections.sort(locations);
      for(GraphLocation location : locations){
        String attributesString = location.getAttributes().toGraphvizString();
        // With no attributes a location is written as "id;", otherwise as "id [attributes];".
        if(attributesString.equals("")){
          lines.add(indent + location.getId() + ";");
        } else {
          lines.add(indent + location.getId() + " [" + attributesString + "];");
        }
      }
    }
    {
      ArrayList<DiGraphTransition> transitions = new ArrayList<>(model.getModelTransitions());
      Collections.sort(transitions);
      for(@NonNull DiGraphTransition transition  : transitions){
        String attributesString = transition.getAttributes().toGraphvizString();
        if(attributesString.equals("")){
          // For a transition from a to b without attributes, this gives "    a -> b;".
          lines.add(indent + transition.getSource().getId() + " -> " + transition.getDestination().getId() + ";");
        } else {
          lines.add(indent + transition.getSource().getId() + " -> " + transition.getDestination().getId() + " [" + attributesString +  "];");
        }
      }
    }
    lines.add("}");
    return lines;
  }
}

package statemachine.model.graphs.digraph.format;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

/**
 * Imports Mermaid state diagram files into a {@link MultiDiGraphModel}.
 * Supported constructs:
 * <ul>
 *   <li>{@code a --> b} and {@code a --> b : label} become transitions
 *       (states are implicitly created)</li>
 *   <li>{@code [*] --> a} marks {@code a} as the start location; transitions leading
 *       to the end marker {@code [*]} are ignored</li>
 *   <li>{@code a : Description} sets the description of {@code a} as label</li>
 * </ul>
 * State descriptions ({@code a: Description}) are stored as the location
 * attribute {@code label}.
 */
public class Mermaid {

  private static final String INITIAL = "[*]";
  private static final String ARROW = "-->";
  /**
   * A description line is a token without whitespace, a colon and a non-empty rest. It is only
   * tried on lines without an arrow.
   */
  private static final Pattern LOCATION_DESCRIPTION = Pattern.compile("^(\\S+)\\s*:\\s*(.+)$");

  public static MultiDiGraphModel importMultiDiGraphModel(String filePath){
    List<String> lines;
    try {
      lines = Files.readAllLines(Paths.get(filePath));
    } catch (IOException e) {
      throw new RuntimeException("Failed to read Mermaid file: " + filePath, e);
    }
    String startId = null;
    Map<String, String> id2description = new HashMap<>();
    List<RawTransition> rawTransitions = new ArrayList<>();
    /** first pass: collect start state, transitions and state descriptions */
    for(String rawLine : lines){
      String line = rawLine.trim();
      // Only the first arrow splits the line. Anything after it, including further arrows, goes
      // into the target and label.
      int arrow = line.indexOf(ARROW);
      if(arrow >= 0){
        String source = line.substring(0, arrow).trim();
        String rest = line.substring(arrow + ARROW.length()).trim();
        String label = null;
        String target;
        // The label starts after the first colon, so later colons stay in it: a --> b : x:y gives
        // target b and label x:y.
        int colon = rest.indexOf(':');
        if(colon >= 0){
          target = rest.substring(0, colon).trim();
          label = rest.substring(colon + 1).trim();
        } else {
          target = rest;
        }
        // Lines with nothing on one side of the arrow are skipped.
        if(source.isEmpty() || target.isEmpty()){
          continue;
        }
        if(INITIAL.equals(source)){
          // A label on the start arrow is dropped. With several start arrows, the last one wins.
          startId = target;
        } else if(INITIAL.equals(target)){
          /** transition to the end marker is ignored */
        } else {
          rawTransitions.add(new RawTransition(source, target, label));
        }
      } else {
        Matcher matcher = LOCATION_DESCRIPTION.matcher(line);
        if(matcher.matches()){
          // A repeated description for the same state replaces the earlier one.
          id2description.put(matcher.group(1), matcher.group(2).trim());
        }
      }
    }
    /** second pass: create the model */
    Map<String, GraphLocation> id2Location = new HashMap<>();
    MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
    if(startId != null){
      // The start location is created even if no transition touches it.
      GraphLocation start = location(id2Location, id2description, startId);
      builder.setStartLocation(start);
    }
    for(RawTransition transition : rawTransitions){
      GraphLocation source = location(id2Location, id2description, transition.source);
      GraphLocation target = location(id2Location, id2description, transition.target);
      Map<String, String> attributes = new HashMap<>();
      if(transition.label != null){
        attributes.put("label", transition.label);
      }
      builder.addTransition(source, target, attributes);
    }
    // States that only have a description still become locations.
    for(String id : id2description.keySet()){
      location(id2Location, id2description, id);
    }
    for(GraphLocation location : id2Location.values()){
      builder.addLocation(location);
    }
    return builder.build();
  }

  /**
   * Returns the single location for an id, creating it on first use. Its label is read at
   * creation, which is why all descriptions are collected in the first pass.
   */
  private static GraphLocation location(Map<String, GraphLocation> id2Location, Map<String, String> id2description, String id){
    return
      id2Location.computeIfAbsent(id, key -> {
        Map<String, String> attributes = new HashMap<>();
        String description = id2description.get(key);
        if(description != null){
          attributes.put("label", description);
        }
        return new GraphLocation(key, attributes);
      });
  }

  /**
   * Holds a transition parsed from one line until all descriptions are known. label is null when
   * the line had no colon.
   */
  private static final class RawTransition {
    final String source;
    final String target;
    final String label;

    RawTransition(String source, String target, String label){
      this.source = source;
      this.target = target;
      this.label = label;
    }

  }

}

package statemachine.model.graphs.digraph.format;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.MultiDiGraphModel;

/**
 * Imports GraphML files into a {@link MultiDiGraphModel}: {@code <node>}
 * elements become locations (id is the GraphML identifier, the attributes are the
 * node's data values named after their {@code <key>} definition, the start location
 * is the node whose {@code initial} data value is {@code true}),
 * and {@code <edge>} elements become transitions.
 *
 * In data values, backslashes are doubled and each line break is replaced by the
 * two-character sequence {@code \n}, so every value stays a single line.
 */
public class GraphML {

  public static MultiDiGraphModel importMultiDiGraphModel(String filePath){
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // With namespace awareness off, getElementsByTagName matches the literal names key, node,
      // edge and data, so prefixed tags are not found.
      factory.setNamespaceAware(false);
      /** do not resolve external entities or DTDs */
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder docBuilder = factory.newDocumentBuilder();
      Document doc = docBuilder.parse(new File(filePath));
      doc.getDocumentElement().normalize();
      /** resolve each <key> id to the attribute name it stands for */
      Map<String, String> keyId2AttrName = new HashMap<>();
      NodeList keyElements = doc.getElementsByTagName("key");
      for(int i = 0; i < keyElements.getLength(); i++){
        Element keyEl = (Element) keyElements.item(i);
        // A key without attr.name maps to the empty string, since getAttribute returns "" for a
        // missing attribute. A repeated key id keeps the last name.
        keyId2AttrName.put(keyEl.getAttribute("id"), keyEl.getAttribute("attr.name"));
      }
      MultiDiGraphModel.ImmutableBuilder builder = new MultiDiGraphModel.ImmutableBuilder();
      Map<String, GraphLocation> id2Location = new HashMap<>();
      GraphLocation startLocation = null;
      /** nodes first, since edges reference locations by id */
      NodeList nodeElements = doc.getElementsByTagName("node");
      for(int i = 0; i < nodeElements.getLength(); i++){
        Element nodeEl = (Element) nodeElements.item(i);
        String id = nodeEl.getAttribute("id");
        Map<String, String> attributes = getAttrValues(nodeEl, keyId2AttrName);
        GraphLocation location = new GraphLocation(id, attributes);
        // A repeated node id replaces the earlier location in the map, so only the last one is
        // added.
        id2Location.put(id, location);
        // The value must be exactly "true". If several nodes match, the last one in document order
        // becomes the start location.
        if("true".equals(getAttrValues(nodeEl, keyId2AttrName).get("initial"))) {
          startLocation = location;
        }
      }
      if(startLocation != null){
        builder.setStartLocation(startLocation);
      }
      NodeList edgeElements = doc.getElementsByTagName("edge");
      for(int i = 0; i < edgeElements.getLength(); i++){
        Element edgeEl = (Element) edgeElements.item(i);
        String sourceId = edgeEl.getAttribute("source");
        String targetId = edgeEl.getAttribute("target");
        GraphLocation source = id2Location.get(sourceId);
        GraphLocation target = id2Location.get(targetId);
        Map<String, String> attributes = getAttrValues(edgeEl, keyId2AttrName);
        builder.addTransition(source, target, attributes);
      }
      // Every node becomes a location, including nodes without any edge.
      for(GraphLocation location : id2Location.values()){
        builder.addLocation(location);
      }
      return builder.build();
    } catch (Exception e) {
      // Parser setup, IO, XML and builder failures all surface as one unchecked exception naming
      // the file.
      throw new RuntimeException("Failed to parse GraphML file: " + filePath, e);
    }
  }

  /** all attributes of the element, named according to their <key> definition */
  private static Map<String, String> getAttrValues(Element parent, Map<String, String> keyId2AttrName){
    Map<String, String> attributes = new HashMap<>();
    // Collects data elements at any depth below the element, not only direct children.
    NodeList dataElements = parent.getElementsByTagName("data");
    for(int i = 0; i < dataElements.getLength(); i++){
      Element dataEl = (Element) dataElements.item(i);
      // Data elements whose key is not declared are dropped. If a key occurs twice, the later
      // value wins.
      String attrName = keyId2AttrName.get(dataEl.getAttribute("key"));
      if(attrName != null){
        attributes.put(attrName, collapseNewlinesToEscape(dataEl.getTextContent()));
      }
    }
    return attributes;
  }

  /** double each backslash, then replace each line break by the two characters backslash n */
  private static String collapseNewlinesToEscape(String value){
    // The CRLF pair is replaced before the single characters so that it yields one escape, not
    // two. For example, a\b, CRLF, c becomes the seven characters a\\b\nc.
    return
      value
        .replace("\\", "\\\\") // escape existing backslashes first
        .replace("\r\n", "\\n")
        .replace("\n", "\\n")
        .replace("\r", "\\n");
  }

}

package statemachine.util.dotparser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

import statemachine.model.elements.location.GraphLocation;
import statemachine.util.dotparser.antlr4generated.DOTBaseListener;
import statemachine.util.dotparser.antlr4generated.DOTParser;

/**
 * Collects every node of a DOT graph, also those that only appear in edges, with the attributes of
 * its node statements and its source line under "__dotSourceLine__". Default attribute statements
 * (node [...]) are ignored.
 */
public class DOTLocationListener extends DOTBaseListener {

	private final Map<String, GraphLocation> id2Node;

	public DOTLocationListener(Map<String, GraphLocation> id2Node) {
		this.id2Node = id2Node;
	}

	@Override
	public void enterNode_stmt(DOTParser.Node_stmtContext ctx) {
		GraphLocation location = node(ctx.node_id());
		location.getAttributes().put("__dotSourceLine__", String.valueOf(ctx.getStart().getLine()));
		attributes(ctx.attr_list()).forEach(location.getAttributes()::put);
	}

	@Override
	public void enterNode_id(DOTParser.Node_idContext ctx) {
		node(ctx);
	}

	private GraphLocation node(DOTParser.Node_idContext ctx) {
		String id = text(ctx.id_());
		GraphLocation location = id2Node.get(id);
		if (location == null) {
			location = new GraphLocation(id);
			location.getAttributes().put("__dotSourceLine__", String.valueOf(ctx.getStart().getLine()));
			id2Node.put(id, location);
		}
		return location;
	}

	/**
	 * The text of an id; a quoted string loses its quotes and its backslash-newline line
	 * continuations, other escapes such as \" and \n are kept as written.
	 */
	public static String text(ParseTree id) {
		String s = id.getText();
		if (s.startsWith("\"")) {
			s = s.substring(1, s.length() - 1).replaceAll("\\\\\r?\n", "");
		}
		return s;
	}

	/**
	 * key=value pairs of an attribute list in order; a key without a value is left out. Null gives
	 * an empty map.
	 */
	public static Map<String, String> attributes(DOTParser.Attr_listContext ctx) {
		Map<String, String> attributes = new HashMap<>();
		if (ctx != null) {
			for (DOTParser.A_listContext a : ctx.a_list()) {
				List<ParseTree> c = a.children;
				for (int i = 0; i + 2 < c.size(); i++) {
					if (c.get(i + 1).getText().equals("=")) {
						attributes.put(text(c.get(i)), text(c.get(i + 2)));
						i += 2;
					}
				}
			}
		}
		return attributes;
	}
}

package statemachine.util.dotparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

import statemachine.model.elements.location.GraphLocation;
import statemachine.model.graphs.digraph.DiGraphBaseModel;
import statemachine.util.dotparser.antlr4generated.DOTBaseListener;
import statemachine.util.dotparser.antlr4generated.DOTParser;

/**
 * Adds a transition to the builder for each edge of a DOT graph, directed (->) or not (--); a chain
 * a -> b -> c gives a->b and b->c, and a subgraph operand stands for the nodes declared in it. An
 * edge from a node whose id starts with "__start" sets the start location instead.
 */
public class DOTTransitionListener<B extends DiGraphBaseModel.ImmutableBuilder> extends DOTBaseListener {

	private final Map<String, GraphLocation> id2Node;
	private final B builder;

	/**
	 * @param id2Node every node by id, as the DOTLocationListener collected them
	 */
	public DOTTransitionListener(Map<String, GraphLocation> id2Node, B builder) {
		this.id2Node = id2Node;
		this.builder = builder;
	}

	@Override
	public void enterEdge_stmt(DOTParser.Edge_stmtContext ctx) {
		Map<String, String> attributes = DOTLocationListener.attributes(ctx.attr_list());
		attributes.put("__dotSourceLine__", String.valueOf(ctx.getStart().getLine()));
		List<ParseTree> operands = new ArrayList<>();
		operands.add(ctx.getChild(0));
		for (ParseTree child : ctx.edgeRHS().children) {
			if (!(child instanceof DOTParser.EdgeopContext)) {
				operands.add(child);
			}
		}
		for (int i = 0; i + 1 < operands.size(); i++) {
			for (String src : ids(operands.get(i))) {
				for (String dst : ids(operands.get(i + 1))) {
					if (src.startsWith("__start")) {
						builder.setStartLocation(id2Node.get(dst));
					} else {
						builder.addTransition(id2Node.get(src), id2Node.get(dst), new HashMap<>(attributes));
					}
				}
			}
		}
	}

	private static List<String> ids(ParseTree operand) {
		List<String> ids = new ArrayList<>();
		if (operand instanceof DOTParser.Node_idContext) {
			ids.add(DOTLocationListener.text(((DOTParser.Node_idContext) operand).id_()));
		} else {
			for (DOTParser.StmtContext stmt : ((DOTParser.SubgraphContext) operand).stmt_list().stmt()) {
				if (stmt.node_stmt() != null) {
					ids.add(DOTLocationListener.text(stmt.node_stmt().node_id().id_()));
				}
			}
		}
		return ids;
	}
}

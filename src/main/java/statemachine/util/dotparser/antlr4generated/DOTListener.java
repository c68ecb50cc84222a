/*
 * Declares the callbacks for walking a DOT graph parse tree. An ANTLR ParseTreeWalker calls each
 * enter method before visiting that rule node's children and the matching exit method after them,
 * so implementations see nested rules in bracketed order.
 */
package statemachine.util.dotparser.antlr4generated;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface DOTListener extends ParseTreeListener {
	/**
	 * When the walk starts at the graph node, enterGraph fires first and exitGraph fires last.
	 */
	void enterGraph(DOTParser.GraphContext ctx);
	void exitGraph(DOTParser.GraphContext ctx);
	
	/**
	 * Each enter and exit pair receives the same context object, so state gathered on enter can be
	 * completed on exit.
	 */
	void enterStmt_list(DOTParser.Stmt_listContext ctx);
	void exitStmt_list(DOTParser.Stmt_listContext ctx);

	void enterStmt(DOTParser.StmtContext ctx);
	void exitStmt(DOTParser.StmtContext ctx);
	
	void enterAttr_stmt(DOTParser.Attr_stmtContext ctx);
	void exitAttr_stmt(DOTParser.Attr_stmtContext ctx);
	
	void enterAttr_list(DOTParser.Attr_listContext ctx);
	void exitAttr_list(DOTParser.Attr_listContext ctx);
	
	void enterA_list(DOTParser.A_listContext ctx);
	void exitA_list(DOTParser.A_listContext ctx);
	
	void enterEdge_stmt(DOTParser.Edge_stmtContext ctx);
	void exitEdge_stmt(DOTParser.Edge_stmtContext ctx);
	
	void enterEdgeRHS(DOTParser.EdgeRHSContext ctx);
	void exitEdgeRHS(DOTParser.EdgeRHSContext ctx);
	
	void enterEdgeop(DOTParser.EdgeopContext ctx);
	void exitEdgeop(DOTParser.EdgeopContext ctx);
	
	void enterNode_stmt(DOTParser.Node_stmtContext ctx);
	void exitNode_stmt(DOTParser.Node_stmtContext ctx);
	
	void enterNode_id(DOTParser.Node_idContext ctx);
	void exitNode_id(DOTParser.Node_idContext ctx);
	
	void enterPort(DOTParser.PortContext ctx);
	void exitPort(DOTParser.PortContext ctx);
	
	void enterSubgraph(DOTParser.SubgraphContext ctx);
	void exitSubgraph(DOTParser.SubgraphContext ctx);
	
	void enterId_(DOTParser.Id_Context ctx);
	void exitId_(DOTParser.Id_Context ctx);
}

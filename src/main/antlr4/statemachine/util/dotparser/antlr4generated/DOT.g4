/*
 * Grammar of the Graphviz DOT language (https://graphviz.org/doc/info/lang.html), from which ANTLR
 * generates DOTLexer and DOTParser. The rule names are the ones that DOTListener names.
 */
grammar DOT;

graph      : STRICT? (GRAPH | DIGRAPH) id_? '{' stmt_list '}' EOF ;
stmt_list  : (stmt ';'?)* ;
stmt       : node_stmt | edge_stmt | attr_stmt | id_ '=' id_ | subgraph ;
attr_stmt  : (GRAPH | NODE | EDGE) attr_list ;
attr_list  : ('[' a_list? ']')+ ;
a_list     : (id_ ('=' id_)? (';' | ',')?)+ ;
edge_stmt  : (node_id | subgraph) edgeRHS attr_list? ;
edgeRHS    : (edgeop (node_id | subgraph))+ ;
edgeop     : '->' | '--' ;
node_stmt  : node_id attr_list? ;
node_id    : id_ port? ;
port       : ':' id_ (':' id_)? ;
subgraph   : (SUBGRAPH id_?)? '{' stmt_list '}' ;
id_        : ID | STRING | HTML_STRING | NUMBER ;

STRICT       : [Ss][Tt][Rr][Ii][Cc][Tt] ;
GRAPH        : [Gg][Rr][Aa][Pp][Hh] ;
DIGRAPH      : [Dd][Ii][Gg][Rr][Aa][Pp][Hh] ;
NODE         : [Nn][Oo][Dd][Ee] ;
EDGE         : [Ee][Dd][Gg][Ee] ;
SUBGRAPH     : [Ss][Uu][Bb][Gg][Rr][Aa][Pp][Hh] ;
NUMBER       : '-'? ('.' DIGIT+ | DIGIT+ ('.' DIGIT*)?) ;
STRING       : '"' ('\\' . | ~[\\"])* '"' ;
ID           : LETTER (LETTER | DIGIT)* ;
HTML_STRING  : '<' (TAG | ~[<>])* '>' ;
COMMENT      : '/*' .*? '*/' -> skip ;
LINE_COMMENT : '//' ~[\r\n]* -> skip ;
PREPROC      : {getCharPositionInLine() == 0}? '#' ~[\r\n]* -> skip ;
WS           : [ \t\n\r]+ -> skip ;
fragment DIGIT  : [0-9] ;
fragment LETTER : [a-zA-Z\u0080-\u{10FFFF}_] ;
fragment TAG    : '<' .*? '>' ;

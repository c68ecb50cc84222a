/*
 * Tests the reader of laid-out Graphviz output against a fixed xdot text. It covers node positions
 * and sizes, edge point lists, the start arrow and the bounding box, a layout read again after its
 * model file is deleted, and the rejection of DOT that lacks layout data.
 */
package statemachine.gui.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XDotParserTest {

	/** Output of {@code dot -Txdot -Gsplines=polyline} (Graphviz 2.43) for a start arrow to q0, q0 -a-> q1, q1 -b-> q0 and q1 -c-> q1. */
	private static final String XDOT = """
			digraph g {
				graph [_draw_="c 9 -#fffffe00 C 7 -#ffffff P 4 0 0 0 196 80 196 80 0 ",
					bb="0,0,80,196",
					splines=polyline,
					xdotversion=1.7
				];
				node [label="\\N"];
				__start0	[height=0.5,
					label="",
					pos="27,178",
					shape=none,
					width=0.75];
				q0	[_draw_="c 7 -#000000 e 27 105 27 18 ",
					_ldraw_="F 14 11 -Times-Roman c 7 -#000000 T 27 101.3 0 19 2 -q0 ",
					height=0.5,
					pos="27,105",
					width=0.75];
				__start0 -> q0	[_draw_="c 7 -#000000 B 4 27 159.81 27 151.79 27 142.05 27 133.07 ",
					_hdraw_="S 5 -solid c 7 -#000000 C 7 -#000000 P 3 30.5 133.03 27 123.03 23.5 133.03 ",
					pos="e,27,123.03 27,159.81 27,151.79 27,142.05 27,133.07"];
				q1	[_draw_="c 7 -#000000 e 27 18 27 18 ",
					_ldraw_="F 14 11 -Times-Roman c 7 -#000000 T 27 14.3 0 19 2 -q1 ",
					height=0.5,
					pos="27,18",
					width=0.75];
				q0 -> q1	[_draw_="c 7 -#000000 B 10 19.85 87.32 15.99 78.31 12 69 12 69 12 69 12 54 12 54 12 54 13.64 50.18 15.83 45.07 ",
					_hdraw_="S 5 -solid c 7 -#000000 C 7 -#000000 P 3 19.13 46.25 19.85 35.68 12.7 43.49 ",
					_ldraw_="F 14 11 -Times-Roman c 7 -#000000 T 16.5 57.8 0 9 1 -a ",
					label=a,
					lp="16.5,61.5",
					pos="e,19.851,35.68 19.851,87.32 15.988,78.305 12,69 12,69 12,69 12,54 12,54 12,54 13.637,50.181 15.829,45.066"];
				q1 -> q0	[_draw_="c 7 -#000000 B 4 27 36.18 27 47.81 27 63.42 27 76.73 ",
					_hdraw_="S 5 -solid c 7 -#000000 C 7 -#000000 P 3 23.5 76.8 27 86.8 30.5 76.8 ",
					_ldraw_="F 14 11 -Times-Roman c 7 -#000000 T 32 57.8 0 10 1 -b ",
					label=b,
					lp="32,61.5",
					pos="e,27,86.799 27,36.175 27,47.806 27,63.419 27,76.734"];
				q1 -> q1	[_draw_="c 7 -#000000 B 7 51.53 25.75 62.51 26.49 72 23.91 72 18 72 14.03 67.72 11.56 61.57 10.59 ",
					_hdraw_="S 5 -solid c 7 -#000000 C 7 -#000000 P 3 61.65 7.09 51.53 10.25 61.41 14.09 ",
					_ldraw_="F 14 11 -Times-Roman c 7 -#000000 T 76 14.3 0 8 1 -c ",
					label=c,
					lp="76,18",
					pos="e,51.532,10.248 51.532,25.752 62.508,26.49 72,23.906 72,18 72,14.032 67.715,11.563 61.574,10.594"];
			}
			""";

	@Test
	void readsNodesEdgesAndStartArrowOfRealDotOutputInPaneCoordinates() {
		// Worked example: q0 -> q1 has ten control points, and keeping points 0, 3, 6 and 9 gives
		// the corners 19.851,87.32, 12,69, 12,54 and 15.829,45.066, followed by the tip
		// 19.851,35.68 taken from the e, prefix, each y subtracted from 196.
		DiagramLayout layout = XDotParser.parse(XDOT);
		// bb is 0,0,80,196, so the width and height are the coordinates of its upper corner.
		assertEquals(80, layout.bbWidth);
		assertEquals(196, layout.bbHeight);
		// __start0 is no location; y is flipped against bb; sizes are inches times 72.
		assertEquals(List.of("q0", "q1"), List.copyOf(layout.nodes.keySet()));
		NodeLayout q0 = layout.nodes.get("q0");
		// Worked example: y = 196 − 105 = 91, width 0.75 × 72 = 54, height 0.5 × 72 = 36. The
		// start arrow runs straight along x = 27 from 159.81 to its tip at 123.03, which gives a
		// length of 36.78 and an angle of −π/2.
		assertEquals(new NodeLayout("q0", 27, 91, 54, 36, -Math.PI / 2, Math.hypot(0, 159.81 - 123.03)), q0);
		// No start edge points at q1, so it has no start arrow angle.
		assertNull(layout.nodes.get("q1").startArrowAngle);
		// The polyline's corners (every third control point), then the arrowhead tip; a loop keeps
		// all its control points.
		assertEquals(List.of(
				new EdgeLayout("q0", "q1", List.of(new Point(19.851, 196 - 87.32), new Point(12, 196 - 69.0),
						new Point(12, 196 - 54.0), new Point(15.829, 196 - 45.066), new Point(19.851, 196 - 35.68))),
				new EdgeLayout("q1", "q0", List.of(new Point(27, 196 - 36.175), new Point(27, 196 - 76.734),
						new Point(27, 196 - 86.799)))),
				layout.edges.subList(0, 2));
		List<Point> loop = layout.edges.get(2).points;
		// The loop's B 7 gives seven control points plus the tip, 8 in all. The first is
		// 51.532,25.752 and the last is the tip 51.532,10.248, each y subtracted from 196.
		assertEquals(List.of(8, new Point(51.532, 196 - 25.752), new Point(51.532, 196 - 10.248)),
				List.of(loop.size(), loop.get(0), loop.get(7)));
	}

	@Test
	void layoutLoaderReadsAnXdotModelAndReusesItsLytCache(@TempDir Path dir) throws Exception {
		// The second load can succeed only from a cache left by the first, because the model file
		// is deleted in between.
		Path model = Files.writeString(dir.resolve("m.xdot"), XDOT);
		DiagramLayout layout = LayoutLoader.load(model);
		assertEquals(XDotParser.parse(XDOT), layout);
		Files.delete(model);
		assertEquals(layout, LayoutLoader.load(model));
	}

	@Test
	void rejectsTextThatIsNotLaidOutDot() {
		// No bounding box and no positions.
		assertThrows(XDotParseException.class, () -> XDotParser.parse("digraph { q0 -> q1 }"));
		// A bounding box, but a node with no pos.
		assertThrows(XDotParseException.class, () -> XDotParser.parse("digraph { graph [bb=\"0,0,1,1\"]; q0 }"));
		// An edge with no target.
		assertThrows(XDotParseException.class, () -> XDotParser.parse("digraph { q0 -> }"));
		// A node with pos, but a bounding box whose width is not a number.
		assertThrows(XDotParseException.class, () -> XDotParser.parse("digraph { graph [bb=\"0,0,x,1\"]; q0 [pos=\"1,1\"] }"));
	}
}

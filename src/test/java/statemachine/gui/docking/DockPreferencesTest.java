/*
 * Checks that panel sizes saved after a divider drag come back from a fresh load in a temporary
 * home folder, and that the panels on the left side stay as the hardcoded default places them.
 */
package statemachine.gui.docking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DockPreferencesTest {

	@Test
	void sizesStoredByADividerDragAreReadAtTheNextStart(@TempDir Path home) {
		String realHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			DockLayout dragged = DockPreferences.load();
			assertEquals(DockLayout.hardcodedDefault().panelsOnSide(DockSide.LEFT), dragged.panelsOnSide(DockSide.LEFT));
			dragged.setPreferredSize(DockSide.LEFT, 333);
			dragged.setPanelHeight(PanelId.TRACE, 111);
			DockPreferences.savePreferredSizes(dragged);

			DockLayout next = DockPreferences.load();
			assertEquals(333, next.preferredSize(DockSide.LEFT));
			assertEquals(111, next.panelHeight(PanelId.TRACE));
			assertEquals(dragged.panelsOnSide(DockSide.LEFT), next.panelsOnSide(DockSide.LEFT));
		} finally {
			// Restored even when an assertion fails, so later tests see the real home folder.
			System.setProperty("user.home", realHome);
		}
	}
}

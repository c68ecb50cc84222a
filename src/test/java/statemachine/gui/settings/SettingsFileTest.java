/*
 * Round-trips typed settings through the file in a temporary home folder. A first load with no
 * file returns the defaults given, including a null one. Values put and saved come back with the
 * same types on the next load, and a removed key falls back to its default.
 */
package statemachine.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsFileTest {

	@Test
	void valuesSavedToTheHomeFolderFileAreReadBackByTheNextLoad(@TempDir Path home) {
		String realHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			// No file yet: every default comes back, including a null one.
			SettingsFile empty = SettingsFile.load();
			assertNull(empty.getString("docking.INPUTS.side", null));
			assertEquals(800.0, empty.getDouble("window.width", 800.0));

			empty.putString("dotPath", "/usr/bin/dot");
			empty.putBoolean("showBoundingBox", true);
			empty.putInt("multilineThreshold", 7);
			empty.putDouble("window.width", 1234.5);
			empty.putDouble("docking.size.LEFT", 1);
			// Put and then removed before saving, so the reload must find no value and return the
			// NaN default.
			empty.remove("docking.size.LEFT");
			empty.save();
			assertTrue(Files.isRegularFile(SettingsFile.path()));
			// The file sits directly in user.home, so pointing that property at the temporary
			// folder keeps it out of the real home.
			assertEquals(home, SettingsFile.path().getParent());

			SettingsFile reloaded = SettingsFile.load();
			assertEquals("/usr/bin/dot", reloaded.getString("dotPath", ""));
			assertTrue(reloaded.getBoolean("showBoundingBox", false));
			assertEquals(7, reloaded.getInt("multilineThreshold", 3));
			assertEquals(1234.5, reloaded.getDouble("window.width", 800.0));
			assertTrue(Double.isNaN(reloaded.getDouble("docking.size.LEFT", Double.NaN)));
			// A key that was never put reads as its default.
			assertFalse(reloaded.getBoolean("ignoreLytCache", false));
		} finally {
			System.setProperty("user.home", realHome);
		}
	}
}

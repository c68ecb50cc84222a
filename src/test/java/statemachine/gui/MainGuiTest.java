/*
 * Starts the real window with a file on the left and an empty right group, then uses reflection on
 * its private fields and methods to start a slow model load on the right and unsplit while that
 * load is still pending. The test checks that the loaded model's tab then lands in the left group.
 * Every interaction with the window runs on the FX thread through onFx, and user.home points at a
 * temporary folder until the test ends.
 */
package statemachine.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statemachine.gui.viewmodel.ViewModel;

/** Needs a display for the JavaFX toolkit (.ci/run runs the tests under Xvfb). */
class MainGuiTest {

	@BeforeAll
	static void startToolkit() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// another test class started it
		}
		// The window closed at the end must not end the toolkit for the tests after this one.
		Platform.setImplicitExit(false);
	}

	@Test
	void unsplitWhileAModelLoadsLandsItInTheLeftGroup(@TempDir Path dir) throws Exception {
		String realHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.toString());
		String mealy = Files.copy(Path.of("examples", "mealy.dot"), dir.resolve("m.dot")).toString();
		// As `gui -l m.dot -r` with nothing yet on the right.
		field(null, "startupLeftFiles").set(null, List.of(mealy));
		field(null, "startupRightFiles").set(null, List.of());
		MainGui gui = new MainGui();
		Stage stage = onFx(() -> {
			Stage window = new Stage();
			gui.start(window);
			return window;
		});
		try {
			List<?> groups = (List<?>) field(gui, "groups").get(gui);
			// Waits until there are two groups and the left tab carries user data, which shows
			// that the startup load has finished.
			waitFor(() -> groups.size() == 2 && tabPane(groups.get(0)).getTabs().size() == 1
					&& tabPane(groups.get(0)).getTabs().get(0).getUserData() != null);

			// A model still loading on the right when the user unsplits.
			CountDownLatch release = new CountDownLatch(1);
			onFx(() -> {
				call(gui, "setActiveGroup", groups.get(1));
				// The callable blocks on the latch, so this model cannot finish loading until the
				// test releases it.
				Callable<ViewModel> slowLoad = () -> {
					release.await();
					return new ViewModel(mealy);
				};
				// loadModelAsync is looked up by its exact parameter types; call below matches
				// only by name and argument count.
				Method load = MainGui.class.getDeclaredMethod("loadModelAsync", Callable.class, String.class);
				load.setAccessible(true);
				load.invoke(gui, slowLoad, "late.dot");
				// unsplit runs in the same FX task right after the load starts, so the load is
				// still blocked when the two groups merge.
				return call(gui, "unsplit");
			});
			// Released only after unsplit has returned, so the load completes into a window with
			// one group.
			release.countDown();
			waitFor(() -> tabPane(groups.get(0)).getTabs().size() == 2
					&& tabPane(groups.get(0)).getTabs().get(1).getUserData() != null);
			// The placeholder gave way to the loaded model's tab.
			assertEquals(List.of(1, 2, true), onFx(() -> List.of(groups.size(), tabPane(groups.get(0)).getTabs().size(),
					tabPane(groups.get(0)).getTabs().get(1).getUserData() != null)));
		} finally {
			onFx(() -> {
				stage.hide();
				return null;
			});
			// The static startup files are cleared so that a later MainGui in this JVM starts
			// without them.
			field(null, "startupLeftFiles").set(null, null);
			field(null, "startupRightFiles").set(null, null);
			System.setProperty("user.home", realHome);
		}
	}

	/**
	 * Runs the callable later on the FX thread; the 30-second bound turns a hung FX thread into a
	 * TimeoutException instead of a stuck test.
	 */
	private static <T> T onFx(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms, up to 300 times (about 30 seconds), evaluating the condition on the
		// FX thread. On timeout it returns quietly and leaves the next assertion to fail.
		for (int i = 0; i < 300 && !onFx(condition); i++) {
			Thread.sleep(100);
		}
	}

	private static Field field(Object owner, String name) throws Exception {
		// A null owner means a static field of MainGui; otherwise the field is looked up on the
		// owner's runtime class alone, not on its superclasses.
		Field field = (owner == null ? MainGui.class : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static TabPane tabPane(Object group) throws Exception {
		return (TabPane) field(group, "tabPane").get(group);
	}

	private static Object call(MainGui gui, String name, Object... args) throws Exception {
		// Takes the first declared method with that name and argument count, so overloads with the
		// same count are not told apart.
		for (Method method : MainGui.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(gui, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}

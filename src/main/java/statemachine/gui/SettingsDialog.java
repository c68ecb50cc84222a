/*
 * Builds a settings form seeded from AppSettings and the stored default dock layout, waits for the
 * user to close it, and applies the edits only if OK was chosen. All controls live inside show, so
 * nothing is kept between openings. On OK each AppSettings property is set, and the listeners
 * there write each changed value to the settings file and log it. Panel placements are edited on a
 * copy of the loaded layout, which is saved only when it differs from what was loaded.
 */
package statemachine.gui;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import statemachine.gui.docking.DockLayout;
import statemachine.gui.docking.DockPreferences;
import statemachine.gui.docking.DockSide;
import statemachine.gui.docking.PanelId;
import statemachine.gui.docking.PanelPlacement;
import statemachine.gui.layout.LayoutLoader;
import statemachine.gui.settings.SettingsFile;

/** The application settings dialog. */
public final class SettingsDialog {
    private SettingsDialog() {}

    public static void show(Stage owner) {
        // Loaded once and used twice: to seed the panel grid and, after OK, as the baseline the
        // edited copy is compared against.
        DockLayout defaults = DockPreferences.load();

        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.initOwner(owner);
        dialog.setTitle("Settings");
        // showAndWait later returns whichever button closed the dialog, and anything other than OK
        // discards every edit.
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

        CheckBox showToolbarLabelsBox = new CheckBox("Show Toolbar Labels");
        showToolbarLabelsBox.setSelected(AppSettings.showToolbarLabels());

        CheckBox ignoreLytCacheBox = new CheckBox("Ignore Cached Layout (.lyt)");
        ignoreLytCacheBox.setSelected(AppSettings.ignoreLytCache());

        CheckBox autoFitInitiallyBox = new CheckBox("Auto Fit initially");
        autoFitInitiallyBox.setSelected(AppSettings.autoFitInitially());

        CheckBox showBoundingBoxBox = new CheckBox("Show Bounding Box");
        showBoundingBoxBox.setSelected(AppSettings.showBoundingBox());

        CheckBox labelCollisionAvoidanceBox = new CheckBox("Avoid Overlapping Edge Labels");
        labelCollisionAvoidanceBox.setSelected(AppSettings.labelCollisionAvoidanceEnabled());

        CheckBox smoothEdgesInitiallyBox = new CheckBox("Smooth Edges initially");
        smoothEdgesInitiallyBox.setSelected(AppSettings.smoothEdgesInitially());

        Label autorunSpeedLabel = new Label("Autorun Speed (default):");
        Slider autorunSpeedSlider = new Slider(AppSettings.MIN_AUTORUN_INTERVAL_SECONDS,
                AppSettings.MAX_AUTORUN_INTERVAL_SECONDS, AppSettings.autorunIntervalSeconds());
        autorunSpeedSlider.setPrefWidth(120);
        Label autorunSpeedValueLabel = new Label();
        // The bound label follows the slider live with one decimal, so a value of 0.5 reads
        // "0.5s".
        autorunSpeedValueLabel.textProperty().bind(Bindings.format("%.1fs",
                autorunSpeedSlider.valueProperty()));
        HBox autorunSpeedRow = new HBox(10, autorunSpeedLabel, autorunSpeedSlider,
                autorunSpeedValueLabel);
        autorunSpeedRow.setAlignment(Pos.CENTER_LEFT);

        Label multilineThresholdLabel = new Label("Multiline Edge Threshold:");
        // The three arguments are the minimum, the maximum and the initial value, so the spinner
        // steps between 2 and 20.
        Spinner<Integer> multilineThresholdSpinner = new Spinner<>(AppSettings.MIN_MULTILINE_THRESHOLD,
                AppSettings.MAX_MULTILINE_THRESHOLD, AppSettings.multilineThreshold());
        multilineThresholdSpinner.setEditable(true);
        multilineThresholdSpinner.setPrefWidth(80);
        HBox multilineThresholdRow = new HBox(10, multilineThresholdLabel, multilineThresholdSpinner);
        multilineThresholdRow.setAlignment(Pos.CENTER_LEFT);

        Label dotPathLabel = new Label("Graphviz 'dot' Path:");
        TextField dotPathField = new TextField(AppSettings.dotPath());
        // Detection runs once per opening. Its result may be null and is used only for the prompt
        // text and as the Browse start location.
        String autoDetectedDotPath = LayoutLoader.autoDetectDotExecutable();
        // A prompt only shows while the field is empty, and an empty path is what AppSettings
        // treats as "use auto-detection".
        dotPathField.setPromptText(autoDetectedDotPath != null
                ? "auto-detected: " + autoDetectedDotPath
                : "not found -- set explicitly or install Graphviz");
        dotPathField.setPrefWidth(260);
        HBox.setHgrow(dotPathField, Priority.ALWAYS);
        Tooltip.install(dotPathField, new Tooltip(
                "Full path to the 'dot' executable, only needed to override the auto-detected one shown\n"
                + "above (grayed out) when the field is empty -- e.g. this app was launched from the\n"
                + "Dock/Finder, which doesn't have the same PATH as a Terminal would. Any path java.io.File\n"
                + "accepts works -- on Windows that's either backslashes or forward slashes (e.g.\n"
                + "C:\\Graphviz\\bin\\dot.exe or C:/Graphviz/bin/dot.exe) -- or just use Browse... below,\n"
                + "which fills this in for you either way."));
        Button dotPathBrowseButton = new Button("Browse...");
        dotPathBrowseButton.setOnAction(e -> {
            FileChooser chooser = new FileChooser();
            chooser.setTitle("Locate 'dot' Executable");
            // Starts from the trimmed field text if there is any, else the detected path. For
            // example, an empty field with a detected "/usr/local/bin/dot" starts the chooser in
            // /usr/local/bin.
            String startFrom = dotPathField.getText().trim().isEmpty() ? autoDetectedDotPath : dotPathField.getText().trim();
            File startFile = (startFrom == null || startFrom.isEmpty()) ? null : new File(startFrom);
            // The initial directory is set only when the parent really is a directory. For a null
            // or bare-name path the chooser's own default location is used.
            if (startFile != null && startFile.getParentFile() != null && startFile.getParentFile().isDirectory()) {
                chooser.setInitialDirectory(startFile.getParentFile());
            }
            File chosen = chooser.showOpenDialog(owner);
            if (chosen != null) {
                // This only fills the field; the path is not stored until the dialog is confirmed
                // with OK.
                dotPathField.setText(chosen.getAbsolutePath());
            }
        });
        HBox dotPathRow = new HBox(10, dotPathLabel, dotPathField, dotPathBrowseButton);
        dotPathRow.setAlignment(Pos.CENTER_LEFT);

        Label panelsHeader = new Label("Default panel positions for new document groups");
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 0, 0, 0));
        Label sideHeader = new Label("Side");
        Label shownHeader = new Label("Shown initially");
        grid.add(sideHeader, 1, 0);
        grid.add(shownHeader, 2, 0);

        // EnumMaps keyed by panel let the OK branch read each panel's controls back in the same
        // PanelId order.
        Map<PanelId, ChoiceBox<DockSide>> choicesById = new EnumMap<>(PanelId.class);
        Map<PanelId, CheckBox> shownById = new EnumMap<>(PanelId.class);
        // Row 0 holds the Side and Shown headers, so panel rows start at 1, with the panel name in
        // column 0.
        int row = 1;
        for (PanelId id : PanelId.values()) {
            PanelPlacement placement = defaults.placementOf(id);
            Label label = new Label(id.displayName() + ":");
            ChoiceBox<DockSide> choiceBox = new ChoiceBox<>();
            choiceBox.getItems().addAll(DockSide.values());
            choiceBox.setValue(placement.side());
            CheckBox shownBox = new CheckBox();
            // "Shown initially" is the inverse of the stored collapsed flag.
            shownBox.setSelected(!placement.collapsed());
            grid.add(label, 0, row);
            grid.add(choiceBox, 1, row);
            grid.add(shownBox, 2, row);
            choicesById.put(id, choiceBox);
            shownById.put(id, shownBox);
            row++;
        }

        VBox content = new VBox(10, showToolbarLabelsBox, ignoreLytCacheBox, autoFitInitiallyBox,
                showBoundingBoxBox, labelCollisionAvoidanceBox, smoothEdgesInitiallyBox, autorunSpeedRow,
                multilineThresholdRow, dotPathRow, new Separator(), panelsHeader, grid);
        content.setPadding(new Insets(10));
        dialog.getDialogPane().setContent(content);

        Optional<ButtonType> result = dialog.showAndWait();
        // An empty result (dialog closed without a button) and Cancel both leave every setting and
        // the dock layout untouched.
        if (!result.isPresent() || result.get() != ButtonType.OK) {
            return;
        }

        // Each set triggers the AppSettings listener only when the value actually differs.
        // Unchanged settings are therefore neither rewritten nor logged, while each changed one
        // reloads, writes and saves the settings file.
        AppSettings.showToolbarLabelsProperty().set(showToolbarLabelsBox.isSelected());
        AppSettings.ignoreLytCacheProperty().set(ignoreLytCacheBox.isSelected());
        AppSettings.autoFitInitiallyProperty().set(autoFitInitiallyBox.isSelected());
        AppSettings.showBoundingBoxProperty().set(showBoundingBoxBox.isSelected());
        AppSettings.labelCollisionAvoidanceEnabledProperty().set(labelCollisionAvoidanceBox.isSelected());
        AppSettings.smoothEdgesInitiallyProperty().set(smoothEdgesInitiallyBox.isSelected());
        AppSettings.autorunIntervalSecondsProperty().set(autorunSpeedSlider.getValue());
        AppSettings.multilineThresholdProperty().set(multilineThresholdSpinner.getValue());
        // Trimmed so a field holding only spaces becomes the empty string that stands for
        // auto-detection.
        AppSettings.dotPathProperty().set(dotPathField.getText().trim());
        boolean dockLayoutChanged = false;
        // Edits go into a copy so defaults stays intact as the comparison baseline. Whether
        // anything is saved depends on DockLayout.equals.
        DockLayout updated = defaults.copy();
        for (PanelId id : PanelId.values()) {
            PanelPlacement placement = updated.placementOf(id);
            placement.setSide(choicesById.get(id).getValue());
            // Converts the checkbox back to the collapsed flag, undoing the inversion used when
            // the row was built.
            placement.setCollapsed(!shownById.get(id).isSelected());
        }
        if (!updated.equals(defaults)) {
            DockPreferences.save(updated);
            dockLayoutChanged = true;
        }
        // A single log line covers all panel changes. It is written only when the layout was
        // actually saved.
        if (dockLayoutChanged) {
            AppLog.log("Default panel layout settings changed (saved to " + SettingsFile.path() + ")");
        }
    }
}

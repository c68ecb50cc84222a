/*
 * Builds the JavaFX properties panel for a state machine view, showing the selected location, the
 * selected transition, a multiline group of transitions, or a "No selection" placeholder. The
 * static build method picks exactly one of these, in that order of precedence. For a location or a
 * transition it chooses, by model type, an attribute section that splits the raw label into named
 * fields and composes those fields back into a label. When commit callbacks are given, the raw
 * Label row and the attribute fields both edit one shared current label, send it to the same
 * callback and keep each other in sync. A null callback makes that part read-only.
 */
package statemachine.gui.view;

import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import statemachine.gui.layout.LocationShape;
import statemachine.gui.viewmodel.ViewLocation;
import statemachine.gui.viewmodel.ViewTransition;
import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.conversion.serialization.parse.label.IaLabelParser;
import statemachine.model.conversion.serialization.parse.label.MealyLabelParser;
import statemachine.model.conversion.serialization.parse.label.MooreLabelParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

/**
 * Only static members, with a private constructor, so the panel is always produced through build
 * and never instantiated.
 */
public final class PropertiesPanel {

    private static final String HEADER_STYLE = "-fx-font-weight: bold; -fx-font-size: 1.1em;";
    private static final String SECTION_HEADER_STYLE = "-fx-font-weight: bold; -fx-padding: 6 0 0 0;";
    /**
     * Gray text used for the "No selection" placeholder and the multiline hint.
     */
    private static final String PLACEHOLDER_STYLE = "-fx-text-fill: gray;";

    private PropertiesPanel() {
    }

    /**
     * A non-null location wins over a transition, which wins over a group, and an empty group
     * counts as no selection. A null label callback makes the Label row and attribute fields
     * read-only, and a null shape or accepting callback does the same for its row. editMode only
     * changes the wording of the multiline hint.
     */
    public static VBox build(ModelType modelType, ViewLocation selectedLocation, java.util.function.Consumer<String> onCommitLocationLabel,
            java.util.function.Consumer<LocationShape> onCommitLocationShape,
            java.util.function.Consumer<Boolean> onCommitLocationAccepting,
            ViewTransition selectedTransition, java.util.function.Consumer<String> onCommitTransitionLabel,
            java.util.List<ViewTransition> selectedTransitionGroup, boolean editMode) {
        VBox panel = new VBox(5);
        panel.setPadding(new Insets(10));

        if (selectedLocation != null) {
            Label kindHeader = new Label("Location");
            kindHeader.setStyle(HEADER_STYLE);
            panel.getChildren().add(kindHeader);
            // The id row is always read-only because field gets a null callback.
            panel.getChildren().add(field("Id", selectedLocation.getId(), null));

            GraphLocation location = selectedLocation.getLocation();
            // rawLabel is the text shown in the Label row and seeded into a raw edit. For Moore
            // the attribute fields come from the location's attributes instead, through
            // currentMooreDescriptorOutput.
            String rawLabel = ViewLabelFormatter.formatLocationEditText(modelType, location);
            AttributeSection attributes;
            // Moore locations get two fields composed as "{ descriptor | output }", for example
            // "s0" and "1" give "{ s0 | 1 }". splitMooreLabel runs the reverse when the raw label
            // is edited.
            if (modelType == ModelType.MOORE) {
                attributes = textAttributeSection(
                        new String[] {"Descriptor", "Output"},
                        currentMooreDescriptorOutput(location),
                        values -> composeMooreLabel(values[0], values[1]),
                        PropertiesPanel::splitMooreLabel);
            } else if (modelType == ModelType.DIGRAPH || modelType == ModelType.GRAPH) {
                // For DIGRAPH and GRAPH the single field is the raw label itself, so compose and
                // split are both identity.
                attributes = textAttributeSection(
                        new String[] {"Label"},
                        new String[] {rawLabel},
                        values -> values[0],
                        label -> new String[] {label});
            } else {
                // Any other location model type also gets one pass-through field, here named
                // Descriptor.
                attributes = textAttributeSection(
                        new String[] {"Descriptor"},
                        new String[] {rawLabel},
                        values -> values[0],
                        label -> new String[] {label});
            }
            VBox semanticSection = rawLabelSection(rawLabel, onCommitLocationLabel, attributes);
            // Only FA locations show the accepting flag.
            if (modelType == ModelType.FA) {
                semanticSection.getChildren().add(acceptingField(selectedLocation, onCommitLocationAccepting));
            }
            panel.getChildren().add(semanticSection);
            // Shape is a view-only setting, so it goes under its own header and not into the
            // semantic section.
            panel.getChildren().add(sectionHeader("View"));
            panel.getChildren().add(shapeField(selectedLocation, onCommitLocationShape));
        } else if (selectedTransition != null) {
            Label kindHeader = new Label("Transition");
            kindHeader.setStyle(HEADER_STYLE);
            panel.getChildren().add(kindHeader);
            // Endpoint ids are read-only, since field gets a null callback.
            panel.getChildren().add(field("Source", selectedTransition.getTransition().getSource().getId(), null));
            panel.getChildren().add(field("Destination", selectedTransition.getTransition().getDestination().getId(), null));

            DiGraphTransition transition = selectedTransition.getTransition();
            String rawLabel = ViewLabelFormatter.formatTransitionEditText(modelType, transition);
            AttributeSection attributes;
            // Mealy transitions split into Input and Output and are composed with a slash, so "a"
            // and "b" give "a/b".
            if (modelType == ModelType.MEALY) {
                attributes = textAttributeSection(
                        new String[] {"Input", "Output"},
                        currentMealyInputOutput(transition),
                        values -> values[0] + "/" + values[1],
                        PropertiesPanel::splitMealyLabel);
            } else if (modelType == ModelType.IA) {
                // IA uses its own section with a kind selector and reads the transition directly
                // instead of rawLabel.
                attributes = iaAttributeSection(transition);
            } else if (modelType == ModelType.LTS) {
                attributes = textAttributeSection(
                        new String[] {"Action"},
                        new String[] {rawLabel},
                        values -> values[0],
                        label -> new String[] {label});
            } else if (modelType == ModelType.DIGRAPH || modelType == ModelType.GRAPH) {
                attributes = textAttributeSection(
                        new String[] {"Label"},
                        new String[] {rawLabel},
                        values -> values[0],
                        label -> new String[] {label});
            } else {
                // Every other transition model type gets a single Input field holding the raw
                // label.
                attributes = textAttributeSection(
                        new String[] {"Input"},
                        new String[] {rawLabel},
                        values -> values[0],
                        label -> new String[] {label});
            }
            panel.getChildren().add(rawLabelSection(rawLabel, onCommitTransitionLabel, attributes));
        } else if (selectedTransitionGroup != null && !selectedTransitionGroup.isEmpty()) {
            Label kindHeader = new Label("Multiline (" + selectedTransitionGroup.size() + " transitions)");
            kindHeader.setStyle(HEADER_STYLE);
            panel.getChildren().add(kindHeader);
            // The Source and Destination rows come only from the first transition of the group.
            ViewTransition representative = selectedTransitionGroup.get(0);
            panel.getChildren().add(field("Source", representative.getTransition().getSource().getId(), null));
            panel.getChildren().add(field("Destination", representative.getTransition().getDestination().getId(), null));
            // Nothing is editable for a group. The user is told to pick one of its labels, which
            // then arrives as a single selected transition.
            Label hint = new Label(editMode
                    ? "Click one of the multiline's own labels to see and edit that specific transition."
                    : "Hover one of the multiline's own labels to see that specific transition.");
            hint.setWrapText(true);
            hint.setStyle(PLACEHOLDER_STYLE);
            panel.getChildren().add(hint);
        } else {
            Label placeholder = new Label("No selection");
            placeholder.setStyle(PLACEHOLDER_STYLE);
            panel.getChildren().add(placeholder);
        }

        return panel;
    }

    /**
     * With a null onCommit the value is shown through displayText, with line breaks unescaped.
     * Otherwise a TextField holds the raw text and commits on Enter and again on losing focus, so
     * the same text can reach onCommit twice.
     */
    private static HBox field(String name, String value, java.util.function.Consumer<String> onCommit) {
        Label nameLabel = new Label(name + ":");
        nameLabel.setMinWidth(80);
        HBox row = new HBox(5, nameLabel);
        row.setAlignment(Pos.CENTER_LEFT);
        // A null value is shown as empty, and an editable field also starts empty.
        String text = value == null ? "" : value;
        if (onCommit == null) {
            row.getChildren().add(new Label(displayText(text)));
        } else {
            TextField editField = new TextField(text);
            HBox.setHgrow(editField, Priority.ALWAYS);
            editField.setOnAction(e -> onCommit.accept(editField.getText()));
            editField.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
                if (!isFocused) {
                    onCommit.accept(editField.getText());
                }
            });
            row.getChildren().add(editField);
        }
        return row;
    }

    private static Label sectionHeader(String text) {
        Label header = new Label(text);
        header.setStyle(SECTION_HEADER_STYLE);
        return header;
    }

    /**
     * The semantic attributes a model type exposes for a label, shown either
     * as read-only name/value rows or as editable fields.
     */
    private interface AttributeSection {
        /**
         * Appends one read-only name/value row per attribute.
         */
        void buildReadOnly(VBox container);

        /**
         * Adds editable fields for the attributes to {@code container} and
         * returns a consumer that splits a newly committed raw label back into
         * these fields, so they stay in sync with an edit made through the
         * Label row.
         */
        java.util.function.Consumer<String> buildEditable(VBox container, java.util.function.Consumer<String> onLabelCommitted);
    }

    /**
     * In read-only mode the section is just the Label row plus read-only attribute rows. In edit
     * mode a double-click on the label value opens an inline editor, and attribute fields commit
     * through the same path.
     */
    private static VBox rawLabelSection(String rawLabel, java.util.function.Consumer<String> onCommit,
            AttributeSection attributes) {
        VBox section = new VBox(3);
        Label nameLabel = new Label("Label:");
        nameLabel.setMinWidth(80);
        HBox labelRow = new HBox(5, nameLabel);
        labelRow.setAlignment(Pos.CENTER_LEFT);
        Label labelValue = new Label(displayText(rawLabel));
        labelRow.getChildren().add(labelValue);
        section.getChildren().add(labelRow);

        if (onCommit == null) {
            section.getChildren().add(sectionHeader("Semantic"));
            attributes.buildReadOnly(section);
            return section;
        }

        // A one-element array lets the lambdas below update it. It always holds the latest
        // committed label, so a later double-click edit starts from that label and not from the
        // one the panel was built with.
        String[] currentRawLabel = {rawLabel};
        // Used for commits that come from the attribute fields. The fields already hold the new
        // values, so it only updates the shared label and the displayed text and then forwards to
        // onCommit.
        java.util.function.Consumer<String> onLabelCommitted = label -> {
            currentRawLabel[0] = label;
            labelValue.setText(displayText(label));
            onCommit.accept(label);
        };

        section.getChildren().add(sectionHeader("Semantic"));
        // Attribute field edits commit through onLabelCommitted; the returned
        // consumer only refreshes the attribute fields after a raw label edit.
        java.util.function.Consumer<String> resyncAttributes = attributes.buildEditable(section, onLabelCommitted);
        labelValue.setOnMouseClicked(event -> {
            // Single clicks do nothing, and only a double-click or more begins editing.
            if (event.getClickCount() < 2) return;
            // Attribute fields are resynced before onCommit runs. Any commit the fields issue
            // while resyncing, such as the IA kind box firing, therefore reaches onCommit first.
            // Setting text on a TextField fires no action, so plain text sections do not recommit.
            beginPropertiesLabelEdit(labelRow, labelValue, currentRawLabel[0], newLabel -> {
                currentRawLabel[0] = newLabel;
                resyncAttributes.accept(newLabel);
                onCommit.accept(newLabel);
            });
        });
        return section;
    }

    /**
     * Swaps the Label row's value {@code Label} for an editable {@code TextField}
     * seeded with the raw label text. Enter or losing focus commits, Escape
     * cancels.
     */
    private static void beginPropertiesLabelEdit(HBox labelRow, Label labelValue, String rawText, java.util.function.Consumer<String> onCommit) {
        // Returns without doing anything when labelValue is not a child of the row, for example
        // while it is already swapped out for an editor.
        int index = labelRow.getChildren().indexOf(labelValue);
        if (index < 0) return;
        TextField editField = new TextField(rawText == null ? "" : rawText);
        HBox.setHgrow(editField, Priority.ALWAYS);
        // Guards against running restore and a commit twice. Enter restores first, and if taking
        // the field out of the scene makes it lose focus, the focus listener sees closed set and
        // does not commit again.
        boolean[] closed = {false};
        Runnable restore = () -> {
            if (closed[0]) return;
            closed[0] = true;
            int fieldIndex = labelRow.getChildren().indexOf(editField);
            if (fieldIndex >= 0) {
                labelRow.getChildren().set(fieldIndex, labelValue);
            }
        };
        editField.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            // Escape puts the old Label back without committing, so its text stays unchanged.
            if (event.getCode() == KeyCode.ESCAPE) {
                restore.run();
                event.consume();
            } else if (event.getCode() == KeyCode.ENTER) {
                // The text is read before restore swaps the field out. labelValue is updated here
                // because the callback from rawLabelSection does not set the displayed text
                // itself.
                String value = editField.getText();
                restore.run();
                labelValue.setText(displayText(value));
                onCommit.accept(value);
                event.consume();
            }
        });
        // Losing focus commits the same way Enter does, unless Escape or Enter already closed the
        // editor.
        editField.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused && !closed[0]) {
                String value = editField.getText();
                restore.run();
                labelValue.setText(displayText(value));
                onCommit.accept(value);
            }
        });
        // The field replaces the label at the same index, so the name label stays first. Selecting
        // all the text means typing replaces the old label.
        labelRow.getChildren().set(index, editField);
        editField.requestFocus();
        editField.selectAll();
    }

    /**
     * A row with the attribute's name label followed by its text field, which
     * commits on Enter or when it loses focus.
     */
    private static HBox attributeFieldRow(String name, TextField editField, Runnable onCommit) {
        Label nameLabel = new Label(name + ":");
        nameLabel.setMinWidth(80);
        HBox row = new HBox(5, nameLabel);
        row.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(editField, Priority.ALWAYS);
        editField.setOnAction(e -> onCommit.run());
        editField.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused) {
                onCommit.run();
            }
        });
        row.getChildren().add(editField);
        return row;
    }

    /**
     * names and values are parallel arrays, and values must have at least names.length entries,
     * since both builders index values by each name. compose turns the field texts into a label,
     * and split is its reverse, used to resync.
     */
    private static AttributeSection textAttributeSection(String[] names, String[] values,
            java.util.function.Function<String[], String> compose,
            java.util.function.Function<String, String[]> split) {
        return new AttributeSection() {
            @Override
            public void buildReadOnly(VBox container) {
                for (int i = 0; i < names.length; i++) {
                    // Read-only rows show the values captured when the section was created.
                    container.getChildren().add(field(names[i], values[i], null));
                }
            }

            @Override
            public java.util.function.Consumer<String> buildEditable(VBox container, java.util.function.Consumer<String> onLabelCommitted) {
                // Filled by the loop below before any commit can run. Each commit reads every
                // field, so editing one field composes it with the current text of the others.
                TextField[] editFields = new TextField[names.length];
                Runnable commit = () -> {
                    String[] current = new String[editFields.length];
                    for (int i = 0; i < current.length; i++) {
                        current[i] = editFields[i].getText();
                    }
                    onLabelCommitted.accept(compose.apply(current));
                };
                for (int i = 0; i < names.length; i++) {
                    TextField editField = new TextField(values[i] == null ? "" : values[i]);
                    editFields[i] = editField;
                    container.getChildren().add(attributeFieldRow(names[i], editField, commit));
                }
                // The returned consumer only refreshes the fields and does not commit. A split
                // result that is shorter or has nulls leaves the extra fields empty, so Moore's
                // fallback {label, ""} clears the Output field.
                return newLabel -> {
                    String[] resplit = split.apply(newLabel);
                    for (int i = 0; i < editFields.length; i++) {
                        editFields[i].setText(i < resplit.length && resplit[i] != null ? resplit[i] : "");
                    }
                };
            }
        };
    }

    /**
     * IA transitions show their kind in a {@code ComboBox} next to a value
     * field, composed back into a {@code ?}, {@code !} or {@code _} prefixed label.
     */
    private static AttributeSection iaAttributeSection(DiGraphTransition transition) {
        return new AttributeSection() {
            @Override
            public void buildReadOnly(VBox container) {
                // Read-only mode reads the kind and value from the transition again, through the
                // same lookup as edit mode.
                String[] kindValue = currentIaKindValue(transition);
                container.getChildren().add(field("Kind", displayIaKind(kindValue[0]), null));
                container.getChildren().add(field("Value", kindValue[1], null));
            }

            @Override
            public java.util.function.Consumer<String> buildEditable(VBox container, java.util.function.Consumer<String> onLabelCommitted) {
                String[] kindValue = currentIaKindValue(transition);
                // The items are internal kind keys and the converter maps them to display names.
                // The box is never made editable, so fromString goes unused.
                ComboBox<String> kindBox = new ComboBox<>(FXCollections.observableArrayList("input", "output", "hidden"));
                kindBox.setConverter(new StringConverter<String>() {
                    @Override
                    public String toString(String kind) {
                        return displayIaKind(kind);
                    }

                    @Override
                    public String fromString(String string) {
                        return null;
                    }
                });
                // The initial value is set before setOnAction is installed, so building the panel
                // does not fire a commit.
                kindBox.setValue(kindValue[0]);
                kindBox.setMinWidth(95);
                TextField valueField = new TextField(kindValue[1]);
                HBox.setHgrow(valueField, Priority.ALWAYS);
                // Composes the selected kind's prefix with the value, so "output" and "b" give
                // "!b".
                Runnable commit = () -> onLabelCommitted.accept(composeIaLabel(kindBox.getValue(), valueField.getText()));
                kindBox.setOnAction(event -> commit.run());
                valueField.setOnAction(event -> commit.run());
                valueField.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
                    if (!isFocused) {
                        commit.run();
                    }
                });
                HBox row = new HBox(5, kindBox, valueField);
                row.setAlignment(Pos.CENTER_LEFT);
                container.getChildren().add(row);
                return newLabel -> {
                    String[] resplit = splitIaLabel(newLabel);
                    // When the kind differs, setValue fires kindBox's action handler, so a raw
                    // label edit is also recommitted in its recomposed form through
                    // onLabelCommitted; the value is set first, so that form holds the new value.
                    valueField.setText(resplit[1]);
                    kindBox.setValue(resplit[0]);
                };
            }
        };
    }

    /**
     * Any kind other than "output" or "hidden", including "input", is displayed as Input.
     */
    private static String displayIaKind(String kind) {
        switch (kind) {
            case "output":
                return "Output";
            case "hidden":
                return "Hidden";
            default:
                return "Input";
        }
    }

    /**
     * Input and output of a Mealy transition, taken from its {@code label}
     * attribute when present, otherwise from the separate attributes.
     */
    private static String[] currentMealyInputOutput(DiGraphTransition transition) {
        // A label attribute takes precedence. Otherwise a missing input or output becomes an empty
        // string.
        String label = transition.getAttributes().get("label");
        if (label != null) {
            return splitMealyLabel(label);
        }
        return new String[] {nz(transition.getAttributes().get("input")), nz(transition.getAttributes().get("output"))};
    }

    /**
     * If the parser throws, the whole label becomes the input and the output is empty. An
     * unparseable label "abc" gives {"abc", ""}, which Mealy recomposes as "abc/".
     */
    private static String[] splitMealyLabel(String label) {
        try {
            Map<String, String> parsed = new MealyLabelParser().parseLabel(label);
            return new String[] {nz(parsed.get("input")), nz(parsed.get("output"))};
        } catch (RuntimeException e) {
            return new String[] {label, ""};
        }
    }

    /**
     * Descriptor and output of a Moore location, taken from its {@code label}
     * attribute when present, otherwise from the {@code descriptor} attribute
     * (or the id) and the {@code output} attribute.
     */
    private static String[] currentMooreDescriptorOutput(GraphLocation location) {
        String label = location.getAttributes().get("label");
        if (label != null) {
            return splitMooreLabel(label);
        }
        String descriptor = location.getAttributes().get("descriptor");
        // An empty or missing descriptor falls back to the location id.
        String name = descriptor != null && !descriptor.isEmpty() ? descriptor : location.getId();
        return new String[] {name, nz(location.getAttributes().get("output"))};
    }

    private static String[] splitMooreLabel(String label) {
        try {
            Map<String, String> parsed = new MooreLabelParser().parseLabel(label);
            return new String[] {nz(parsed.get("descriptor")), nz(parsed.get("output"))};
        } catch (RuntimeException e) {
            return new String[] {label, ""};
        }
    }

    private static String composeMooreLabel(String descriptor, String output) {
        // The values are inserted as they are, without escaping.
        return "{ " + descriptor + " | " + output + " }";
    }

    /**
     * Kind and value of an IA transition, taken from its {@code label}
     * attribute when present, otherwise from the first of the
     * {@code input}/{@code output}/{@code hidden} attributes that is set.
     */
    private static String[] currentIaKindValue(DiGraphTransition transition) {
        // The lookup order is label, then input, then output, then hidden. With none of these set,
        // the kind defaults to input with an empty value.
        String label = transition.getAttributes().get("label");
        if (label != null) {
            return splitIaLabel(label);
        }
        String input = transition.getAttributes().get("input");
        if (input != null) {
            return new String[] {"input", input};
        }
        String output = transition.getAttributes().get("output");
        if (output != null) {
            return new String[] {"output", output};
        }
        String hidden = transition.getAttributes().get("hidden");
        if (hidden != null) {
            return new String[] {"hidden", hidden};
        }
        return new String[] {"input", ""};
    }

    /**
     * "input" is checked before "output". Any other parse result is treated as hidden, and its
     * value is empty when the parsed map has no hidden entry.
     */
    private static String[] splitIaLabel(String label) {
        try {
            Map<String, String> parsed = new IaLabelParser().parseLabel(label);
            if (parsed.containsKey("input")) {
                return new String[] {"input", nz(parsed.get("input"))};
            } else if (parsed.containsKey("output")) {
                return new String[] {"output", nz(parsed.get("output"))};
            }
            return new String[] {"hidden", nz(parsed.get("hidden"))};
        } catch (RuntimeException e) {
            // If parsing fails, the whole label is kept as an input value, so "x" resyncs to kind
            // input and value "x" and recomposes as "?x".
            return new String[] {"input", label};
        }
    }

    /**
     * "output" maps to the ! prefix, "hidden" to _, and every other kind to ?.
     */
    private static String composeIaLabel(String kind, String value) {
        switch (kind) {
            case "output":
                return "!" + value;
            case "hidden":
                return "_" + value;
            default:
                return "?" + value;
        }
    }

    /**
     * Turns a missing attribute or parse result into an empty string so text fields and
     * composition never see null.
     */
    private static String nz(String value) {
        return value == null ? "" : value;
    }

    /**
     * Line breaks are unescaped for display only. Editable fields and commits always use the raw
     * text.
     */
    private static String displayText(String rawValue) {
        return rawValue == null ? "" : ViewLabelFormatter.unescapeLineBreaks(rawValue);
    }

    private static HBox shapeField(ViewLocation selectedLocation, java.util.function.Consumer<LocationShape> onCommit) {
        Label nameLabel = new Label("Shape:");
        nameLabel.setMinWidth(80);
        HBox row = new HBox(5, nameLabel);
        row.setAlignment(Pos.CENTER_LEFT);
        // A null override means the location uses its default shape.
        LocationShape override = selectedLocation.shapeOverrideProperty().get();
        if (onCommit == null) {
            // In read-only mode a missing override shows the effective shape followed by
            // "(default)".
            String text = override != null ? override.displayName()
                    : selectedLocation.effectiveShapeProperty().get().displayName() + " (default)";
            row.getChildren().add(new Label(text));
        } else {
            ObservableList<LocationShape> choices = FXCollections.observableArrayList();
            // The first choice is null, shown as "Default". Picking it commits null, which asks
            // for the override to be cleared.
            choices.add(null);
            choices.addAll(LocationShape.values());
            ComboBox<LocationShape> comboBox = new ComboBox<>(choices);
            comboBox.setConverter(new StringConverter<LocationShape>() {
                @Override
                public String toString(LocationShape shape) {
                    return shape == null ? "Default" : shape.displayName();
                }

                @Override
                public LocationShape fromString(String string) {
                    return null;
                }
            });
            // The value is set before the action handler is installed, so the initial selection
            // does not commit.
            comboBox.setValue(override);
            HBox.setHgrow(comboBox, Priority.ALWAYS);
            comboBox.setOnAction(event -> onCommit.accept(comboBox.getValue()));
            row.getChildren().add(comboBox);
        }
        return row;
    }

    private static HBox acceptingField(ViewLocation selectedLocation, java.util.function.Consumer<Boolean> onCommit) {
        Label nameLabel = new Label("Accepting:");
        nameLabel.setMinWidth(80);
        HBox row = new HBox(5, nameLabel);
        row.setAlignment(Pos.CENTER_LEFT);
        // The flag is read once when the panel is built, and the row does not follow later changes
        // to the property.
        boolean accepting = selectedLocation.acceptingProperty().get();
        if (onCommit == null) {
            row.getChildren().add(new Label(accepting ? "Yes" : "No"));
        } else {
            CheckBox checkBox = new CheckBox();
            checkBox.setSelected(accepting);
            // Each toggle commits the checkbox's new state.
            checkBox.setOnAction(event -> onCommit.accept(checkBox.isSelected()));
            row.getChildren().add(checkBox);
        }
        return row;
    }
}

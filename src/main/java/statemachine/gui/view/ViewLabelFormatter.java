package statemachine.gui.view;

import statemachine.model.conversion.serialization.ModelType;
import statemachine.model.conversion.serialization.parse.label.MooreLabelParser;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;
import statemachine.util.Attributes;

/**
 * Converts model elements into the textual content shown in the view.
 *
 * Renders two distinct views:
 * <ul>
 * <li><em>Display</em>: what appears on the diagram once a model is loaded. May
 *     reformat the source content into a prettier shape.</li>
 * <li><em>Edit</em>: the content placed into the editor when the user
 *     activates in-cell editing. Must match the source DOT semantics
 *     exactly so it can be parsed back.</li>
 * </ul>
 *
 * Intentionally stateless.
 */
public final class ViewLabelFormatter {

    private ViewLabelFormatter() {
        /* Hidden */
    }

    ///////////////////////////////////////////////////////////////////////////
    // TRANSITION LABEL
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Display-form for a transition.
     *
     * @param modelType model type
     * @param transition DiGraph view model
     * @return the String to be shown on the diagram for the given transition,
     *         or null for types without labels.
     */
    public static String format(ModelType modelType, DiGraphTransition transition) {
        // The display form is the edit form with line-break escapes resolved, so a label stored as
        // `a\nb` is shown on two lines as "a" and "b".
        var rawFormatted = formatTransitionEditText(modelType, transition);
        return rawFormatted == null ? null : unescapeLineBreaks(rawFormatted);
    }

    /**
     * Edit-form for a transition.
     *
     * @param modelType model type
     * @param transition DiGraph view model
     * @return the String to be placed into the editor for the given
     *         transition.
     */
    public static String formatTransitionEditText(ModelType modelType, DiGraphTransition transition) {
        var attributes = transition.getAttributes();

        // All model types use the `label` attribute, reconstruct from there
        var label = attributes.get("label");
        // Any stored label wins over the type-specific attributes, even an empty one, so editing
        // gives back exactly what was parsed.
        if (label != null) {
            return label;
        }

        // If nothing was found, fall back to defaults
        switch (modelType) {
            case MEALY: return formatMealy(attributes);
            // Moore and FA transitions show only their input attribute, or null when it is absent.
            case MOORE: // same as FA
            case FA:
                return attributes.get("input");
            case IA: return formatIa(attributes);

            case LTS: return attributes.get("action");

            case DIGRAPH:
            case GRAPH:
                // Generic graphs don't have labels on the edges themselves
                return null;
        }

        // Any other model type uses the transition's own label
        return transition.getLabel();
    }

    /**
     * Mealy label format: `input/output`
     */
    private static String formatMealy(Attributes attributes) {
        var input = attributes.get("input");
        var output = attributes.get("output");
        // Both parts are required. For example, input "a" and output "1" give "a/1", while input
        // alone gives null.
        if (input != null && output != null) {
            return input + "/" + output;
        }

        // If input or output is missing something is fishy, default to null.
        return null;
    }

    /**
     * IA label format: `?input`, `!output` or `_hidden`, checked in that order.
     */
    private static String formatIa(Attributes attributes) {
        var input = attributes.get("input");
        // When several attributes are set, input wins over output and output over hidden. For
        // example, input "x" with output "y" gives "?x".
        if (input != null) {
            return "?" + input;
        }
        var output = attributes.get("output");
        if (output != null) {
            return "!" + output;
        }
        var hidden = attributes.get("hidden");
        return hidden == null ? null : "_" + hidden;
    }

    /**
     * Mechanically replaces the escape sequences "\n", "\l" and "\r" in labels
     * with real line breaks, and an escaped backslash with a single one.
     */
    static String unescapeLineBreaks(String label) {
        // The result is never longer than the input, because each escape pair shrinks to one
        // character.
        var result = new StringBuilder(label.length());

        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);

            // Handle '\\', '\n', '\l', and '\r'
            if (c == '\\' && i + 1 < label.length()) {
                var next = label.charAt(i + 1);
                // The escaped backslash pair is consumed first, so `\\n` yields a backslash
                // followed by 'n', not a line break.
                if (next == '\\') {
                    result.append('\\');
                    i++;
                    continue;
                } else if (next == 'n' || next == 'l' || next == 'r') {
                    // The DOT left- and right-justified line ends `\l` and `\r` both become a
                    // plain newline, so the justification is not kept.
                    result.append('\n');
                    i++;
                    continue;
                }
            }

            // Append all other characters unchanged
            result.append(c);
        }

        return result.toString();
    }



    ///////////////////////////////////////////////////////////////////////////
    // LOCATION LABEL
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Display-form for a location.
     *
     * @param modelType model type
     * @param location location to format
     * @return the String to be shown on the diagram for a given location
     */
    public static String formatLocationLabel(ModelType modelType, GraphLocation location) {
        var attributes = location.getAttributes();
        var label = attributes.get("label");

        // Unlike the edit form, an empty label counts as missing here, and a label is generated
        // instead.
        if (label == null || label.isEmpty()) {
            // If it's a Moore model, but there is no label yet, generate a proper one
            switch (modelType) {
                case MOORE: return unescapeLineBreaks(formatMooreLocation(attributes, location.getId()));
                default:
                    // If it's any other model ...
                    return unescapeLineBreaks(formatDescriptorLocation(attributes, location.getId()));
            }
        } else {
            // The location already has a label
            if (modelType == ModelType.MOORE) {
                // Any RuntimeException from parsing or formatting falls back to the raw label, so
                // a Moore label that is not parseable still displays.
                try {
                    // Try to parse as a Moore label and format the parsed attributes
                    return formatMooreLocation(
                            new Attributes(new MooreLabelParser().parseLabel(label)),
                            location.getId()
                    );
                } catch (RuntimeException e) {
                    // Fall back to the raw label if it cannot be parsed
                    return unescapeLineBreaks(label);
                }
            }

            // Any other model, just use the label, unescaping first
            return unescapeLineBreaks(label);
        }
    }

    /**
     * Format the location of a Moore model. It consists of the descriptor and
     * if there is any output, it is added in a next line.
     * @param attributes location attributes
     * @param id location ID
     * @return the descriptor (or the ID), followed by the output if present
     */
    private static String formatMooreLocation(Attributes attributes, String id) {
        var descriptor = attributes.get("descriptor");
        var output = attributes.get("output");

        // An empty descriptor counts as absent, and the location ID is shown instead.
        var baseLabel = (descriptor != null && !descriptor.isEmpty()) ? descriptor : id;
        // No trailing newline is added when the output is missing or empty.
        if (output == null || output.isEmpty()) {
            return baseLabel;
        }

        // Attach output on another line
        return baseLabel + "\n" + output;
    }

    /**
     * Labeler for all states with a simple text descriptor attribute.
     */
    private static String formatDescriptorLocation(Attributes attributes, String id) {
        var descriptor = attributes.get("descriptor");
        return (descriptor != null && !descriptor.isEmpty()) ? descriptor : id;
    }

    /**
     * Edit-form for a location.
     *
     * @param modelType model type
     * @param location location to format
     * @return the String to be placed into the editor for the given
     *         location.
     */
    public static String formatLocationEditText(ModelType modelType, GraphLocation location) {
        var attributes = location.getAttributes();
        var rawLabel = attributes.get("label");

        // A non-null label, including an empty one, is returned verbatim, with no unescaping.
        if (rawLabel != null) {
            // If the raw label is cached, just directly return it for a
            // reliable round-trips.
            return rawLabel;
        }

        // Non-Moore edit text is just the descriptor or the ID, with no surrounding syntax.
        if (modelType != ModelType.MOORE) {
            return formatDescriptorLocation(attributes, location.getId());
        }

        // If it's a Moore model, but there is no label yet, generate a proper one.
        var descriptor = attributes.get("descriptor");
        var output = attributes.get("output");
        // For example, descriptor "s0" with no output gives "{ s0 |  }", and no descriptor with
        // output "1" on location q gives "{ q | 1 }".
        var baseLabel = (descriptor != null && !descriptor.isEmpty()) ? descriptor : location.getId();
        // A missing output still keeps the separator so the user can fill it in
        return "{ " + baseLabel + " | " + (output == null ? "" : output) + " }";
    }
}

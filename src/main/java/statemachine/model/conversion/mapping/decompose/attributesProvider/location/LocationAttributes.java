/*
 * Builds a new attribute set for a descriptor-bearing location, holding at most the single entry
 * "descriptor"; the Moore location provider extends this set with an output entry.
 */
package statemachine.model.conversion.mapping.decompose.attributesProvider.location;

import statemachine.interfaces.model.AttributeProvider;
import statemachine.model.elements.location.BaseDescriptorLocation;
import statemachine.util.Attributes;

public class LocationAttributes<L extends BaseDescriptorLocation> implements AttributeProvider<L> {

    public LocationAttributes() {
    }

    @Override
    public Attributes getAttributes(L location) {
        Attributes attributes = new Attributes();
        String descriptor = location.getDescriptor();
        // A null descriptor leaves the returned set empty rather than storing a null value.
        if (descriptor != null) {
            attributes.put("descriptor", descriptor);
        }

        return attributes;
    }

}

package statemachine.interfaces.model.transitions;

import java.util.Comparator;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.javatuples.Pair;

import statemachine.interfaces.model.locations.ModelLocation;

/**
 * Every model transition gives both endpoint locations as a pair, the endpoint opposite a given
 * one, and a label.
 */
@NonNullByDefault
public interface ModelTransition<L extends ModelLocation> {

    Pair<L, L> getLocations();

    L getOtherLocation(L location);

    String getLabel();



    /**
     * The default gives no comparator: any implementer that does not override it throws a
     * RuntimeException on every call.
     */
    default <T extends ModelTransition<L>>
    Comparator<T> getCanonicalComparator(L location) {
        throw new RuntimeException("model getCanonicalComparator not yet defined");
    }


}

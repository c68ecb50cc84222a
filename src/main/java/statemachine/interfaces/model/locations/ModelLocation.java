package statemachine.interfaces.model.locations;

import java.util.Comparator;

/**
 * Comparable to any other ModelLocation, so locations of different kinds can share one sorted
 * collection.
 */
public interface ModelLocation extends Comparable<ModelLocation> {

    /**
     * Identifies this location.
     */
    String getId();


    /**
     * Create a new location but with a new Id. Each
     * ModelLocation should implement this method to return a correct copy of that type of location.
     */
    ModelLocation withId(String newId);

    String getLabel();


    <L extends ModelLocation>
    Comparator<L> getCanonicalComparator();
}

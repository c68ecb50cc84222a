package nl.ru.cs.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the outside nl.ru.cs.tree library, which no registry serves: a generic tree whose
 * nodes each hold one data value and a list of child trees. Only what the project calls.
 */
public class Tree<T> {
    private final T data;
    private final List<Tree<T>> children = new ArrayList<>();

    public Tree(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<Tree<T>> getChildren() {
        return children;
    }

    public void addChild(T childData) {
        children.add(new Tree<>(childData));
    }
}

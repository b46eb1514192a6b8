// Stand-in for FBReader's ZLTree: a tree of nodes, walked depth first.
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T> {
    private final List<T> mySubtrees = new ArrayList<>();

    public boolean hasChildren() {
        return !mySubtrees.isEmpty();
    }

    public List<T> subtrees() {
        return mySubtrees;
    }

    /** The nodes under this one, depth first, this one left out. */
    @Override
    public TreeIterator iterator() {
        return new TreeIterator();
    }

    /**
     * FBReader's TreeIterator returns the tree itself first; this one starts with its children.
     */
    public class TreeIterator implements Iterator<T> {
        private final Deque<T> myStack = new ArrayDeque<>();

        TreeIterator() {
            for (int i = mySubtrees.size() - 1; i >= 0; i--) {
                myStack.push(mySubtrees.get(i));
            }
        }

        @Override
        public boolean hasNext() {
            return !myStack.isEmpty();
        }

        @Override
        public T next() {
            T node = myStack.pop();
            List<T> children = node.subtrees();
            for (int i = children.size() - 1; i >= 0; i--) {
                myStack.push(children.get(i));
            }
            return node;
        }
    }
}

/*
 * Singly linked list of attributes chained through their sibling references, with a read-only
 * iterator that walks the chain from first to end.
 */
package nu.bi.coreapp.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class AttributeList {
    public Attribute first = null;
    Attribute last = null;

    /**
     * Adding prepends, so the new attribute becomes first and last stays unchanged; adding a then
     * b iterates b, a.
     */
    public final void add(Attribute a) {
        if (first == null) {
            first = a;
            last = a;
        }
        else {
            a.setNextSibling(first);
            first = a;
        }
    }

    public final Iterator iterator()
    {
        return new AttributeIterator(first);
    }

    private static final class AttributeIterator implements Iterator {
        private Attribute current = null;

        public AttributeIterator(Attribute first) {
            current = first;
        }

        public final boolean hasNext() {
            return (current != null);
        }

        public final Object next() throws NoSuchElementException {
            if (current == null) throw new NoSuchElementException();
            Attribute tmp = current;
            // The cast relies on every sibling in the chain being an Attribute.
            current = (Attribute)current.nextSibling;
            return tmp;
        }

        public final void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }
    }

}

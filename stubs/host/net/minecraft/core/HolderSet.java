/* Stand-in for Minecraft's HolderSet (not the real one): the holders of a tag, in bound order. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {

    /** The holders a registry bound to one tag. */
    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> holders;

        Named(List<Holder<T>> holders) {
            this.holders = List.copyOf(holders);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return holders.iterator();
        }

        /** The holders, in bound order. */
        public Stream<Holder<T>> m_203614_() {
            return holders.stream();
        }
    }
}

package com.daltevex.molap.aggregates.cube;

import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Set of weakly referenced elements that hands out one canonical instance per equal value.
 */
public class FlyweightSet<E> extends AbstractSet<E> {
  public FlyweightSet() {
    this.loadFactor = 0.75F;
    this.table = new Entry[101];
    this.threshold = 75;
  }

  /**
   * Returns the already stored instance equal to the given one, or stores and returns the given one.
   */
  public synchronized E put(E s) {
    if (s == null) {
      return null;
    } else {
      Entry[] tab = this.table;
      int hash = this.hashCode(s);
      int index = (hash & Integer.MAX_VALUE) % tab.length;
      Entry entry = tab[index];

      Entry previous;
      for(previous = null; entry != null; entry = entry.next) {
        Object current = entry.get();
        if (current == null) {
          // the referent has been collected: unlink the stale entry
          if (previous != null) {
            previous.next = entry.next;
          } else {
            tab[index] = entry.next;
          }

          --this.size;
        } else {
          if (entry.hash == hash && s.getClass() == current.getClass() && this.equals(s, (E) current)) {
            return (E) current;
          }

          previous = entry;
        }
      }

      // purge all collected entries before deciding whether to grow
      if (this.size >= this.threshold) {
        FlyweightSet tempThis = this;
        Entry[] tempTab = this.table;

        for(int i = tempTab.length; i-- > 0; ) {
          Entry current = tempTab[i];

          for(previous = null; current != null; current = current.next) {
            if (current.get() == null) {
              if (previous != null) {
                previous.next = current.next;
              } else {
                tempTab[i] = current.next;
              }

              --tempThis.size;
            } else {
              previous = current;
            }
          }
        }
      }

      if (this.size >= this.threshold) {
        FlyweightSet tempThis = this;
        int oldCapacity = this.table.length;
        Entry[] oldMap = tempThis.table;
        int newCapacity = (oldCapacity << 1) + 1;
        Entry[] newMap = new Entry[newCapacity];
        tempThis.threshold = (int)((float)newCapacity * tempThis.loadFactor);
        tempThis.table = newMap;

        for(int i = oldCapacity; i-- > 0; ) {
          Entry old = oldMap[i];
          while (old != null) {
            Entry current = old;
            old = old.next;
            if (current.get() == null) {
              --tempThis.size;
            } else {
              int newIndex = (current.hash & Integer.MAX_VALUE) % newCapacity;
              current.next = newMap[newIndex];
              newMap[newIndex] = current;
            }
          }
        }

        tab = this.table;
        index = (hash & Integer.MAX_VALUE) % tab.length;
      }

      tab[index] = new Entry(s, hash, tab[index]);
      ++this.size;
      return s;
    }
  }

  @Override
  public Iterator iterator() {
    return new EntryIterator();
  }

  @Override
  public int size() {
    return this.size;
  }

  @Override
  public boolean contains(Object o) {
    if (o == null) {
      return false;
    } else {
      Entry[] tab = this.table;
      int hash = this.hashCode((E) o);
      int index = (hash & Integer.MAX_VALUE) % tab.length;
      Entry entry = tab[index];

      Entry previous;
      for(previous = null; entry != null; entry = entry.next) {
        Object current = entry.get();
        if (current == null) {
          if (previous != null) {
            previous.next = entry.next;
          } else {
            tab[index] = entry.next;
          }

          --this.size;
        } else {
          if (entry.hash == hash && o.getClass() == current.getClass() && this.equals((E) o, (E) current)) {
            return true;
          }

          previous = entry;
        }
      }

      return false;
    }
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    Iterator it = this.iterator();
    int i = 0;
    buf.append("[");

    while(it.hasNext()) {
      if (i > 0) {
        buf.append(", ");
      }

      buf.append(it.next());
      ++i;
    }

    buf.append("]");
    return buf.toString();
  }

  protected int hashCode(E o) {
    return o.hashCode();
  }

  protected boolean equals(E o1, E o2) {
    return o1.equals(o2);
  }

  private final float loadFactor;
  private Entry[] table;
  private int size;
  private int threshold;

  private static final class Entry<E> extends WeakReference<E> {
    Entry(E ref, int hash, Entry next) {
      super(ref);
      this.hash = hash;
      this.next = next;
    }

    final int hash;
    Entry next;
  }

  private final class EntryIterator implements Iterator {
    private EntryIterator() {
      this.owner = FlyweightSet.this;
      this.table = this.owner.table;
      this.index = this.table.length;
    }

    @Override
    public final boolean hasNext() {
      // skip entries whose referent has been collected
      while(this.entry == null || (this.value = this.entry.get()) == null) {
        if (this.entry != null) {
          this.entry = this.entry.next;
          continue;
        }

        if (this.index <= 0) {
          return false;
        }

        this.entry = this.table[--this.index];
      }

      return true;
    }

    @Override
    public final Object next() {
      if (!this.hasNext()) {
        throw new NoSuchElementException();
      } else {
        this.entry = this.entry.next;
        return this.value;
      }
    }

    @Override
    public final void remove() {
      throw new UnsupportedOperationException();
    }

    private final FlyweightSet.Entry[] table;
    private int index;
    private FlyweightSet.Entry entry;
    private Object value;
    private FlyweightSet owner;
  }
}

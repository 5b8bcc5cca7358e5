/*
 * Index with no keys: getAddress gives -1, contains gives false, getKey gives null and the size is
 * 0. head, tail and keepAddresses all return this same instance.
 */
package com.daltevex.molap.index;

/**
 * An empty index implementation.
 *
 */
public class EmptyUniqueIndex extends AbstractUniqueIndex {

    /**
     * One shared instance is returned by getInstance. It uses the raw type, so it can be used
     * wherever a UniqueIndex of any key type is expected.
     */
    private static EmptyUniqueIndex instance = new EmptyUniqueIndex();

    public static EmptyUniqueIndex getInstance() {
        return instance;
    }

    @Override
    public int getAddress(Object key) {
        return -1;
    }

    @Override
    public UniqueIndex head(int n) {
        return this;
    }

    @Override
    public UniqueIndex tail(int n) {
        return this;
    }

    @Override
    public UniqueIndex keepAddresses(int[] addresses) {
        return this;
    }

    @Override
    public boolean contains(Object key) {
        return false;
    }

    @Override
    public Object getKey(int address) {
        return null;
    }

    @Override
    public int getSize() {
        return 0;
    }
}

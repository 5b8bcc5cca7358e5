/*
 * Creates a persistence Element from a source of type F.
 */
package com.daltevex.molap.persistence;

import com.daltevex.persistence.Element;

public interface DataSourcePersistence<F> {

    public Element create(F file);

}

// Small working replacement for the maker's com.daltevex.application library, which can't be had here.
package com.daltevex.application;

/**
 * The application models of the maker's products.
 */
public final class ApplicationModelFactory {

    public static final ApplicationModel MOLAP_V1 = new ApplicationModel("molap", "1.0", "2026");

    private ApplicationModelFactory() {
    }
}

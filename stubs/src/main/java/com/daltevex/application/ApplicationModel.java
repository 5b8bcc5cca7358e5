// Small working replacement for the maker's com.daltevex.application library, which can't be had here.
package com.daltevex.application;

/**
 * Name, version and copyright of an application.
 */
public class ApplicationModel {

    private final String name;
    private final String version;
    private final String copyright;

    public ApplicationModel(String name, String version, String copyright) {
        this.name = name;
        this.version = version;
        this.copyright = copyright;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getCopyright() {
        return copyright;
    }
}

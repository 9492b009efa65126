package com.zennetra.skydatasdk.dynamicload.model;

/**
 * A downloaded implementation jar.
 */
public class Dexjarlib {
    private final String jarpath;

    public Dexjarlib(String jarpath) {
        this.jarpath = jarpath;
    }

    public String getJarpath() {
        return jarpath;
    }

    @Override
    public String toString() {
        return "Dexjarlib jarpath = " + jarpath;
    }
}

/*
 * Pairs a name with an int array, storing and returning the array itself, so all holders share its
 * contents.
 */
package com.veltalia.client.model;

public final class NameIds {
    private String name;
    private int[] ids;

    public NameIds(String name, int[] ids) {
        this.name = name;
        this.ids = ids;
    }

    public final String getName() {
        return name;
    }
    public final int[] getIds() {
        return ids;
    }

}

// Stand-in for the Baidu location SDK (outside library): the members the app calls, fixes from Android's location service.
package com.baidu.location;

/** A point of interest near a fix (Android's location service names none, so lists stay empty). */
public class Poi {
    private final String id;
    private final String name;
    private final double rank;

    public Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}

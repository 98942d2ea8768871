// Stand-in for the host platform's browse results.
package com.garvozo.ignition.common.browsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Results<T> {
    private final List<T> results;

    public Results(Collection<T> results) {
        this.results = new ArrayList<>(results);
    }

    public List<T> getResults() {
        return results;
    }
}

// Stand-in for the host platform's named query: a stored SELECT or update with named :parameters.
package com.garvozo.ignition.common.db.namedquery;

public class NamedQuery {
    private final String path;
    private final String query;
    private final boolean update;

    public NamedQuery(String path, String query, boolean update) {
        this.path = path;
        this.query = query;
        this.update = update;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public boolean isUpdate() {
        return update;
    }
}

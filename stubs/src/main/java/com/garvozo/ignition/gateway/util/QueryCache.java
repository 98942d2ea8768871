// Stand-in for the host platform's query text cache: built queries kept by key.
package com.garvozo.ignition.gateway.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryCache {
    private final String quoteChar;
    private final Map<String, String> queries = new ConcurrentHashMap<>();

    public QueryCache(String quoteChar) {
        this.quoteChar = quoteChar;
    }

    /**
     * The query kept under the key, or the given one, which is then kept. A name written as
     * {@code $name$} comes back quoted with the quote character.
     */
    public String getQuery(String key, String query) {
        return queries.computeIfAbsent(key, k -> query.replaceAll("\\$([^$]+)\\$", java.util.regex.Matcher.quoteReplacement(quoteChar) + "$1" + java.util.regex.Matcher.quoteReplacement(quoteChar)));
    }
}

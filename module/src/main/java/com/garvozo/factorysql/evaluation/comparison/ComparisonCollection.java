/*
 * Holds an ordered list of connectors between pairs of comparison items and runs them one after
 * another. The addConnection overloads choose a one-way or two-way connector, sometimes swapping
 * which item is the primary, and append it to the list. execute then calls executeComparison on
 * each connector in the order they were added. Every access to the list holds the list's own lock,
 * so an addition waits while a pass is running.
 */
package com.garvozo.factorysql.evaluation.comparison;

import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.util.ArrayList;
import java.util.List;

public class ComparisonCollection {
    private List<ComparisonItemConnector> connections;

    public ComparisonCollection() {
        connections = new ArrayList<ComparisonItemConnector>();
    }

    public ComparisonItemConnector addConnection(ComparisonItem primary, ComparisonItem secondary,
                                ItemComparisonMode mode, DataType type, Double deadband) {
        // Any mode whose ordinal is at or after BIDIR_PRIMARY in the enum's declaration order
        // gives a two-way connector, so this depends on that order.
        boolean biDir = mode.ordinal() >= ItemComparisonMode.BIDIR_PRIMARY.ordinal();

        switch (mode) {
            case INHERITED:
            case ONEWAY_PRIMARY:
            case BIDIR_PRIMARY:
                return addConnection(primary, secondary, biDir, type, deadband);
            // Secondary modes swap the arguments, so the secondary item becomes the connector's
            // source of truth.
            case ONEWAY_SECONDARY:
            case BIDIR_SECONDARY:
                return addConnection(secondary, primary, biDir, type, deadband);
        }

        // Reached for a mode not listed above; the caller gets null and nothing is added.
        return null;
    }

    public ComparisonItemConnector addConnection(ComparisonItem primary, ComparisonItem secondary, boolean biDir) {
        return addConnection(primary, secondary, biDir, DataType.String, 0.0);
    }

    public ComparisonItemConnector addConnection(ComparisonItem primary, ComparisonItem secondary,
                                boolean biDir, DataType type, Double deadband) {

        ComparisonItemConnector connector;

        synchronized (connections) {
            connector = ((biDir) ?
                    new TwoWayComparisonItemConnector(primary, secondary, type, deadband) :
                    new OneWayComparisonItemConnector(primary, secondary, type, deadband));

            connections.add(connector);
        }

        return connector;
    }

    public void addConnection(ComparisonItemConnector connector) {
        synchronized (connections) {
            connections.add(connector);
        }
    }

    public void execute() throws Exception {
        synchronized (connections) {
            // An exception from any connector ends the pass, and the connectors after it are not
            // run on that call.
            for (int i = 0; i < connections.size(); i++) {
                connections.get(i).executeComparison();
            }
        }
    }
}

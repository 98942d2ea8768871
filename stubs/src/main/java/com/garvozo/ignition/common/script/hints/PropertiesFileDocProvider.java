// Stand-in for the host platform's provider of script function docs read from bundles.
package com.garvozo.ignition.common.script.hints;

public class PropertiesFileDocProvider {
}

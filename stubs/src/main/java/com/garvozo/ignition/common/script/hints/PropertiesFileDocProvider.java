package com.garvozo.ignition.common.script.hints;

/** Stand-in for the host platform's provider of script function docs read from bundles. */
public class PropertiesFileDocProvider {
}

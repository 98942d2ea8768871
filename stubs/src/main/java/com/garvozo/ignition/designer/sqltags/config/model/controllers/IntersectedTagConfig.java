// Stand-in for the host platform's intersected tag config.
package com.garvozo.ignition.designer.sqltags.config.model.controllers;

public class IntersectedTagConfig  {
}

// Stand-in for the host platform's XML deserialization context.
package com.garvozo.ignition.common.xmlserialization.deserialization;

public class DeserializationContext {
}

// Stand-in for the host platform's gateway connection manager.
package com.garvozo.ignition.client.gateway_interface;

public class GatewayConnectionManager  {
}

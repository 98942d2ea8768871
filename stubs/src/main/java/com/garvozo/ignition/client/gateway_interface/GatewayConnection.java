// Stand-in for the host platform's gateway connection.
package com.garvozo.ignition.client.gateway_interface;

public class GatewayConnection  {
}

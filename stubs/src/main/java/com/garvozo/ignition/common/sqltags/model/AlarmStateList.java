// Stand-in for the host platform's list of legacy alarm states.
package com.garvozo.ignition.common.sqltags.model;

import java.util.ArrayList;

public class AlarmStateList extends ArrayList<AlarmState> {
}

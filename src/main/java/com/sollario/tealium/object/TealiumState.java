/*
 * The two variable maps of one Tealium event or state.
 */
package com.sollario.tealium.object;

import java.util.HashMap;

public class TealiumState {

	public HashMap<String, Object> mVariables;
	public HashMap<String, Object> mExtraVariables;
}

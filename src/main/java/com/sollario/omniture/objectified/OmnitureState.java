/*
 * Variable and extra-variable maps for one tracked state.
 */
package com.sollario.omniture.objectified;

import java.util.HashMap;

public class OmnitureState {

	public HashMap<String, Object> mVariables;
	public HashMap<String, Object> mExtraVariables;
}

/*
 * One named tracking event with its variable and extra-variable maps.
 */
package com.sollario.omniture.objectified;

import java.util.HashMap;

public class OmnitureEvent {

	public String mName;
	public HashMap<String, Object> mVariables;
	public HashMap<String, Object> mExtraVariables;
}

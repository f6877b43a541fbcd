/*
 * Parsed analytics config: events and states, each keyed by its JSON key.
 */
package com.sollario.omniture.objectified;

import java.util.HashMap;

public class OmnitureProConfig {

	public HashMap<String, OmnitureEvent> mEvents = new HashMap<String, OmnitureEvent>();
	public HashMap<String, OmnitureState> mStates = new HashMap<String, OmnitureState>();
}

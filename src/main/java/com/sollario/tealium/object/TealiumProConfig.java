/*
 * The parsed Tealium feed: event and state entries keyed by their feed names, both starting empty.
 */
package com.sollario.tealium.object;

import java.util.HashMap;

public class TealiumProConfig {

	public HashMap<String, TealiumState> mEvents = new HashMap<String, TealiumState>();
	public HashMap<String, TealiumState> mStates = new HashMap<String, TealiumState>();
}

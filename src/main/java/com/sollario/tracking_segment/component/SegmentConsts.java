/*
 * Names of the JSON keys that Parser_Segment reads for event properties and per-platform write
 * keys.
 */
package com.sollario.tracking_segment.component;

public class SegmentConsts {
	public class Labels {
		
	}

	/* Config Keys Values */
	public class ConfigKeys {
	}
	
	public class Parser {
		public static final String PROPERTIES = "properties";
		
		/* Setup Values */
		public static final String ANDROIDWRITEKEY = "androidWriteKey";
		public static final String IOSWRITEKEY = "iOSWriteKey";
	}
}

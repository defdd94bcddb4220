/*
 * Only GATA_CHINA is defined in this stub.
 */
package com.gata.android.gatasdkbase;

/**
 * Stand-in for the analytics SDK's constants: the country the data goes to.
 */
public class GATAConstant {
	public enum GATACountry {
		GATA_CHINA
	}
}

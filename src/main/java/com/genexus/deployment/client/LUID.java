/*
 * Plain holder of two int fields, with no behavior.
 */
package com.genexus.deployment.client;

class LUID {
	int UsedPart;
	int IgnoredForNowHigh32BitPart;
}

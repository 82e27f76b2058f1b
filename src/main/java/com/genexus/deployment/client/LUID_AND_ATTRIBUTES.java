/*
 * Plain holder pairing a LUID with an int of attributes.
 */
package com.genexus.deployment.client;

class LUID_AND_ATTRIBUTES {
	LUID TheLuid;
	int Attributes;
}

/*
 * Holds a privilege count, a LUID and an attributes value as plain fields, without behavior.
 */
package com.genexus.deployment.client;

class TOKEN_PRIVILEGES
{
	int PrivilegeCount;
	LUID TheLuid;
	long Attributes;
}

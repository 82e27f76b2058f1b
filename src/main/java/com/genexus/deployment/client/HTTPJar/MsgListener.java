/*
 * Receives status text through msgWrite and position updates through floatWrite.
 */
package com.genexus.deployment.client.HTTPJar;

public interface MsgListener
{
	public void msgWrite(String text);
	public void floatWrite(int pos, float relPos);
}

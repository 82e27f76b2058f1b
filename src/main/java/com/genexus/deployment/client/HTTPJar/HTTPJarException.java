package com.genexus.deployment.client.HTTPJar;

import java.io.IOException;

/**
 * The name is kept only in its own field; the inherited message stays null, so read it with
 * getName().
 */
public class HTTPJarException extends IOException {

  private String name;

  /**
   * Creates the exception.
   *
   * @param s the name saved for later retrieval by the getName() method.
   */
  public HTTPJarException(String s) {
    name = s;
  }

  /**
   * Returns the name associated with the Exception.
   *
   * @return The name associated with the Exception
   */
  public String getName() {
    return name;
  }



}

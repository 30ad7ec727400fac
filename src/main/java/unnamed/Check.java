/*
 * Declares two static logging methods with empty bodies, plus a shared StringBuffer and a message
 * Vector.
 */
package unnamed;

import java.util.Vector;

public final class Check {

  public static final void logMessage(boolean _p, String a) {
  }

  public static final void logException(Exception _p, String a) {
  }

  public static StringBuffer logBuffer = new StringBuffer(5);
  public static Vector messages = new Vector<>();
}

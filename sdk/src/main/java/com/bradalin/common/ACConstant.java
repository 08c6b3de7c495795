/*
 * Holds a process-wide list of ACDeviceFind results and a set of integer result codes, 0 to 10,
 * for link, find and AP-link outcomes.
 */
package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.ArrayList;
import java.util.List;

public class ACConstant {
  /**
   * This list is static and unsynchronized, so every caller in the process shares the same one.
   */
  public static List<ACDeviceFind> deviceFinds = new ArrayList<>();

  public static final int LINK_ERROR = 0;
  public static final int LINK_SUC = 1;
  public static final int LINK_FINISH = 2;
  public static final int FIND_ERROR = 3;
  public static final int FIND_DEVICE = 4;
  public static final int FIND_DEVICES = 5;
  public static final int FIND_STATUS_ERROR = 6;
  public static final int FIND_STATUS_SUC = 7;
  public static final int AP_LINK_ERROR = 8;
  public static final int AP_LINK_SUC = 9;
  public static final int AP_LINK_TIMER = 10;
}

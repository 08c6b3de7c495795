/*
 * Mutable holder for an air quality index reading with its minimum, its maximum and a timestamp
 * string. The fields are public and are also reachable through getters and setters.
 */
package com.bradalin.service;

public class ACAQI {

  public int AQI;
  public int minAQI;
  public int maxAQI;
  public String timestamp;

  /**
   * Values are stored as given, with no check that minAQI ≤ AQI ≤ maxAQI.
   */
  public ACAQI(int AQI, int minAQI, int maxAQI, String timestamp) {
    this.AQI = AQI;
    this.minAQI = minAQI;
    this.maxAQI = maxAQI;
    this.timestamp = timestamp;
  }

  public int getAQI() {
    return AQI;
  }

  public void setAQI(int AQI) {
    this.AQI = AQI;
  }

  public int getMinAQI() {
    return minAQI;
  }

  public void setMinAQI(int minAQI) {
    this.minAQI = minAQI;
  }

  public int getMaxAQI() {
    return maxAQI;
  }

  public void setMaxAQI(int maxAQI) {
    this.maxAQI = maxAQI;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  @Override public String toString() {
    return "ACAQI{" +
        "AQI=" + AQI +
        ", minAQI=" + minAQI +
        ", maxAQI=" + maxAQI +
        ", timestamp='" + timestamp + '\'' +
        '}';
  }
}

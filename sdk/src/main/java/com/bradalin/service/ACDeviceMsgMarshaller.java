/*
 * Converts an ACDeviceMsg to bytes and back; unmarshal receives the opcode separately from the
 * payload.
 */
package com.bradalin.service;

public interface ACDeviceMsgMarshaller {

    byte[] marshal(ACDeviceMsg deviceMsg) throws Exception;

    ACDeviceMsg unmarshal(int opCode, byte[] data) throws Exception;
}

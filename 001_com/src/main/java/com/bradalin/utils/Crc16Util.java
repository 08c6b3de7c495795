package com.bradalin.utils;

public class Crc16Util {

    public static short GetCrc16(byte[] data, int length) {
        if (data == null) {
            return 0;
        }

        int CRC_CCITT = 0x1021;
        int crc = 0;
        int j = 0;

        while ((length--) != 0) {
            // Process the bits of each byte from the most significant down
            for (int i = 0x80; i != 0; i /= 2) {
                crc = crc * 2;
                crc &= 0xffffffff;

                if ((crc & 0x10000) != 0) {
                    crc ^= 0x11021;
                }

                if ((data[j] & i) != 0) {
                    crc ^= CRC_CCITT;
                }
            }

            j++;
        }

        return (short) crc;
    }
}

/*
 * Computes a 16-bit CRC with polynomial 0x1021 and start value zero over the first dwLength bytes.
 */
package com.bradalin.utils;

public class Crc16Util {

    public static int GetCrc16(byte[] pchMessage, int dwLength){
        int wCrc = 0x0000;
        int POLY = 0x11021;
        int CRC_CCITT    = 0x1021;

        // A null message returns 0, as a zero length does.
        if(pchMessage == null){
            return 0;
        }

        int i = 0;

        while( dwLength-- != 0 )
        {
            for(int j = 0x80; j != 0; j /= 2 )
            {
                wCrc *= 2;/* Multiply by 2 */
                wCrc &= ~0;

                // XORing POLY clears the carried bit 16 and applies 0x1021, so wCrc stays within
                // 16 bits.
                if( (wCrc & 0x10000) != 0 )/* Check if overflow */
                {
                    wCrc ^= POLY;/* wCrc's MSB was 1 */
                }
                if( (pchMessage[i] & j) != 0 )
                {
                    wCrc ^= CRC_CCITT;
                }
            }
            i++;
        }

        return wCrc;
    }

}

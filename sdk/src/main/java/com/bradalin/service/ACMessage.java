/*
 * Models one frame of the device communication protocol and converts it to and from bytes. A frame
 * holds an optional security head, an eight-byte message head, an optional option list and a
 * payload. UDP frames carry only the message head and payload, unencrypted. TCP frames place a
 * security head before a body of message head, options and payload, and that body is AES-encrypted
 * whenever setAesKey has been given a key. When getTCPZMessage decodes a reply, it uses the same
 * instance's key and option list.
 */
package com.bradalin.service;

import com.bradalin.utils.AesUtil;

import java.util.List;

/**
 * ZCE通讯消息实体类
 */
public class ACMessage {
    /**
     * 安全头 Safety head
     */
    ACSecHead zSecHead;
    /**
     * 消息头 Message header
     */
    ACMessageHead zMessageHead;
    /**
     * 选项 Options
     */
    List<ACMessageOption> zMessageOptionList;
    /**
     * 消息体 Body
     */
    byte[] msgPayload;
    /**
     * 加解密的AesKey Encrypted decrypted AesKey
     */
    byte[] aesKey;

    public ACMessage(ACSecHead zSecHead, ACMessageHead zMessageHead,
                       List<ACMessageOption> zMessageOptionList, byte[] msgPayload) {
        this.zSecHead = zSecHead;
        this.zMessageHead = zMessageHead;
        this.msgPayload = msgPayload;
        this.zMessageOptionList = zMessageOptionList;
    }

    public ACMessage(ACMessageHead zMessageHead, byte[] msg) {
        this.zMessageHead = zMessageHead;
        this.msgPayload = msg;
    }

    /**
     * getTCPBytes and getTCPZMessage encrypt and decrypt with this key; with none set, the frame
     * is not encrypted.
     */
    public void setAesKey(byte[] aesKey) {
        this.aesKey = aesKey;
    }

    /**
     * 得到发送到网络的UDP字节数据，只合并ZMessageHead和Message
     */
    public byte[] getUDPBytes() {
        // No security head, options or encryption; msgPayload is appended as it is.
        return byteMerger(
                ACMessageHead.getZMessageHeadBytes(zMessageHead), msgPayload);
    }

    /**
     * 得到发送到网络的TCP字节数据，需要加密
     */
    public byte[] getTCPBytes() {
        // The four branches differ only in which parts exist: options and payload are each
        // appended only when non-null, and always after the message head.
        byte[] totalBytes = null;
        try {
            if (zMessageOptionList != null) {
                if (msgPayload != null) {
                    totalBytes = encrypt(byte3Merger(
                            ACMessageHead.getZMessageHeadBytes(zMessageHead),
                            ACMessageOption.getZMessageOptionBytes(zMessageOptionList),
                            msgPayload), aesKey);
                } else {
                    totalBytes = encrypt(byteMerger(
                            ACMessageHead.getZMessageHeadBytes(zMessageHead),
                            ACMessageOption.getZMessageOptionBytes(zMessageOptionList)), aesKey);
                }
            } else {
                if (msgPayload != null) {
                    totalBytes = encrypt(byteMerger(
                            ACMessageHead.getZMessageHeadBytes(zMessageHead),
                            msgPayload), aesKey);
                } else {
                    totalBytes = encrypt(ACMessageHead.getZMessageHeadBytes(zMessageHead), aesKey);
                }
            }
            // The security head's length field must hold the size after encryption, so it is set
            // here, before the head is serialised below; the value is stored as a short.
            zSecHead.setTotalMsg((short) totalBytes.length);
        } catch (Exception e) {
            // Any failure, such as an encryption error or a missing security head, is rethrown
            // unchecked as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return byteMerger(ACSecHead.getZSecHeadBytes(zSecHead),
                totalBytes);
    }

    /**
     * 把接收到UDP的byte[]转化ZCE消息，此消息分解ZMessageHead和Message
     */
    public static ACMessage getUDPZMessage(byte[] bMsg) {
        // The input must hold at least the eight head bytes; a frame of exactly eight bytes yields
        // a null payload.
        byte[] bMessageHead = new byte[8];// 消息头
        System.arraycopy(bMsg, 0, bMessageHead, 0, 8);
        byte[] bMsgPayload = null;
        if (bMsg.length > 8) {
            bMsgPayload = new byte[bMsg.length - 8];
            System.arraycopy(bMsg, 8, bMsgPayload, 0, bMsg.length - 8);
        }
        return new ACMessage(ACMessageHead.getZMessageHead(bMessageHead),
                bMsgPayload);
    }

    /**
     * 把接收到TCP的byte[]转化ZCE消息，此消息分解ZMessageHead和Message
     */
    public ACMessage getTCPZMessage(byte[] bMsg) throws Exception {
        // The security head occupies the first four bytes, and its total-length field gives the
        // size of the body that follows. A length that is negative or longer than the bytes
        // received makes the method return null.
        ACSecHead secHead = ACSecHead.getZSecHead(bMsg);// 安全头
        int length = secHead.getTotalMsg();
        if (length < 0 || length > bMsg.length - 4) {
            return null;
        }
        byte[] bSecMessage = new byte[length];
        for (int i = 0; i < length; i++) {
            bSecMessage[i] = bMsg[4 + i];
        }
        // 解密之后的bMessageHead,不包括安全头
        byte[] bMessage = aesKey == null ? bSecMessage : AesUtil.decrypt(bSecMessage, aesKey);
        // A body shorter than the eight-byte message head also returns null.
        if (bMessage.length < 8) {
            return null;
        }
        ACMessageHead messageHead = ACMessageHead.getZMessageHead(bMessage);
        // 应该根据Message的品格位来判断是否有OptionList
        byte[] bMsgPayload = null;
        // Every byte after the message head becomes the payload, including any options the sender
        // wrote. The returned message reuses this instance's option list rather than parsing one.
        if (bMessage.length > 8) {
            bMsgPayload = new byte[bMessage.length - 8];
            for (int i = 0; i < bMessage.length - 8; i++) {
                bMsgPayload[i] = bMessage[8 + i];
            }
        }
        return new ACMessage(secHead, messageHead, this.zMessageOptionList,
                bMsgPayload);
    }

    /**
     * With no key the bytes pass through unchanged, so sender and receiver must both set the same
     * key or neither.
     */
    private byte[] encrypt(byte[] bytes, byte[] key) throws Exception {
        return key == null ? bytes : AesUtil.encrypt(bytes, key);
    }

    public ACSecHead getSecHead() {
        return zSecHead;
    }

    public void setSecHead(ACSecHead zSecHead) {
        this.zSecHead = zSecHead;
    }

    public ACMessageHead getMessageHead() {
        return zMessageHead;
    }

    public void setMessageHead(ACMessageHead zMessageHead) {
        this.zMessageHead = zMessageHead;
    }

    public byte[] getMsgPayload() {
        return msgPayload;
    }

    public void setMsgPayload(byte[] msgPayload) {
        this.msgPayload = msgPayload;
    }

    // 自定义byte[]合并
    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // Both arrays must be non-null; the result is byte_1 followed by byte_2.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    // 自定义3Byte合并
    public byte[] byte3Merger(byte[] byte_1, byte[] byte_2, byte[] byte_3) {
        byte[] byte_4 = new byte[byte_1.length + byte_2.length + byte_3.length];
        System.arraycopy(byte_1, 0, byte_4, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_4, byte_1.length, byte_2.length);
        System.arraycopy(byte_3, 0, byte_4, byte_1.length + byte_2.length, byte_3.length);
        return byte_4;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        // Missing or empty options and payload print as the word null; the payload prints as
        // upper-case hex.
        if (zMessageOptionList != null && zMessageOptionList.size() > 0) {
            for (ACMessageOption zMessageOption : zMessageOptionList) {
                sBuffer.append(zMessageOption.toString());
            }
        } else {
            sBuffer.append("null");
        }
        StringBuffer sBuffer2 = new StringBuffer();
        if (msgPayload != null && msgPayload.length > 0) {
            sBuffer2.append(byteToHexString(msgPayload));
        } else {
            sBuffer2.append("null");
        }
        return "ACMessage{" +
                "zSecHead=" + zSecHead +
                ", zMessageHead=" + zMessageHead.toString() +
                ", zMessageOptionList=" + sBuffer.toString() +
                ", msgPayload='" + sBuffer2 + '\'' +
                '}';
    }

    /**
     * byte转hexstring
     */
    public static String byteToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF treats the byte as unsigned, and single digits get a leading zero;
            // for example, 0x0A becomes "0A" and -1 becomes "FF".
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

}

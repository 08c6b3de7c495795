/*
 * Holds the key and type that ACKLVMessage.getHead decodes from a two-byte KLV header.
 */
package com.bradalin.service;

public class ACKLVHead {
    public int key;
    public int type;	

    public ACKLVHead(int key,int type){
        this.type = type;
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int getType() {
        return type;
    }
}

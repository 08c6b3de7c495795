/*
 * Holds a home's id, its owner's user id and its name. createHome, joinHomeWithShareCode and
 * listHomes report homes in this form.
 */
package com.bradalin.service;

/**
 * A home and its owner.
 */
public class ACHome {
    public long homeId;
    public long owner;
    public String name;

    public ACHome(long homeId, long owner, String name) {
        this.homeId = homeId;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ACHome{" +
                "homeId=" + homeId +
                ", owner=" + owner +
                ", name=" + name +
                '}';
    }
}

/*
 * Holds a room: the id of its home, its own id, its owner's user id and its name. createRoom and
 * listRooms report rooms in this form.
 */
package com.bradalin.service;

/**
 * A room of a home.
 */
public class ACRoom {
    public long homeId;
    public long roomId;
    public long owner;
    public String name;

    public ACRoom(long homeId, long roomId, long owner, String name) {
        this.homeId = homeId;
        this.roomId = roomId;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ACRoom{" +
                "homeId=" + homeId +
                ", roomId=" + roomId +
                ", owner=" + owner +
                ", name=" + name +
                '}';
    }
}

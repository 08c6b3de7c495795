/*
 * Holds a group's id, name, owning user id and status, all set once by the constructor; the three
 * constants give the status values.
 */
package com.bradalin.service;

public class ACGroup {

    /**
     * 群组删除
     */
    public static final long INVALID = 0;
    /**
     * 群组存在可用
     */
    public static final long ACTIVE = 1;
    /**
     * 群组存在不可用
     */
    public static final long FROZEN = 2;

    private long id;
    private String name;
    private long owner;
    private long status;

    /**
     * status is a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public ACGroup(long id, String name, long owner, Long status) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getOwner() {
        return owner;
    }

    public long getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ACGroup{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", owner=" + owner +
                ", status=" + status +
                '}';
    }
}

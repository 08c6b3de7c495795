/*
 * Describes one watched table row for push updates: a class name and primary key that identify it,
 * plus optional column names and an operation type. Equality and hashing use only the class name
 * and primary key. Two tables that differ only in columns or opType therefore count as the same
 * watch.
 */
package com.bradalin.service;

import java.util.Arrays;

/**
 * 定义要监听设备上报数据的数据结构
 *
 */
public class ACPushTable {

    public static final int OPTYPE_CREATE = 1; //创建记录
    public static final int OPTYPE_REPLACE = 2; //替换记录
    public static final int OPTYPE_UPDATE = 3; //更新记录
    public static final int OPTYPE_DELETE = 4; //删除记录

    private String className;
    private String[] columes;
    private ACObject primaryKey;
    /**
     * Holds one of the OPTYPE values 1 to 4. It stays 0 when built by the no-argument or
     * two-argument constructor and setOpType is never called.
     */
    private int opType;

    public ACPushTable() {}

    public ACPushTable(String className, ACObject primaryKey) {
        this.className = className;
        this.primaryKey = primaryKey;
    }

    public ACPushTable(String className, String[] columes, ACObject primaryKey, int opType) {
        this.className = className;
        // The array is kept by reference, so later changes to the caller's array show up here.
        this.columes = columes;
        this.primaryKey = primaryKey;
        this.opType = opType;
    }

    /**
     * 获取类名
     *
     * @return
     */
    public String getClassName() {
        return className;
    }

    /**
     * 设置类名
     *
     * @param className
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 获取列
     *
     * @return
     */
    public String[] getColumes() {
        return columes;
    }

    /**
     * 设置列
     *
     * @param columes
     */
    public void setColumes(String[] columes) {
        this.columes = columes;
    }

    /**
     * 获取主键
     *
     * @return
     */
    public ACObject getPrimaryKey() {
        return primaryKey;
    }

    /**
     * 设置主键
     *
     * @param primaryKey
     */
    public void setPrimaryKey(ACObject primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * 设置对表的操作类型（更新，创建等）
     *
     * @param opType
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getOpType() {
        return opType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ACPushTable pushTable = (ACPushTable) o;

        // className and primaryKey must be non-null on both objects, here and in hashCode, or a
        // NullPointerException is thrown.
        if (!pushTable.className.equals(this.className)) {
            return false;
        }

        if (!pushTable.primaryKey.equals(this.primaryKey)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares. For example, a class-name hash of 97
        // and a key hash of 5 give 31 * 97 + 5 = 3012.
        return 31 * className.hashCode() + primaryKey.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ACPushTable{");
        sb.append("className='").append(className).append('\'');
        sb.append(", columes=").append(Arrays.toString(columes));
        sb.append(", primaryKey=").append(primaryKey);
        sb.append('}');
        return sb.toString();
    }
}

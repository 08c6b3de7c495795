/*
 * Bundles the inputs of a time-range query. The constructor fixes every field, but getCriteria and
 * getProjection return the objects themselves, so changes made through them show in this option.
 */
package com.bradalin.service;

/**
 * Which records of a period to fetch: conditions, columns, start and end time and how many.
 */
public class QueryOption {
    private Criteria criteria;
    private String[] projection;
    private long startTime;
    private long endTime;
    private int limit;

    public QueryOption(Criteria criteria, String[] projection, long startTime, long endTime, int limit) {
        this.criteria = criteria;
        this.projection = projection;
        this.startTime = startTime;
        this.endTime = endTime;
        this.limit = limit;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public String[] getProjection() {
        return projection;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLimit() {
        return limit;
    }
}

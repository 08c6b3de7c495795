package com.bradalin.service;

/**
 * key operator value, one condition of a query.
 */
public class Comparison implements Expression {
    public String key;
    public String operator;
    public Object value;

    public Comparison(String key, String operator, Object value) {
        this.key = key;
        this.operator = operator;
        this.value = value;
    }
}

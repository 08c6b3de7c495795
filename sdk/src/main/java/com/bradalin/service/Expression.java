/*
 * Marks a query condition; Comparison implements it, and Criteria holds a list of them.
 */
package com.bradalin.service;

public interface Expression {
}

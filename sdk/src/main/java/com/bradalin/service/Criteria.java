/*
 * Collects query conditions in order. getExpressions returns the live list, so callers add to it
 * directly.
 */
package com.bradalin.service;

import java.util.ArrayList;
import java.util.List;

public class Criteria {
    private List<Expression> expressions = new ArrayList<>();

    public List<Expression> getExpressions() {
        return expressions;
    }
}

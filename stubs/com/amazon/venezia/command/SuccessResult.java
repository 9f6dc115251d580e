package com.amazon.venezia.command;

/*
 * Stands in for a successful command result of Amazon's app store service (no registry serves
 * it): the data that the store sent back.
 */

import java.util.Map;

public class SuccessResult {
    private final Map data;

    public SuccessResult(Map data) {
        this.data = data;
    }

    public Map getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SuccessResult" + data;
    }
}

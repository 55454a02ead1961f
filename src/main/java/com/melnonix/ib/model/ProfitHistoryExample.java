package com.melnonix.ib.model;

public class ProfitHistoryExample extends Example<Example.Criteria> {

    public ProfitHistoryExample() {
        super(Criteria::new);
    }
}

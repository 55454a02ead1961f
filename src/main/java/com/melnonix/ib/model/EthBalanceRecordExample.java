package com.melnonix.ib.model;

public class EthBalanceRecordExample extends Example<Example.Criteria> {

    public EthBalanceRecordExample() {
        super(Criteria::new);
    }
}

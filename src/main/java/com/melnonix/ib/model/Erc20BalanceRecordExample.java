package com.melnonix.ib.model;

public class Erc20BalanceRecordExample extends Example<Example.Criteria> {

    public Erc20BalanceRecordExample() {
        super(Criteria::new);
    }
}

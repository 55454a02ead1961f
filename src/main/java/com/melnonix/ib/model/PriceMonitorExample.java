package com.melnonix.ib.model;

public class PriceMonitorExample extends Example<Example.Criteria> {

    public PriceMonitorExample() {
        super(Criteria::new);
    }
}

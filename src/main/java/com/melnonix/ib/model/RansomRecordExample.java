package com.melnonix.ib.model;

public class RansomRecordExample extends Example<Example.Criteria> {

    public RansomRecordExample() {
        super(Criteria::new);
    }
}

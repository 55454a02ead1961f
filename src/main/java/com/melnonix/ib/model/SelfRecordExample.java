package com.melnonix.ib.model;

public class SelfRecordExample extends Example<Example.Criteria> {

    public SelfRecordExample() {
        super(Criteria::new);
    }
}

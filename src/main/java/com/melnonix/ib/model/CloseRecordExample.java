package com.melnonix.ib.model;

public class CloseRecordExample extends Example<Example.Criteria> {

    public CloseRecordExample() {
        super(Criteria::new);
    }
}

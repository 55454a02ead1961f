package com.melnonix.ib.model;

public class SystemConfigurationExample extends Example<Example.Criteria> {

    public SystemConfigurationExample() {
        super(Criteria::new);
    }
}

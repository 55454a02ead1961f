package com.melnonix.ib.model;

public class ManualTakeRecordExample extends Example<ManualTakeRecordExample.Criteria> {

    public ManualTakeRecordExample() {
        super(Criteria::new);
    }

    public static class Criteria extends Example.Criteria {

        public Criteria andQuoteTxHashEqualTo(String value) {
            return add("quote_tx_hash =", value);
        }
    }
}

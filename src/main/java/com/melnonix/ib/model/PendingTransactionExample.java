package com.melnonix.ib.model;

public class PendingTransactionExample extends Example<PendingTransactionExample.Criteria> {

    public PendingTransactionExample() {
        super(Criteria::new);
    }

    public static class Criteria extends Example.Criteria {

        public Criteria andMinerEqualTo(String value) {
            return add("miner =", value);
        }

        public Criteria andNonceEqualTo(Long value) {
            return add("nonce =", value);
        }
    }
}

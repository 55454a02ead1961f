package com.melnonix.ib.model;

public class TakenRecordExample extends Example<TakenRecordExample.Criteria> {

    public TakenRecordExample() {
        super(Criteria::new);
    }

    public static class Criteria extends Example.Criteria {

        public Criteria andRemainTakeNumGreaterThanOrEqualTo(Integer value) {
            return add("remain_take_num >=", value);
        }

        public Criteria andVerifyTypeEqualTo(Byte value) {
            return add("verify_type =", value);
        }

        public Criteria andBiteTypeEqualTo(Byte value) {
            return add("bite_type =", value);
        }

        public Criteria andRansomStateEqualTo(Byte value) {
            return add("ransom_state =", value);
        }
    }
}

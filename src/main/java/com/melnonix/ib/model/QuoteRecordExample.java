package com.melnonix.ib.model;

import java.math.BigDecimal;
import java.util.List;

public class QuoteRecordExample extends Example<QuoteRecordExample.Criteria> {

    public QuoteRecordExample() {
        super(Criteria::new);
    }

    public static class Criteria extends Example.Criteria {

        public Criteria andIdIn(List<Long> values) {
            return add("id in", values);
        }

        public Criteria andIndexEqualTo(Integer value) {
            return add("`index` =", value);
        }

        public Criteria andAddressEqualTo(String value) {
            return add("address =", value);
        }

        public Criteria andHeightEqualTo(Long value) {
            return add("height =", value);
        }

        public Criteria andHeightLessThan(Long value) {
            return add("height <", value);
        }

        public Criteria andLevelEqualTo(Integer value) {
            return add("level =", value);
        }

        public Criteria andMinerEqualTo(String value) {
            return add("miner =", value);
        }

        public Criteria andRewardsPerBlockGreaterThan(BigDecimal value) {
            return add("rewards_per_block >", value);
        }
    }
}

package com.melnonix.ib.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * What every XxxExample shares: criteria joined by OR, the order-by clause and the limit, read by
 * the mapper XML's common Example_Clause. Each XxxExample adds only its own criteria.
 */
public class Example<C extends Example.Criteria> {

    private final Supplier<C> newCriteria;

    @Getter
    private final List<C> oredCriteria = new ArrayList<>();

    @Getter
    @Setter
    private String orderByClause;

    @Getter
    @Setter
    private Integer limit;

    protected Example(Supplier<C> newCriteria) {
        this.newCriteria = newCriteria;
    }

    public C or() {
        C criteria = newCriteria.get();
        oredCriteria.add(criteria);
        return criteria;
    }

    @Getter
    public static class Criteria {
        private final List<Criterion> criteria = new ArrayList<>();

        public boolean isValid() {
            return !criteria.isEmpty();
        }

        @SuppressWarnings("unchecked")
        protected <T extends Criteria> T add(String condition, Object value) {
            criteria.add(new Criterion(condition, value));
            return (T) this;
        }
    }

    @Getter
    @AllArgsConstructor
    public static class Criterion {
        private final String condition;
        private final Object value;

        public boolean isListValue() {
            return value instanceof Collection;
        }
    }
}

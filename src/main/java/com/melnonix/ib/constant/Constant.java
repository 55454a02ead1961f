package com.melnonix.ib.constant;

import java.math.BigDecimal;

public class Constant {

    public static final BigDecimal UNIT_DEC18 = BigDecimal.TEN.pow(18);

    public static final BigDecimal BIG_DECIMAL_10K = new BigDecimal(10000);
}

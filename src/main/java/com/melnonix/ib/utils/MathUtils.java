package com.melnonix.ib.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class MathUtils {

    public static BigDecimal intDivInt(BigInteger dividend, BigInteger divisor, int scale) {
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.DOWN);
    }

    public static BigDecimal toDecimal(BigInteger value) {
        return new BigDecimal(value);
    }
}

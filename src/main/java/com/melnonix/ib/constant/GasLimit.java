package com.melnonix.ib.constant;

import java.math.BigInteger;

public class GasLimit {

    /**
     * 闭盘交易的 gas 上限
     */
    public static final BigInteger CLOSE_GAS_LIMIT = BigInteger.valueOf(200000);
}

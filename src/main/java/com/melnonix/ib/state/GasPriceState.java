package com.melnonix.ib.state;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

/**
 * 各类交易相对节点 gas price 的倍数
 */
@Component
public class GasPriceState {

    public BigDecimal closeSheet = BigDecimal.ONE;
}

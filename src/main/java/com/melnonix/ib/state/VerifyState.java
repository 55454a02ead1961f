package com.melnonix.ib.state;

import lombok.Data;

import java.math.BigInteger;

import org.springframework.stereotype.Component;

/**
 * 验证相关的运行状态
 */
@Data
@Component
public class VerifyState {

    /**
     * 最近一次读到的区块高度
     */
    private BigInteger currentBlockNumber = BigInteger.ZERO;

    /**
     * 查询报价单的最大数量
     */
    private BigInteger maxFindNum = BigInteger.valueOf(50);

    /**
     * 是否吃 nToken 报价单
     */
    private boolean biteNtoken = true;

    /**
     * 是否必须使用 post2 报价
     */
    private boolean mustPost2 = true;
}

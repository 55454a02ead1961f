package com.melnonix.ib.config;

import lombok.Data;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * NEST 挖矿合约相关配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "nest")
public class NestProperties {

    /**
     * 每次报价的挖矿费用(ETH)
     */
    private BigDecimal miningFee;

    /**
     * 挖矿合约地址
     */
    private String currentMiningAddress;

    /**
     * 矿工的出矿分成(万分之)
     */
    private BigInteger minerNestReward;
}

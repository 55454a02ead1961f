package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 每日利润
 */
@Data
public class ProfitHistory implements Serializable {
    private Long id;

    /**
     * 报价币种合约地址
     */
    private String address;

    /**
     * 消耗(ETH)
     */
    private BigDecimal consume;

    /**
     * 产出(nToken)
     */
    private BigDecimal output;

    /**
     * 成本: 每个 nToken 消耗的 ETH
     */
    private BigDecimal cost;

    /**
     * 利润(ETH)
     */
    private BigDecimal profit;

    /**
     * nToken 平均价格(ETH)
     */
    private BigDecimal averagePrice;

    private Date gmtCreate;

    private static final long serialVersionUID = 1L;
}

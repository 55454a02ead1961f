package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 价格监控记录
 */
@Data
public class PriceMonitor implements Serializable {
    private Long id;

    private String coinSymbol;

    private BigDecimal price;

    private Date gmtCreate;

    private static final long serialVersionUID = 1L;
}

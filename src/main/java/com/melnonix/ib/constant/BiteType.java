package com.melnonix.ib.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 吃单类型
 */
@Getter
@AllArgsConstructor
public enum BiteType {
    TAKE_ETH(0),
    TAKE_TOKEN(1);

    private final Integer key;
}

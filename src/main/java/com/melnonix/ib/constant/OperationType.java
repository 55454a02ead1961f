package com.melnonix.ib.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 手动吃单操作类型
 */
@Getter
@AllArgsConstructor
public enum OperationType {
    RANSOM(1);

    private final Integer key;
}

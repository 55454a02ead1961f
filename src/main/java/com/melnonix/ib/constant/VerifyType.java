package com.melnonix.ib.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 验证币种类型
 */
@Getter
@AllArgsConstructor
public enum VerifyType {
    VERIFY_TOKEN(0),
    VERIFY_NTOKEN(1);

    private final Integer key;
}

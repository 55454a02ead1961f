package com.melnonix.ib.constant;

/**
 * ERC20 币种, 以以太坊主网合约地址区分
 */
public enum ERC20Type {
    USDT("0xdAC17F958D2ee523a2206206994597C13D831ec7", "USDT"),
    NEST("0x04abEdA201850aC0124161F037Efd70c74ddC74C", "NEST");

    private final String address;
    private final String desc;

    ERC20Type(String address, String desc) {
        this.address = address;
        this.desc = desc;
    }

    public static ERC20Type getVerifyType(String address) {
        for (ERC20Type type : values()) {
            if (type.address.equalsIgnoreCase(address)) {
                return type;
            }
        }
        return null;
    }

    public String getERC20TypeDesc() {
        return desc;
    }
}

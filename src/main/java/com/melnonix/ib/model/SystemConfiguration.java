package com.melnonix.ib.model;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统配置, 表中只有一行
 */
@Data
public class SystemConfiguration implements Serializable {
    private Long id;

    /**
     * 开启标志, 1 为开启
     */
    private Byte isOpen;

    private Date gmtCreate;

    private Date gmtModified;

    private static final long serialVersionUID = 1L;
}

/*
 * Declares reading the open flag and setting it from an int.
 */
package com.melnonix.ib.service;

public interface SystemConfigurationService {
    boolean isOpen();

    void updateOpenFlag(int open);
}

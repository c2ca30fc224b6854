/*
 * Stand-in for the device-identifier (OAID) SDK: how it hands its identifiers back.
 */
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}

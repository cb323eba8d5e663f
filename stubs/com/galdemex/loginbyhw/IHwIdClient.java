package com.galdemex.loginbyhw;

/**
 * Stand-in for the Huawei Account Kit wrapper's client interface: hears the signed-in union id.
 */
public interface IHwIdClient {
    void onUnionIdGot(String unionId);
}

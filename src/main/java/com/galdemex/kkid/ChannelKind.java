package com.galdemex.kkid;

public enum ChannelKind {
    DEFAULT,
    HUAWEI
}

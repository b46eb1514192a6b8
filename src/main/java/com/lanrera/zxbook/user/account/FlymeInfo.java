package com.lanrera.zxbook.user.account;

public class FlymeInfo {
    String flymeId;
}

// Stand-in for the DangDang SDK's book certificate answer.
package com.lanrera.lib.dangdang.net;

public class DDBookCert {
    public String cert;
}

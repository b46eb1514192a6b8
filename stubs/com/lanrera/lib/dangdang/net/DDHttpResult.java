// Stand-in for the DangDang SDK's server answer: code "0" means done.
package com.lanrera.lib.dangdang.net;

public class DDHttpResult<T> {
    public String code;
    public String msg;
    public T data;
}

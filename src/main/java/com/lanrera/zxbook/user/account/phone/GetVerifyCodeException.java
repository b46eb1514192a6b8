/*
 * Unchecked exception thrown when a verification-code request yields no code.
 */
package com.lanrera.zxbook.user.account.phone;

public class GetVerifyCodeException extends RuntimeException{

}

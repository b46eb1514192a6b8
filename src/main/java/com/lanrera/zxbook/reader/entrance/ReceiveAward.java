/*
 * Result type of ReadAwardApi's task report call; it declares no fields.
 */
package com.lanrera.zxbook.reader.entrance;

public class ReceiveAward {
}

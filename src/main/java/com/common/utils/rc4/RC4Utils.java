/*
 * Offers two separate RC4 paths. The hand-written routines let initKey() build the key schedule
 * from the key string's bytes, then RC4Base() generates the keystream and XORs it with the data;
 * hex helpers convert between bytes and lowercase hex text. encrypt() and decrypt() instead hash
 * the key with MD5 and use the platform Cipher. In both paths encryption and decryption are the
 * same XOR operation. The two paths derive different key bytes from the same string, so output
 * from one cannot be decoded by the other. Every call starts from a fresh key state.
 */
package com.common.utils.rc4;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RC4Utils {
    /**
     * 解密
     *
     * @param data RC4加密值
     * @return 解密后的String
     */
    public static String decry_RC4(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // The decrypted bytes are decoded with the platform default charset, which matches the
        // getBytes() used in encry_RC4_byte.
        return new String(RC4Base(data, key));
    }

    /**
     * @param data RC4加密值 转化为了 hexString
     * @return 解密后的String
     */
    public static String decry_RC4(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // The hex text is turned into bytes first, for example "0aff" becomes 0x0A, 0xFF.
        return new String(RC4Base(HexString2Bytes(data), key));
    }

    /**
     * 加密String，返回byte[]对象
     *
     * @param data 需要被加密的String
     * @param key  加密所需要的key
     * @return 返回byte[]结果
     */
    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return RC4Base(data.getBytes(), key);
    }

    /**
     * @param value String对象
     * @param key     String对象
     * @return RC4加密String, hexString
     */
    public static String encry_RC4_string(String value, String key) {
        if (value == null || key == null) {
            return null;
        }
        // Each encrypted byte is cast to a char, which sign-extends, so byte 0xFF becomes char
        // 0xFFFF; toHexString() masks with 0xFF, restoring "ff".
        return toHexString(asString(encry_RC4_byte(value, key)));
    }

    // 将字节数组转换为String
    private static String asString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length);
        for (int i = 0; i < buf.length; i++) {
            strbuf.append((char) buf[i]);
        }
        return strbuf.toString();
    }

    private static byte[] initKey(String aKey) {
        // Uses the default-charset bytes of the key, unlike encrypt(), which uses UTF-8.
        byte[] bt_key = aKey.getBytes();
        byte[] state = new byte[256];
        int loop;
        int loop2;
        int loop3;
        int tmp;
        // Starts from the identity permutation 0..255.
        for (loop = 0; loop < 256; loop++) {
            state[loop] = (byte) loop;
        }
        loop2 = 0;
        loop3 = 0;
        // An empty key yields null instead of a permutation.
        if (bt_key == null || bt_key.length == 0) {
            return null;
        }
        for (loop = 0; loop < 256; loop++) {
            // Computes j = (j + S[i] + key[i mod len]) mod 256; the masks undo Java's signed
            // bytes, and loop3 cycles through the key, so a 3-byte key is read as 0, 1, 2, 0, ….
            loop2 = ((bt_key[loop3] & 0xff) + (state[loop] & 0xff) + loop2) & 0xff;
            tmp = state[loop];
            state[loop] = state[loop2];
            state[loop2] = (byte) tmp;
            loop3 = (loop3 + 1) % bt_key.length;
        }
        return state;
    }

    /**
     * 转化为十六进制字符串
     */
    private static String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            String s4 = Integer.toHexString(ch & 0xFF);
            // Pads single digits so every byte takes two characters: 0x0A gives "a", which becomes
            // "0a".
            if (s4.length() == 1) {
                s4 = '0' + s4;
            }
            str = str + s4;
        }
        return str;
    }

    /**
     * 将两个ASCII字符合成一个字节；
     * 如："EF"--> 0xEF
     *
     * @param src0 byte
     * @param src1 byte
     * @return byte
     */
    private static byte uniteBytes(byte src0, byte src1) {
        // Each input byte is one hex digit worth 0 to 15. For "E" and "F": 0x0E shifted left by 4
        // is 0xE0, and XOR with 0x0F gives 0xEF; because the low nibble is zero, the XOR acts like
        // an OR.
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }

    private static byte[] HexString2Bytes(String src) {
        int size = src.length();
        // Two characters make one byte, so with an odd length the trailing character is ignored.
        byte[] ret = new byte[size / 2];
        byte[] tmp = null;
        try {
            tmp = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < size / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    private static byte[] RC4Base(byte[] input, String mKkey) {
        int x = 0;
        int y = 0;
        // A fresh permutation is built on every call, so every message is processed from the start
        // of the keystream.
        byte key[] = initKey(mKkey);
        int xorIndex;
        byte[] result = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            // Each step increments i, adds S[i] to j, swaps S[i] and S[j], and XORs the input with
            // S[(S[i] + S[j]) mod 256].
            x = (x + 1) & 0xff;
            y = ((key[x] & 0xff) + y) & 0xff;
            byte tmp = key[x];
            key[x] = key[y];
            key[y] = tmp;
            xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
            result[i] = (byte) (input[i] ^ key[xorIndex]);
        }
        return result;
    }

    /**
     * RC4加密
     *
     * @throws Exception
     */
    public static byte[] encrypt(String paramStr, byte[] dataBuf) throws Exception {

        // The key is the 16-byte MD5 digest of the UTF-8 bytes of the key string.
        byte[] keyMD5 = getMD5AsByteArray(paramStr.getBytes("UTF-8"));

        SecretKeySpec key = new SecretKeySpec(keyMD5, ALGORITHM_RC4);
        Cipher cipher = Cipher.getInstance(ALGORITHM_RC4);
        // A new Cipher is created per call, so the keystream starts fresh and encrypt() and
        // decrypt() give identical output for the same key and data.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.update(dataBuf);
    }

    /**
     * RC4解密
     *
     * @throws Exception
     */
    public static byte[] decrypt(String paramStr, byte[] dataBuf) throws Exception {

        byte[] keyMD5 = getMD5AsByteArray(paramStr.getBytes("UTF-8"));

        SecretKeySpec key = new SecretKeySpec(keyMD5, ALGORITHM_RC4);
        Cipher cipher = Cipher.getInstance(ALGORITHM_RC4);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.update(dataBuf);
    }

    private static final String ALGORITHM_MD5 = "MD5";
    private static final String ALGORITHM_RC4 = "RC4";

    /**
     * 对byte[]内容进行MD5摘要
     *
     * @throws Exception
     */
    private static byte[] getMD5AsByteArray(byte[] buf) throws Exception {
        MessageDigest localMessageDigest = MessageDigest.getInstance(ALGORITHM_MD5);
        localMessageDigest.update(buf);
        return localMessageDigest.digest();
    }
}

/*
 * Turns two images stored as base64 text constants into Android Drawables, and can also turn a
 * Bitmap back into base64 text. The two public getters pass their constant through formatter to
 * remove line breaks, then through base64ToDrawable, which uses base64ToBitmap to decode the text
 * into bytes and the bytes into a Bitmap, and wraps that Bitmap in a BitmapDrawable. bitmap2Base64
 * goes the other way: it compresses to PNG and then encodes. The only state is the two immutable
 * constants, so the methods can be called in any order and from any thread.
 */
package com.callenia.base.mobile.factories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every method is static except bitmap2Base64, so only that conversion needs an instance of this
 * class.
 */
public class ResFactory {
    /**
     * Each constant is a Java text block. Indentation shared by all lines is stripped, but the
     * later lines keep four extra leading spaces, and every line ends in a newline that formatter
     * has to remove before decoding.
     */
    private static final String MUTE = """
            iVBORw0KGgoAAAANSUhEUgAAADsAAAA7CAYAAADFJfKzAAAAAXNSR0IArs4c6QAAAARzQklUCAgI
                CHwIZIgAAAfISURBVGiB7ZprjFVXGYafBbSUmXLrLaaAYoRIa1GMSY2XNLUxNtXQjtLSC2IRCNha
                WzBU8Jo2TaxKG22i/vCPUTQIreAltURTNSk1VkujJYDlMi1QLAnlOjDcefyx1u7Z58w+nDln5pxp
                DW9ykr3XWZfv3d/aa737+xacwzmcw1sJYSAGVYcDk9LtDuD1EMLpZo/bUrLq+cBE4Hpgair+J7Ac
                WB9CONVKe5oGdZg6VV2p7rGEw+rP1YsG2sZ+gTpSvVddr56wJw6p7x9oO/sM9Sr1MXVnjtxBdbm6
                Lld2U539fk5drc5olu11Qb1B/Vsil2Gn+oB6jfpUrvzWOvqdr25L7TaqY5vJo5YxbepX1F3q6WTU
                GfVFdZrark5ohKx6n7oj9ae6QR3SbE7VjJmk/iJ5MzPomLpKnZwZ1ghZdU6aGWfqadcUqJ9QX8h5
                MyP6TXVQRd26yKp3qi9bjlvqsa+q+9WhQHuqU2s/bgOmAV8ExqeyY8DLwP0hhCfrMarAjpnA13J9
                7wPmhxCeSHWG9GaPLiSrXgLcRNz8LweG1ujnfGAcMDrd7wV+BzwSQthYy4hqUIcBHcAS4J2peDeR
                +G9SnQuBKcDaRgYYqX7bxnBM3aQuUNtrjJOfxofVjor/h6ufVzfn+t9m3HLacnXmq0+rb6vFrciz
                k4CP5u73A8drPyZOAf8CfgY8GUI42os2AF3A74GXsoI0dW8henRiKt4KPAqsDiF0qyOAGcA3gAuA
                uer3QwhHqg1URHYEcGnu/nHgxV4YfZKoczeEEE70oj7AYeJ0XEoia1ytpwFfBSakepuBHwArQghd
                qewC4DriawbwWeA54E+9HBvU69UtualTl7KpY5wJ6iz1SnVwrny+2pkbf4s6Wx1V0MfV6iupXrf6
                0+TxXhvRKrJj0y9P9G51e8U7+gV1ZJU+gvpQrv469ep6jGgV2aHmlI86T301N+725OUeHq3oZ6L6
                39RmtzqvHiNaQrZizAVGCZhhrzrDtOrWaDtMXZHanVKXWUUrDyoqbCXU+4AvA2NSUTewEHgihNCd
                6kxTP62eV9DFSeDpdD2YuB+P7+3gLfOsxVr3dkv6+Tz1RuPe/bg6qUo/V+VegU71jqJ6A+JZdYg6
                H/gWMJYoR7uBjhDC8pz0+zDwGHHvvwaYYm5By6EL2JSuxwDj1R4St+VkjYJhOrAYeHsq3gfcFUL4
                bUX1PcCGdH0Z8CmgSCkdBtan6/OJ0/iyykotJWvUup8hejSvdRcBKwuavAY8D5xJ9+OIHyeVOAps
                yd1fTEmnv4GWkU1EbwMeBN6dijuJHl4RQjhW2SaEsJ/osYOp6FJgWEH3p4BDufvRRCVYhpaQTVO3
                gygB81p3KSWtO7xK8wPE6QxwCVEmVuI05WRHMRBk03YxE3iIEtHNwMPA8hBClzqakg6uxBFKRIYD
                RdvPGeL3c4Y2CmZAKzw7m/j9+a50v5Uo6leFEA4monMoXnggGn1huj5O9GIlAuUP4QRx/y1DU8mq
                c4hEs8Wok/iZ9qsQwoEkBecCd1EiVImLKD2Ig0QilRhc0b6LuEKXoWlRuaSMFhH3UYir7oPEdzSb
                unOBe4h7Y48Hn+TieErv3zbK380MlWQPEad/GZpCVl1AuQTcR/TwGxKQuIh8JNUpEgoQH9SHKD2I
                jcRgQiUGU74ltcaz6asjI5opo4XAyortZTAxtlVI1PhZ1wF8MhV1Af+mtA3l0Q68N3e/l7iKl6Ff
                yap3Ez04Jld8R4Ey6g0mALMorarPAs+HEHosPMBI4gyA6PmNIYQ9lZX6ZYHKad3FlH+9NEQ0LVwL
                gStS0T7gD8B/CuoOIm5p70lFWyhJzDL0mezZtC4xftUI2oGPpevjxIDcU0Uqizg7swChwCvEVb8H
                +kQ2qZ4ZxFU22152APcSJWCjyeWjwDPALmA1sDSEsLVK3fHAjem6ixjh3FlUseF3Nmndm4nhzkz9
                dALfI24vvQm/VsMRYBnwZ+CZEMKmokrJhoXEKSywHXiu2pGFhsieRes+SvRod7W2vUF6UL1JmVxL
                fIUgPqBngXXVKjfq2ZlEj2YScDPwXeDXIYSiraHfoU4GHiAqrDPEhemXZxu/Ftm1xHcwP8idlEvA
                Mq3bkOV1Qr2cmAnIwqZdwB+BF+rtaIq6Rv2r+vH0XmT/zbE8bZjFdUen/0cZ87NFn2GV4zSajB6m
                fl3tykUU11SLT9XqrE39gPq+fDTPmPHOn4t4zZhkGp7+H63er/5FXaKOK4oD9QPZW43JrixIt129
                9mxj1epwkLnksTFYnU/t7zVm2LJs2gh1UfL0SfV1Y6a9amSyD2SXGbOFGWYbz1f1HeqX7BnuvNny
                aH4wZsbzOZqT6hH1O+o7+pHskvSwVRfbX+cpjLmXfEpCz5LaNyap1iSiGU6p/1CnV9RtlOyY9GCv
                6yu/fKdT1ZdyxhxRb+9l23uMJ2XypA+oj6hXGLV0Q2SbAuO7sDORfFW9rZ4pYzwZs9yYbMpwPHl5
                lnERfNOQnaI+rP5EnW5UTY30M894jO9Qjthu9cfq33NlHbV7e5PDuLJ/UP2h5VvXaUtHiLr8fzi7
                mMF42GOeUazstxyr1IubbUOrzxu3AZOBG4jfq+3E788fAWurRCH6DQN1knwUcCUxur8L6Gw20XM4
                h3N46+F/y8frgfUO85QAAAAASUVORK5CYII=""";

    /**
     * Laid out the same way as MUTE, so it goes through the same formatter and decode path.
     */
    private static final String NOISE = """
            iVBORw0KGgoAAAANSUhEUgAAADsAAAA7CAYAAADFJfKzAAAAAXNSR0IArs4c6QAAAARzQklUCAgI
                CHwIZIgAAAc9SURBVGiB7Zp9rJZlHcc/PwUC5SV2EBUwwzTTYass1GUx7Z2pyy1XGbNFbbpa/9RW
                iqvWVm3Nlm01sjKYZG1aGk0nrRqGLmWRZIQlEmIoIHAwOLyc4/HApz9+98Nzc5/nvHDen43vdnae
                +75/131d3/u6rt/rBSdxEk2PGOkO1UnAHKAFeA34L7A3IhzpsQwb1FBnqp9WV6t71BfUb6tvVEf8
                ww8L1FPUuerX1S0ej1b1s+rE0R7noFEQfbu6VN1dEGwr/mpYqk4b7bEOGuqH1DXqoYLYTvUO9Sfq
                vuLeavWM0R7roKDeoG5QjxakXlSXqLPULxTEVdepZ/bznVepP1C/rM4Zbg79GdCEgsym0lLdpX5e
                bSlkBkp2ifpy8b771HP6O65xAyXUy2DOAr4KfAqYARwFngNuBx6JiI5BdrEFOALMAj6aXbo4Ig4P
                8r0nBvUi9V71QGnpPqHOV0+tyA50Zserd6qdRdtD6m3Dw6jnQVxeKKIjpaX7SE8kBkq21P4XpX62
                qx8fGia9dzpRXaiuL3Xepv7QXmznEJCdo/611Oe/CuV1yuBZde8s1OnqIvWfpU73mM7D5D7aD4ps
                8Y6rCmWl2q7+2l40dEMFVXydM0kfdjowke5+9HhgPvAJ4BzSz30eWAosj4iDJzr4E0VEPKreCtxB
                KsMrgevVn/dLYRXL8gr1+8UXb1W77B2H1cfUG9Wp/RnoUMxsabzLS2NZrb6rkey4SsPTgA8CXyS/
                0oR+9HcAWAP8CHh8qE1AsR1mAYeB3RHRWRHpBO4DrgbeALwVWKhuiYhXyoLHyJqm4W3AN4r/ADvJ
                EKyNtJdVvAo8DawENkZE1+CoHQ/19cDHgOuBF4EfA/8oy0TEUXUd8BvgS2To+BFyAv5cli3P7DTg
                OuCS4vpZcv89BbQDjeLNTmBXROwdDKleMBW4DFhIfvAO9TsRsbsitx94CPgwcDFwEXCpurbsxJTJ
                TiEVzqnAbuBeYEVE7B8mIv3B/4CNJJlpwCeBreryiGirCUVEl7oJeJQkOxW4FJgJbKvJlW3SZHK9
                A+wA1o8yUYCD5Iw9TK6imaTb+d4G9nQ3sIrcepBbcXZZoNxgHGlmADrIpTuqKFI1LwB3AWuL22cA
                N1BRnhFxBPgP9T19PjDPkmNT/Trl6zGRE4qIo8CTwM9IMpC2/Z0NxHcBzxS/xwNvIZc00J3smEQx
                a6uBDaRVmADc2EBuH/lBaqvyYnKvA01CFiAidgD3A9uLW9dZxMYVtJL7F+BCmm1mS3iMejw7m3SA
                qmgllzPAXFLxAk1GNiJ2Ao+TXhukeamig/S2uqGpyBZoJYMOgAtOpGEzkm0jlzGU9mN/0BvZsZqh
                78skjqdugzsp+fTNOLOTSZcW4OUGz6eTsS2kN3XMOWpGsjPJ2YOMuKqYQSYeIIOZYz50U5FVZwCX
                Uzcnz1SeTyKzJlOKW5tpVrJkuHc+uYw3A3+qPG8B3kSd12bqZqp5yKqzgUVkNiKA3zVIuJ9Lzjxk
                Pmx9RByqPWwKskUW5Vrg3WR0dgD4bUWmhQzyLyA19tNkqHoM1Sinq3R/TJgedRyZZvkcuR+7gLvJ
                DEpNJsgZv7q41Qn8nYq2LpPtIKceUqPNsVKyGGmo48nE3xLqruF6YFlEvFoSnUbWfWpLeCPwRDX5
                VybbThagIJ3s9wNzR5nwbOAzwBXF9U4yrt1aEyhmdR6ZmAM4RMa/m6ovK+eg2kgnewGpuj9Q3PuL
                up+es4vPR8S2Bs+GAlOAs4vfe4BlwMqy0gFOBxaTsaukOVoZEdup4BjZiNiv3k8m3a4pOrmFTHId
                pLGbdhhYo94NbBjqVCqpYB4gE25/A34VEa0VmfeRWVGAvaTiWtfnm80i8nvUu9StfVQBatinPmge
                Jzi9vyz6UxEwz2O0qG8ucsjV51daL261qw+o5/XU53EVgYjoVJ8kE+N/ILON55LRRdVMTSZNwTQy
                X3sWsEx9sJqJHyiK/NPe4u84qO8gazy1UsdOsjKwtSpbQ7fCVrEUt6kvAX8kSU2gbopqy3kKmQe6
                iVQk80n1f576vaEi3AjqhcCd1LXvHrL8smpYDo9ZP8S12ONLlq+oP7WPg1z9WcY9tJulrlA7irYd
                6rcciaNF6jh1gbq2RLizuF7QS7uBkl2kvmT9GMMKtT8FuMG7ixHRFRFrgJvJAlcHGYJdBjykdkt5
                DhJHyS0VZOL8lgaVveGHOlv9rll9r335dvVrZh01SrIDndlL1G+qt6knlIMacpinWW5W/239MMnh
                YrnNU19XyA1JMXpMQL2mINFeUiS/V69Vp44G2SE/9FVDRDys7gBuJaORFtLfnkXWfctnFXuq/zYX
                zCM8X1GfLWnrHeaZxv3F9T3q9L7f1gRQT1NvUp+yMW73BFzNMQ91UrFff6luKxFdZYPjfsOBEc1G
                mMH42WT8eS4ZNa0DnhuGiKkbRiX1UsziBKArIl7rS/4kTqJ3/B+0SR/K12R33QAAAABJRU5ErkJg
                gg==""";

    /**
     * Decodes the constant again on every call and returns a new Drawable each time. It returns
     * null if the decoded bytes are not an image BitmapFactory can read.
     */
    public static Drawable getMuteDrawable(Context context) {
        return base64ToDrawable(context, formatter(MUTE));
    }

    /**
     * Works the same way as getMuteDrawable, using the NOISE constant.
     */
    public static Drawable getNoiseDrawable(Context context) {
        return base64ToDrawable(context, formatter(NOISE));
    }

    /**
     * Trims whitespace from both ends, then deletes every carriage return and line feed, so the
     * base64 lines join into one run. The spaces inside the text, at the start of each joined
     * line, are left in place.
     */
    private static String formatter(String val) {
        // Text blocks always use line feeds as line breaks, so the carriage return in this class
        // only matters for strings passed in from elsewhere.
        Pattern p = Pattern.compile("[\r\n]");
        // Trimming comes first, which removes the final newline and any leading indentation before
        // the regex runs over what is left.
        Matcher m = p.matcher(val.trim());
        return m.replaceAll("");
    }

    /**
     * The Bitmap is compressed into an in-memory buffer, so no file is written.
     */
    public String bitmap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is only a hint that this format ignores.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // With DEFAULT flags the output is wrapped into lines and ends with a newline. To decode
        // it with a method that has no line-break handling, run it through formatter-style
        // stripping first.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Returns null, instead of a Drawable with no bitmap, when decoding produces no Bitmap, so
     * callers must check the result.
     */
    private static Drawable base64ToDrawable(Context context, String base64) {
        Bitmap bitmap = base64ToBitmap(base64);
        // The application context's Resources give the BitmapDrawable its display density. The
        // caller's Context is used only to reach that application context.
        return bitmap == null ? null : new BitmapDrawable(context.getApplicationContext().getResources(), bitmap);
    }

    /**
     * This is public, so callers can get the raw Bitmap without a Context. A malformed base64
     * string makes Base64.decode throw IllegalArgumentException. Bytes that decode but are not a
     * supported image make the method return null.
     */
    public static Bitmap base64ToBitmap(String base64) {
        // 将Base64字符串解码为字节数组
        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);

        // 从字节数组中创建Bitmap对象
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}

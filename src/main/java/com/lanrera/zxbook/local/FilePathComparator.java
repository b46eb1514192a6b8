/*
 * Orders file path strings for sorting. Null comes first, then paths outside the external storage
 * root come before paths inside it, then paths with fewer segments come before paths with more,
 * and ties are broken by name. Depth and the storage test are cached per path in maps that keep
 * every path ever compared, and the collator and storage root are set up on first use. compare
 * casts both arguments to String.
 */
package com.lanrera.zxbook.local;

import android.os.Environment;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FilePathComparator implements Comparator {

    private boolean isChineseLocale;

    private Collator collator = null;

    /**
     * Per-path caches; entries are never removed, so a long-lived instance grows with each
     * distinct path.
     */
    private Map<String, Integer> depthCache = new HashMap<>();
    private String externalStoragePath;
    private Map<String, Boolean> externalCache = new HashMap<>();

    @Override
    public int compare(Object a, Object b) {
        return compareFiles((String) a, (String) b);
    }

    public int compareFiles(String path1, String path2) {
        // Equal strings, or two nulls, compare as 0 before the null checks run.
        if (TextUtils.equals(path1, path2)) {
            return 0;
        }

        if (path1 == null) {
            return -1;
        } else if (path2 == null) {
            return 1;
        }

        boolean isPath1InExternal = isInExternalStorage(path1);
        boolean isPath2InExternal = isInExternalStorage(path2);
        // Paths under the storage root sort after all others.
        if (isPath1InExternal && !isPath2InExternal) {
            return 1;
        } else if (!isPath1InExternal && isPath2InExternal) {
            return -1;
        }

        int depth1 = pathDepth(path1);
        int depth2 = pathDepth(path2);
        if (depth1 != depth2) {
            // Depth counts are small, so this subtraction cannot overflow.
            return depth1 - depth2;
        }
        return compareNames(path1, path2);
    }

    //路径的深度
    public int pathDepth(String path) {
        if (depthCache.containsKey(path)) {
            return depthCache.get(path);
        }
        // split drops trailing empty strings but keeps a leading one: "/sdcard/a.txt" gives ["",
        // "sdcard", "a.txt"], depth 3, and "/sdcard/" gives depth 2.
        String[] split = path.split("/");
        int depth = split.length;
        depthCache.put(path, depth);
        return depth;
    }

    //文件路径是否在SD卡上
    public boolean isInExternalStorage(String path) {
        if (externalCache.containsKey(path)) {
            return externalCache.get(path);
        }
        if (externalStoragePath == null) {
            externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        }
        // A plain prefix test against the storage root path, which is read from the system on the
        // first call.
        boolean isExternal = path.startsWith(externalStoragePath);
        externalCache.put(path, isExternal);
        return isExternal;
    }

    public int compareNames(String path1, String path2) {
        if (collator == null) {
            collator = Collator.getInstance();
            // Primary strength ignores differences of case and accent, so two different paths can
            // compare as 0.
            collator.setStrength(Collator.PRIMARY);
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            isChineseLocale = "zh".equals(language);
        }

        if (path1 == null) path1 = "";
        if (path2 == null) path2 = "";
        char char1;
        char char2;
        int len1 = path1.length(), len2 = path2.length();

        // in a Chinese locale, names with non-ASCII characters sort after ASCII ones
        if (isChineseLocale && len1 > 0 && len2 > 0) {
            // Only the first differing character matters. "/b/书" against "/b/x" returns 1, because
            // the first character is non-ASCII and the second is ASCII; if both fall on the same
            // side of 0x80, the loop breaks and the general comparison decides. If path2 is a
            // proper prefix of path1, the result is 1.
            for (int i = 0; i < len1; i++) {
                char1 = path1.charAt(i);
                if (i >= len2) {
                    return 1;
                }
                char2 = path2.charAt(i);
                if (char1 != char2) {
                    if (char1 >= 0x80 && char2 < 0x80) {
                        return 1;
                    }
                    if (char2 >= 0x80 && char1 < 0x80) {
                        return -1;
                    }
                    break;
                }
            }
        }
        // Skips the shared prefix and hands only the remainders to the collator: "/a/Zoo" against
        // "/a/apple" compares "Zoo" with "apple", so apple comes first despite the uppercase Z.
        for (int i = 0, j = 0; i < len1 && j < len2; i++, j++) {
            char1 = path1.charAt(i);
            char2 = path2.charAt(j);
            if (char1 != char2) {
                return collator.compare(path1.substring(i), path2.substring(j));
            }
        }
        // Reached when one string is a prefix of the other; the collator then decides on the whole
        // strings.
        return collator.compare(path1, path2);
    }
}

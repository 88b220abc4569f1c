package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the JPush SDK's JPushInterface: there is no push service here, so it only keeps
 * the alias and tags that were set, to be read back with getAlias() and getTags().
 */
public class JPushInterface {
    /** 有效标签: 字母、数字、_@!#$&*+=.|￥ 和汉字 */
    private static final Pattern VALID_TAG = Pattern.compile("[\\w@!#$&*+=.|￥\\u4e00-\\u9fa5]{1,40}");

    private static String alias;
    private static Set<String> tags = new HashSet<>();

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /**
     * @return the tags a push service accepts: 1 to 40 characters, each a letter, digit,
     * Chinese character or one of _@!#$&*+=.|￥
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new HashSet<>();
        for (String tag : tags) {
            if (tag != null && VALID_TAG.matcher(tag).matches()) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = new HashSet<>(tags);
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}

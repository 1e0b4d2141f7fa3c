/*
 * Converts between the comma-separated text of the env check list and Java collections. Splitting
 * trims entries and drops empty ones while keeping their order. Joining writes package:flag pairs
 * back into one line.
 */
package news.buzzgo.core.device;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import news.buzzgo.core.device.entity.AppEnvVo;

/** The env check list carries its package and country lists as comma separated text. */
public class ContactsUtils {

    /** The trimmed, non-empty entries of a comma separated text, in order; empty for null. */
    public static List<String> splitToList(String text) {
        List<String> list = new ArrayList<>();
        // Null and "" both give an empty, mutable list rather than null.
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        for (String entry : text.split(",")) {
            // Trims each piece so that " a, b" matches "a" and "b".
            entry = entry.trim();
            // Skips empty pieces, so "a,,b," gives [a, b].
            if (!entry.isEmpty()) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * LinkedHashSet keeps first-seen order and drops repeats, so "a, b, a" gives {a, b}.
     */
    public static Set<String> splitToSet(String text) {
        return new LinkedHashSet<>(splitToList(text));
    }

    /** "pkg:1,pkg2:0", 1 for an installed package. */
    public static String joinToString(List<AppEnvVo.AppEntry> entries) {
        StringBuilder sb = new StringBuilder();
        for (AppEnvVo.AppEntry entry : entries) {
            // Adds the comma only before the second and later entries, so there is never a leading
            // or trailing comma.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getPkg()).append(':').append(entry.isInstalled() ? 1 : 0);
        }
        return sb.toString();
    }
}

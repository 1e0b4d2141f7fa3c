/*
 * Gathers root indicators for a report. It checks for su files at fixed paths, packages from a
 * supplied list that are installed, and a test-keys build tag. getRootInfo combines them into one
 * string with a hex flag mask and a base64 list of findings, while hasRootApp answers only the
 * installed-package part.
 */
package news.buzzgo.core.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Looks for signs of a rooted device: su binaries, root apps from a list, a test-keys build. */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/vendor/bin/su", "/su/bin/su"
    };

    private final Context context;
    private final List<String> rootApps;

    public RootChecker(Context context, List<String> rootApps) {
        this.context = context;
        // A null list becomes empty, so the root app checks find nothing instead of failing.
        this.rootApps = rootApps != null ? rootApps : new ArrayList<>();
    }

    /** The installed packages of the root app list. */
    private List<String> findRootApps() {
        List<String> found = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String pkg : rootApps) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is absent or
                // hidden by package visibility rules, and either way it is not counted.
                pm.getPackageInfo(pkg, 0);
                found.add(pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return found;
    }

    public boolean hasRootApp() {
        return !findRootApps().isEmpty();
    }

    /**
     * "0xFLAGS:" then the base64 of what was found: flag 1 an su binary, 2 a root app, 4 a
     * test-keys build. "0x0000:" for a clean device.
     */
    public String getRootInfo() {
        int flags = 0;
        StringBuilder found = new StringBuilder();
        for (String path : SU_PATHS) {
            // Only checks that the file exists. A path that cannot be read may report false.
            if (new File(path).exists()) {
                flags |= 1;
                found.append(path).append(';');
            }
        }
        for (String pkg : findRootApps()) {
            flags |= 2;
            found.append(pkg).append(';');
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            flags |= 4;
            found.append(Build.TAGS).append(';');
        }
        // Flags are OR-ed together. For example, an su binary plus a test-keys build give 1|4 = 5,
        // so the string starts "0x0005:" followed by the base64 of the path and tags, each ending
        // in ';'. NO_WRAP keeps the value on one line.
        return String.format("0x%04x:", flags)
                + Base64.encodeToString(found.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

/*
 * Checks for a cloned app run in two steps: first by substring match of the data directory against
 * a fixed list of cloner packages, then by the other packages sharing this process's uid. The
 * first hit wins and is recorded in a static field that getParallelName reads afterwards.
 */
package news.buzzgo.core.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether the app runs inside a clone ("parallel space") app: 1 when its data directory lies
 * in a known cloner's, 2 when its user id is shared with other packages, 0 otherwise.
 */
public class ParallelDetector {

    private static final String[] CLONERS = {
            "com.lbe.parallel", "com.parallel.space", "com.excelliance.dualaid", "com.ludashi.dualspace",
            "com.polestar.multiaccount", "com.dual.dualspace", "com.bly.dkplat"
    };

    /**
     * Shared by all callers and overwritten on each detection, so it reflects only the most recent
     * call.
     */
    private static String parallelName;

    public static int getParallelDetectType(Context context) {
        // Reset first, so that a result of 0 leaves null rather than the name from an earlier
        // call.
        parallelName = null;
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir != null) {
            for (String cloner : CLONERS) {
                // A substring match anywhere in the path. For example,
                // "/data/user/0/com.lbe.parallel/..." returns 1 with that name.
                if (dataDir.contains(cloner)) {
                    parallelName = cloner;
                    return 1;
                }
            }
        }
        PackageManager pm = context.getPackageManager();
        // Lists every package sharing this uid. Normally that is only this app, and then the loop
        // returns nothing.
        String[] packages = pm != null ? pm.getPackagesForUid(Process.myUid()) : null;
        if (packages != null) {
            for (String pkg : packages) {
                // The first package that is not this one is recorded and gives 2. A shared uid
                // with only this package falls through to 0.
                if (!pkg.equals(context.getPackageName())) {
                    parallelName = pkg;
                    return 2;
                }
            }
        }
        return 0;
    }

    /** The cloner found by the last getParallelDetectType call. */
    public static String getParallelName() {
        return parallelName;
    }
}

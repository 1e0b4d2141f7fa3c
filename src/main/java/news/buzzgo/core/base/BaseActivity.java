package news.buzzgo.core.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends FragmentActivity {
}

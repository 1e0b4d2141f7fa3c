/*
 * Full-screen dialog that shows a guide overlay and closes on a tap or after 10 seconds, whichever
 * comes first. Both paths go through close(), which cancels the pending timeout, stores
 * first_content_show as false in app_prefs, and dismisses if the fragment is still attached. A
 * DismissListener set before the view is created hears when the guide view is ready and when the
 * dialog is dismissed. show() sets the base dialog's shown flags through reflection and adds the
 * fragment with a commit that allows state loss. If the reflection fails, it falls back to the
 * normal show.
 */
package news.buzzgo.app.page.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

import news.buzzgo.app.R;
import news.buzzgo.core.util.PrefsUtils;

public class ShowGuideFragment extends DialogFragment {

    /**
     * Message code for the timeout. The delayed send and the removal in close() both use it.
     */
    private int DISMISS_DIALOG = 0;

    /**
     * A Handler built with no argument uses the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS_DIALOG) {
                close();
            }
        }
    };


    private DismissListener dismissListener;
    private Context mContext;
    private View rootView;

    private void onRootClick(View view) {

        close();

    }

    private void close() {
        // Removing the pending message first keeps the timeout from calling close() again after a
        // tap.
        mHandler.removeMessages(DISMISS_DIALOG);
        //再也不显示引导了
        PrefsUtils.putBoolean(mContext, "app_prefs", "first_content_show", false);
        // isAdded is checked first, so getActivity() is not null when it is used. The state-loss
        // dismiss still works after onSaveInstanceState.
        if (isAdded() && !getActivity().isFinishing()) {
            dismissAllowingStateLoss();
        }

    }

    public static ShowGuideFragment newInstance() {

        return new ShowGuideFragment();
    }

    private View initDetailGuideView(LayoutInflater inflater, @Nullable ViewGroup container) {

        // With a non-null container, inflate attaches the layout to it and returns the container,
        // which is what rootView then holds.
        rootView = inflater.inflate(R.layout.layout_show_guide, container);
        rootView.setOnClickListener(this::onRootClick);

        //添加倒计时
        mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, 10000);

        // The listener must be set before onCreateView runs, or it misses this call.
        if (dismissListener != null) {
            dismissListener.onGuideShown(rootView);
        }
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * On API 21 and up, the dialog window is laid out under the status and navigation bars, and
     * the status bar is drawn transparent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window win = getDialog().getWindow();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here in onCreate, before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogStyle);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for the preference write in close().
        mContext = getActivity();
        return initDetailGuideView(inflater, container);

    }

    /**
     * Forwards every dismiss, whether from a tap, the timeout or elsewhere, to the listener if one
     * is set.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }

    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onGuideShown(View view);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * Sets mDismissed to false and mShownByMe to true on the direct superclass, which is
     * DialogFragment only when this exact class is instantiated. It then commits with state loss
     * allowed, so showing after state is saved does not throw. A missing field lands in the catch,
     * which uses the normal show.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Class clazz = getClass().getSuperclass();
            Field dismissed = clazz.getDeclaredField("mDismissed");
            Field shown = clazz.getDeclaredField("mShownByMe");
            dismissed.setAccessible(true);
            shown.setAccessible(true);
            dismissed.setBoolean(this, false);
            shown.setBoolean(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.show(manager, tag);
        }
    }
}

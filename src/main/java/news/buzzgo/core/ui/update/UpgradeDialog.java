/*
 * Shows an update prompt whose one action sends the user to this app's Play Store listing. The
 * constructor inflates the layout and then binds the text. A click on the positive or close button
 * dismisses the dialog, and the positive button opens the store first. The cancel button is styled
 * and wired but set to GONE.
 */
package news.buzzgo.core.ui.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import news.buzzgo.core.R;

/**
 * 更新的Dialog
 *
 */

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private View closeButton;

    private TextView detailText;
    private TextView contentText;

    private TextView positiveButton;
    private TextView negativeButton;

    private ImageView titleIcon;

    public UpgradeDialog(Context context, String versionDescription, String apkFilePath) {
        super(context, R.style.DialogTheme);
        // initViews must run before bindData, which writes to the views that initViews looks up.
        initViews();
        bindData(versionDescription,apkFilePath);
    }

    /**
     * Tries the Play Store app through a market URI pinned to its package. If that start throws,
     * for example because the store app is missing, the same listing opens as a web page in
     * whatever app handles it. NEW_TASK lets the start work from the dialog's context even when
     * that is not an Activity, and EXCLUDE_FROM_RECENTS keeps the store screen out of the recents
     * list.
     */
    private void openStore(){
        final String appPackageName = getContext().getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        } catch (Exception anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName+"&hl=en"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        }
    }

    /**
     * The APK path only picks the positive button's label: an empty value gives the OK
     * label, anything else gives the new-version label.
     */
    private void bindData(String versionDescription, String apkFilePath) {
        // The content line always shows the new-version text; only the button label and the detail
        // text vary.
        contentText.setText(getContext().getString(R.string.setting_update_new_version));
        if(TextUtils.isEmpty(apkFilePath)){
            positiveButton.setText(R.string.setting_update_btn_ok);
        }else{
            positiveButton.setText(R.string.setting_update_new_version);
        }
        negativeButton.setText(R.string.setting_update_btn_cancel);

        titleIcon.setImageResource(R.drawable.bg_ic_upgrade);

        // the version description is what the detail view shows
        if(versionDescription != null && !versionDescription.equals("")){
            detailText.setText(versionDescription);
            detailText.setVisibility(View.VISIBLE);
        }else {
            detailText.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_setting_base);
        positiveButton = findViewById(R.id.dialog_btn_positive);
        negativeButton = findViewById(R.id.dialog_btn_negtive);
        contentText = findViewById(R.id.dialog_content);
        detailText = findViewById(R.id.dialog_detail);
        closeButton = findViewById(R.id.dialog_btn_close);
        titleIcon = findViewById(R.id.dialog_title_icon);

        // The day-theme text color is applied to the cancel button and both text views; the
        // positive button keeps the color from its layout.
        int textColor = getContext().getResources().getColor(R.color.base_text_day);
        negativeButton.setBackgroundResource(R.drawable.dialog_btn_gray_bg);
        negativeButton.setTextColor(textColor);
        contentText.setTextColor(textColor);
        detailText.setTextColor(textColor);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        negativeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_btn_positive) {
            openStore();
        }
        dismiss();
    }
}

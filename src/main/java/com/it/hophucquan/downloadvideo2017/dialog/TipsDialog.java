/*
 * Shows a small modal notice with a text and an OK button that dismisses it. The text defaults to
 * the download_tips string. Replace it with setTips before the dialog is first shown, because
 * onCreate copies tips into the TextView.
 */
package com.it.hophucquan.downloadvideo2017.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.util.DensityUtils;

public class TipsDialog extends Dialog {

    private Context context;
    private View contentView;
    private TextView tipsText;
    private String tips;

    public TipsDialog(Context context) {
        super(context, R.style.PromptDialogStyle);
        this.context = context;
        this.tips = context.getResources().getString(R.string.download_tips);
    }

    public TipsDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_downloadtips, null);
        // 240 dp converted to pixels for the screen density, so the notice has the same physical
        // minimum width on any screen.
        contentView.setMinimumWidth(DensityUtils.dpToPx(context, 240.0F));
        contentView.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tipsText = (TextView) contentView.findViewById(R.id.text_tips);
        tipsText.setText(tips);
        // Back and outside touches are ignored, which leaves OK as the user's way to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }
}

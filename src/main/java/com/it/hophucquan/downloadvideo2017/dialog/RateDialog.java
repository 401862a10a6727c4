/*
 * Shows a prompt asking the user to rate, built through RateDialogBuilder. The builder creates the
 * dialog at once and collects an image, a title, a message, a listener and the cancel flags.
 * build() inflates the prompt layout, fills it, wires the btn_rate button to onRate and the
 * img_rate_cancel image to onRateCancel, and applies the flags. Both callbacks receive the dialog
 * and leave dismissing it to the listener. By default back and outside touches don't close it, so
 * unless the caller changes the flags, those two callbacks are the user's way out.
 */
package com.it.hophucquan.downloadvideo2017.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.hophucquan.downloadvideo2017.R;

public class RateDialog extends Dialog {

    private Context context;

    public RateDialog(Context context) {
        // No gravity or width is set in onCreate, so placement comes from PromptDialogStyle alone.
        super(context, R.style.PromptDialogStyle);
        this.context = context;
    }

    public interface RateListener {
        void onRate(Dialog dialog);
        void onRateCancel(Dialog dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static class RateDialogBuilder {
        private CharSequence title;
        private CharSequence message;
        /**
         * A fixed label for the rate button. The builder has no setter for it.
         */
        private CharSequence buttonText = "RATE 5 STARS";
        private int imageRes;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private RateListener listener;

        private float ratingValue = 0;

        private RateDialog dialog;
        private Context context;

        public RateDialogBuilder(Context context) {
            dialog = new RateDialog(context);
            this.context = context;
            resetFlags();
        }

        /**
         * Both flags start false, so the dialog stays up on back and outside touches unless the
         * caller opts in through the two setters.
         */
        private void resetFlags() {
            cancelable = false;
            canceledOnTouchOutside = false;
        }

        public RateDialogBuilder setImageRes(int res) {
            this.imageRes = res;
            return this;
        }

        public RateDialogBuilder setListener(RateListener listener) {
            this.listener = listener;
            return this;
        }

        public RateDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public RateDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public RateDialogBuilder setCancelable(boolean flag) {
            this.cancelable = flag;
            return this;
        }

        public RateDialogBuilder setCanceledOnTouchOutside(boolean flag) {
            this.canceledOnTouchOutside = flag;
            return this;
        }

        /**
         * All values are read at build time, so the setters have to run before build(). Calling
         * build() again re-inflates the layout onto the same dialog.
         */
        public RateDialog build() {
            if (dialog != null) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_commen, null);
                ImageView imgView = (ImageView) contentView.findViewById(R.id.img);
                TextView titleText = (TextView) contentView.findViewById(R.id.title);
                TextView messageText = (TextView) contentView.findViewById(R.id.message);
                Button cancelButton = (Button) contentView.findViewById(R.id.btn_rate);
                cancelButton.setText(buttonText);
                // This is the btn_rate view. It reports onRate, so the listener has to be set
                // before the button is tapped.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRate(dialog);
                    }
                });

                // The close image reports onRateCancel rather than dismissing, so the listener
                // decides whether the prompt goes away.
                contentView.findViewById(R.id.img_rate_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRateCancel(dialog);
                    }
                });

                imgView.setImageResource(imageRes);
                // An unset title or message passes null to setText, which leaves that text empty.
                titleText.setText(title);
                messageText.setText(message);

                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

                dialog.setContentView(contentView);
                return dialog;
            }

            return null;
        }
    }
}

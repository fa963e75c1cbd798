package rating;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import store.StoreUtils;

/**
 * Stand-in for an outside rating-dialog library that no registry serves, written from the app's
 * calls: a dialog with a rating bar. A rating at or over the threshold opens the app's store page;
 * a lower one turns the dialog into a feedback form whose text goes to the feedback listener. With
 * setSession(n) the dialog shows only on every n-th show(), counted in the app's preferences.
 */
public class DialogBuilder {
    public interface FeedbackListener {
        void onFeedback(String message);
    }

    public static class Builder {
        private final Context context;
        private float threshold;
        private String title;
        private String positiveText;
        private String negativeText;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private int ratingColor;
        private int ratingBackgroundColor;
        private int session = 1;
        private FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setFormTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder setFormHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder setFormSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder setFormCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder setRatingColor(int ratingColor) {
            this.ratingColor = ratingColor;
            return this;
        }

        public Builder setRatingBackgroundColor(int ratingBackgroundColor) {
            this.ratingBackgroundColor = ratingBackgroundColor;
            return this;
        }

        public Builder setSession(int session) {
            this.session = session;
            return this;
        }

        public Builder setFeedbackListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public Dialog build() {
            return new RatingDialog(this);
        }
    }

    private static class RatingDialog extends Dialog {
        private static final String sessionCountKey = "RATING_DIALOG_SESSION_COUNT";
        private final Builder builder;
        private final LinearLayout layout;
        private final TextView titleView;

        RatingDialog(Builder builder) {
            super(builder.context);
            this.builder = builder;
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            titleView = new TextView(getContext());
            titleView.setText(builder.title);
            RatingBar ratingBar = new RatingBar(getContext());
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            ratingBar.setProgressTintList(ColorStateList.valueOf(getContext().getColor(builder.ratingColor)));
            ratingBar.setProgressBackgroundTintList(
                    ColorStateList.valueOf(getContext().getColor(builder.ratingBackgroundColor)));
            layout.addView(titleView);
            layout.addView(ratingBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            addButton(builder.positiveText, v -> rate(ratingBar.getRating()));
            addButton(builder.negativeText, v -> dismiss());
            setContentView(layout);
        }

        private void addButton(String text, View.OnClickListener listener) {
            Button button = new Button(getContext());
            button.setText(text);
            button.setOnClickListener(listener);
            layout.addView(button);
        }

        private void rate(float rating) {
            if (rating >= builder.threshold) {
                StoreUtils.rateApp(getContext(), StoreUtils.DEFAULT_STORE, getContext().getPackageName());
                dismiss();
                return;
            }
            // a low rating asks what could be better
            layout.removeAllViews();
            titleView.setText(builder.formTitle);
            EditText form = new EditText(getContext());
            form.setHint(builder.formHint);
            layout.addView(titleView);
            layout.addView(form);
            addButton(builder.formSubmitText, v -> {
                builder.feedbackListener.onFeedback(form.getText().toString());
                dismiss();
            });
            addButton(builder.formCancelText, v -> dismiss());
        }

        @Override
        public void show() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            int count = preferences.getInt(sessionCountKey, 0) + 1;
            preferences.edit().putInt(sessionCountKey, count).apply();
            if (count % builder.session == 0) {
                super.show();
            }
        }
    }
}

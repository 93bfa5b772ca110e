/*
 * Shows a numeric slider question. It labels the ends of the range with the question's min and
 * max, sets up the ThumbSeekBar from the range and step, and writes every value the bar reports
 * back into the question while posting true on the event bus. The minus and plus buttons move the
 * bar by one progress unit, kept within its range.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.view.ThumbSeekBar;

import org.greenrobot.eventbus.EventBus;

public class PulseSliderHolder extends RecyclerView.ViewHolder {
    private final ThumbSeekBar.OnSliderValueChanged sliderValueChanged;

    PulseQuestion question;

    @BindString(R.string.drag_the_slider)
    String dragTheSlider;

    @BindView(R.id.pulse_description)
    TextView description;

    @BindView(R.id.pulse_title)
    public TextView title;

    @BindView(R.id.pulse_seek_bar)
    ThumbSeekBar seekBar;

    @BindView(R.id.pulse_slider_end_value)
    TextView endValue;

    @BindView(R.id.pulse_slider_start_value)
    TextView startValue;

    @BindView(R.id.pulse_seek_popup)
    TextView popupView;

    public PulseSliderHolder(View v, PulseQuestion question) {
        super(v);
        ButterKnife.bind(this, v);

        this.question = question;
        title.setText(question.getText());

        this.startValue.setText(String.valueOf(question.getSliderMin()));
        this.endValue.setText(String.valueOf(question.getSliderMax()));

        this.description.setText(dragTheSlider);

        // Progress counts steps, not values: with min 0, max 10 and step 2, the bar's max is 5.
        // Integer division drops a partial last step, so min 0, max 9, step 2 also gives a max of
        // 4.
        this.seekBar.setMax((question.getSliderMax() - question.getSliderMin())
                / question.getSliderStep());
        this.seekBar.setMinValue(question.getSliderMin());
        this.seekBar.setStep(question.getSliderStep());
        this.seekBar.setProgress(question.getSliderStep());

        this.sliderValueChanged = new ThumbSeekBar.OnSliderValueChanged() {

            @Override
            public void onValueChanged(int newProgressValue) {
                // Each value reported by the bar is stored in the question, and a Boolean true is
                // posted to the default bus.
                question.setSliderValue(newProgressValue);
                EventBus.getDefault().post(true);
            }
        };

        this.seekBar.setPopupView(this.popupView);
        this.seekBar.setOnSliderValueChanged(this.sliderValueChanged);
    }

    @OnClick(R.id.pulse_slider_minus)
    public void onMinusClicked() {
        // One progress unit is one slider step; the value is kept at 0 or above.
        int progress = seekBar.getProgress() - 1;
        if (progress < 0) progress = 0;
        seekBar.setProgress(progress);
    }

    @OnClick(R.id.pulse_slider_plus)
    public void onPlusClicked() {
        int progress = seekBar.getProgress() + 1;
        // The value is capped at the bar's max; for example, at 5 out of 5 it stays at 5.
        if (progress > seekBar.getMax()) progress = seekBar.getMax();
        seekBar.setProgress(progress);
    }
}

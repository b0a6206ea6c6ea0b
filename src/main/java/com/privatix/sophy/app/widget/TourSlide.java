package com.privatix.sophy.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.event.EndTourEvent;
import com.privatix.sophy.app.util.BusProvider;

/**
 * One page of the app tour: an image, a title and a text. The last page also shows the button
 * that ends the tour.
 */
public class TourSlide extends RelativeLayout {
    private ImageView imageView;
    private TextView titleTextView;
    private TextView textTextView;
    private Button endTourButton;

    public TourSlide(Context context) {
        this(context, null);
    }

    public TourSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_tour_slide, this);
        imageView = (ImageView) findViewById(R.id.imageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        textTextView = (TextView) findViewById(R.id.textTextView);
        endTourButton = (Button) findViewById(R.id.endTourButton);
        endTourButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new EndTourEvent());
            }
        });
    }

    public void setDetails(int imageResId, int titleResId, int textResId, boolean isLastSlide) {
        imageView.setImageResource(imageResId);
        titleTextView.setText(titleResId);
        textTextView.setText(textResId);
        endTourButton.setVisibility(isLastSlide ? VISIBLE : GONE);
    }

    /**
     * position is the page's offset from the centre in page widths (0 centred, -1 or 1 one page
     * off). The image lags at half the page's speed and the texts fade out as the page leaves.
     */
    public void setSlideOffset(float position) {
        float offset = Math.max(-1f, Math.min(1f, position));
        imageView.setTranslationX(-offset * getWidth() / 2);
        float alpha = 1f - Math.abs(offset);
        titleTextView.setAlpha(alpha);
        textTextView.setAlpha(alpha);
        endTourButton.setAlpha(alpha);
    }
}

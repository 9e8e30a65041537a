/*
 * Draws a poll option that is tappable before the user votes and shows the vote result after.
 * Before a vote, it shows the choice background and a fraction of -1, which draws no bar.
 * initPostVote computes the option's share of the votes and removes the background. onDraw then
 * paints a bar of that width behind the text.
 */
package com.elnovik.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.elnovik.R;

/**
 * A poll option. Before a vote it shows the option as a tappable choice; after, the option's share
 * of the votes fills a bar behind its text, and the user's own option is in bold.
 */
public class PollOptionTextView extends AppCompatTextView {
    private final Paint barPaint = new Paint();
    /**
     * -1 marks the pre-vote state; after a vote it is a share from 0 to 1.
     */
    private float fraction = -1;

    public PollOptionTextView(Context context) {
        this(context, null);
    }

    public PollOptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(ContextCompat.getColor(context, R.color.poll_option_bar));
    }

    public void setPollOption(String option) {
        setText(option);
    }

    public void initPreVote() {
        fraction = -1;
        setTypeface(Typeface.DEFAULT);
        setBackgroundResource(R.drawable.poll_option_choice);
        invalidate();
    }

    public void initPostVote(int votes, int totalVotes, boolean votedByUser) {
        // Example: 3 of 12 votes give 0.25. No votes at all give 0 instead of dividing by zero.
        fraction = totalVotes == 0 ? 0 : (float) votes / totalVotes;
        setTypeface(votedByUser ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The choice background is removed so the bar drawn in onDraw is visible.
        setBackground(null);
        invalidate();
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fractions of 0 and -1 draw no bar. Example: 0.25 on a 400-pixel-wide view fills the left
        // 100 pixels.
        if (fraction > 0) {
            canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), barPaint);
        }
        // The bar is drawn before the text so the text stays on top of it.
        super.onDraw(canvas);
    }
}

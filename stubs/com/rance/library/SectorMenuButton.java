// Stand-in for the SectorMenu library: a round button that fans its other buttons out on an arc above it.
package com.rance.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SectorMenuButton extends FrameLayout {
    private static final int BUTTON_SIZE_DP = 48;
    private static final int RADIUS_DP = 80;

    private final List<ButtonData> buttonDatas = new ArrayList<>();
    private final List<ImageView> buttons = new ArrayList<>();
    private ButtonEventListener listener;
    private boolean expanded;
    private final float density;

    public SectorMenuButton(Context context) {
        this(context, null);
    }

    public SectorMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        setClipChildren(false);
        setClipToPadding(false);
        // Room for the expanded arc when the size is wrap_content.
        setMinimumWidth(dp(2 * RADIUS_DP + BUTTON_SIZE_DP));
        setMinimumHeight(dp(RADIUS_DP + BUTTON_SIZE_DP));
    }

    /** The first entry is the main button that expands and collapses the others. */
    public void setButtonDatas(List<ButtonData> datas) {
        removeAllViews();
        buttons.clear();
        buttonDatas.clear();
        buttonDatas.addAll(datas);
        expanded = false;
        for (int i = 0; i < datas.size(); i++) {
            final int position = i;
            ImageView button = new ImageView(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(datas.get(i).getBackgroundColor());
            button.setBackground(background);
            int padding = dp(datas.get(i).getIconPaddingDp());
            button.setPadding(padding, padding, padding, padding);
            button.setImageDrawable(datas.get(i).getIcon());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(position);
                }
            });
            if (i > 0) {
                button.setVisibility(INVISIBLE);
            }
            buttons.add(button);
        }
        // Added last to first, so the main button lies on top of the collapsed ones.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            addView(buttons.get(i), new LayoutParams(dp(BUTTON_SIZE_DP), dp(BUTTON_SIZE_DP),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    private void onButtonClick(int position) {
        if (position == 0) {
            setExpanded(!expanded);
            return;
        }
        ButtonData data = buttonDatas.get(position);
        data.toggleIcon();
        buttons.get(position).setImageDrawable(data.getIcon());
        if (listener != null) {
            listener.onButtonClicked(data.getIndex());
        }
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        int count = buttons.size() - 1;
        for (int i = 1; i <= count; i++) {
            final View button = buttons.get(i);
            double angle = Math.PI * i / (count + 1);
            float x = expand ? (float) (-Math.cos(angle) * dp(RADIUS_DP)) : 0;
            float y = expand ? (float) (-Math.sin(angle) * dp(RADIUS_DP)) : 0;
            button.animate().cancel();
            if (expand) {
                button.setVisibility(VISIBLE);
                button.setAlpha(0f);
            }
            ViewPropertyAnimator animator = button.animate().translationX(x).translationY(y)
                    .alpha(expand ? 1f : 0f).setDuration(200);
            if (!expand) {
                animator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(INVISIBLE);
                    }
                });
            }
        }
        if (listener != null) {
            if (expand) {
                listener.onExpand();
            } else {
                listener.onCollapse();
            }
        }
    }

    private int dp(float value) {
        return Math.round(value * density);
    }
}

// Stand-in for the SectorMenu library: icon(s) and background colour of one SectorMenuButton button.
package com.rance.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ButtonData {
    private final Drawable[] icons = new Drawable[2];
    private int iconIndex;
    private int backgroundColor;
    private final float iconPaddingDp;
    private final int index;

    private ButtonData(float iconPaddingDp, int index) {
        this.iconPaddingDp = iconPaddingDp;
        this.index = index;
    }

    public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp, int index) {
        ButtonData data = new ButtonData(iconPaddingDp, index);
        data.icons[0] = ContextCompat.getDrawable(context, iconResId);
        return data;
    }

    /** A second icon: the button then switches between its two icons on each click. */
    public void setIconResId2(Context context, int iconResId) {
        icons[1] = ContextCompat.getDrawable(context, iconResId);
    }

    public void setBackgroundColorId(Context context, int colorResId) {
        backgroundColor = ContextCompat.getColor(context, colorResId);
    }

    Drawable getIcon() {
        return icons[iconIndex];
    }

    void toggleIcon() {
        if (icons[1] != null) {
            iconIndex = 1 - iconIndex;
        }
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    float getIconPaddingDp() {
        return iconPaddingDp;
    }

    int getIndex() {
        return index;
    }
}

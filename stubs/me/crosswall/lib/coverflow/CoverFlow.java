// Stand-in for the cover flow library: sets a ViewPager's page margin and a transformer that shrinks and fades the side pages.
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow {

    public static class Builder {
        private ViewPager pager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager pager) {
            this.pager = pager;
            return this;
        }

        /** How much a page one position away shrinks, 0 to 1. */
        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        /** Gap between pages, in pixels (negative values overlap them). */
        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        /** Extra shift, in pixels, of the side pages away from the current one. */
        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public void build() {
            if (pager == null) {
                throw new IllegalStateException("with(ViewPager) was not called");
            }
            pager.setPageMargin((int) pagerMargin);
            final float pageScale = scale;
            final float space = spaceSize;
            pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float distance = Math.min(1f, Math.abs(position));
                    float s = 1f - pageScale * distance;
                    page.setScaleX(s);
                    page.setScaleY(s);
                    page.setAlpha(1f - 0.5f * distance);
                    page.setTranslationX(position * space);
                }
            });
        }
    }
}

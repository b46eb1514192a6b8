package com.lanrera.android.hybrid.data;

/**
 * Mutable holder for the settings of a floating widget: whether it is enabled, the URL it shows,
 * where it sits, an activity id and a switch mode. The nested PositionBean stores margins, width
 * and height, and an alignment on each axis chosen from the START, CENTER and END constants. Every
 * field has a plain initializer and a getter/setter pair, with no checks on the values.
 */
public class FloatWidgetBean {
    /**
     * Candidate values for switchFloat.
     */
    public static final int SWITCH_TYPE_ONCE = 1;
    public static final int SWITCH_TYPE_DAY = 2;
    public static final int SWITCH_TYPE_CAMPAIGN = 3;
    private boolean enabled = false;
    private String url = null;
    /**
     * Null until set, so callers must check before reading margins or alignment.
     */
    private PositionBean position = null;
    private long activityId = 0;
    /**
     * Starts at 0, which matches none of the SWITCH_TYPE constants.
     */
    private int switchFloat = 0;

    public long getActivityId() {
        return activityId;
    }

    public PositionBean getPosition() {
        return position;
    }

    public int getSwitchFloat() {
        return switchFloat;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(PositionBean position) {
        this.position = position;
    }

    public void setSwitchFloat(int switchFloat) {
        this.switchFloat = switchFloat;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static class PositionBean {
        public static final int START = 0;
        public static final int CENTER = 1;
        public static final int END = 2;
        private int marginTop = 0;
        private int marginBottom = 0;
        private int marginLeft = 0;
        private int marginRight = 0;
        /**
         * Width and height start at 0 and are stored as given, with no unit conversion.
         */
        private int width = 0;
        private int height = 0;
        /**
         * Both axes default to END unless a setter chooses START or CENTER.
         */
        private int horizontal = END;
        private int vertical = END;

        public int getHeight() {
            return height;
        }

        public int getHorizontal() {
            return horizontal;
        }

        public int getMarginBottom() {
            return marginBottom;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public int getMarginRight() {
            return marginRight;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public int getVertical() {
            return vertical;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setHorizontal(int horizontal) {
            this.horizontal = horizontal;
        }

        public void setMarginBottom(int marginBottom) {
            this.marginBottom = marginBottom;
        }

        public void setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
        }

        public void setMarginRight(int marginRight) {
            this.marginRight = marginRight;
        }

        public void setMarginTop(int marginTop) {
            this.marginTop = marginTop;
        }

        public void setVertical(int vertical) {
            this.vertical = vertical;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}

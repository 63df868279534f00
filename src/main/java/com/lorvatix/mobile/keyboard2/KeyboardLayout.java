/*
 * Derives all keyboard geometry from a reference design. The design width is stretched to the
 * screen width, and that single scale factor sizes the keyboard height, keys and margins. The
 * wider key types and the centering padding follow from those values, each truncated to whole
 * pixels.
 */
package com.lorvatix.mobile.keyboard2;

import com.lorvatix.mobile.log.MLog;

final class KeyboardLayout {

    public KeyboardLayout(Size screenSize, Size layoutSize, Size keySize, Size keyMargin, int rows, int columns) {
        // Create the layout size accordingly two layout sizes and the scale
        this.screenSize = screenSize.copy();
        // Example: a 1080-wide screen with the 640x432 design gives scale 1.6875, keyboard
        // 1080x729, key 91x131 and margin 8x25.
        this.scale = 1d * screenSize.width / layoutSize.width;
        this.keyboardSize = new Size(screenSize.width, scaleInt(this.scale, layoutSize.height));
        this.keySize = keySize.scale(this.scale);
        this.keyMargin = keyMargin.scale(this.scale);
        this.specialKeySize = new Size((this.keySize.width * 4 / 3) + this.keyMargin.width, this.keySize.height);
        this.wideKeySize = new Size((this.keySize.width * 25 / 12) + (3 * this.keyMargin.width), this.keySize.height);
        this.spaceSize = new Size((5 * this.keySize.width) + (8 * this.keyMargin.width), this.keySize.height);
        this.popupSize = new Size(2 * this.keySize.width, 2 * this.keySize.height);
        // Padding is half of what remains after columns keys with a margin on both sides: (1080 -
        // 910 - 160) / 2 = 5 across, and (729 - 524 - 200) / 2 = 2 down.
        int xExtra = (this.keyboardSize.width - (this.keySize.width * columns) - (columns * this.keyMargin.width * 2) ) / 2;
        int yExtra = (this.keyboardSize.height - (this.keySize.height * rows) - (rows * this.keyMargin.height * 2)) / 2;
        this.padding = new Size(xExtra, yExtra);
        MLog.traceInfo("keyboard: " + this.keyboardSize.toString());
        MLog.traceInfo("normal: " + this.keySize.toString());
        MLog.traceInfo("margin: " + this.keyMargin.toString());
        MLog.traceInfo("extra: " + this.padding.toString());
    }

    static int scaleInt(double scale, int value) {
        return (int) (scale * value);
    }
    Size screenSize;
    Size keyboardSize;
    Size keySize;
    Size specialKeySize;
    Size wideKeySize;
    Size keyMargin;
    Size padding;
    Size spaceSize;
    Size popupSize;
    private double scale;

    /**
     * Mutable pixel pair; scale truncates each side toward zero.
     */
    final static class Size {
        public int width;
        public int height;

        public Size(int width2, int height2) {
            width = width2;
            height = height2;
        }

        public final Size scale(double scale) {
            return new Size((int) (scale * width), (int) (scale * height));
        }

        public final Size copy() {
            return new Size(width, height);
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return copy();
        }

        @Override
        public final String toString() {
            return String.valueOf(width) + ", " + String.valueOf(height);
        }
    }
}

/*
 * Builds a four-row character keyboard out of key views in a RelativeLayout and maps touch points
 * back to those views. computeLayout derives the key sizes and the left edge of each row from the
 * display size. createKeys then adds the bottom control keys (symbol toggle, done, shift,
 * backspace) and four rows of character keys, chained by view id with RIGHT_OF and ABOVE rules.
 * keyViews keeps the character keys in creation order, bottom row first, and getKeyAt depends on
 * that order through its offsets. The press, release and click callbacks swap backgrounds and
 * forward clicks to the listener.
 */
package com.lorvatix.mobile.keyboard2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.keyboard.BitmapCache;
import com.lorvatix.mobile.keyboard.KeyButton;
import com.lorvatix.mobile.keyboard.KeyboardConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符键盘
 */
public final class LetterKeyboard extends AbstractKeyboard {
    /**
     * Passed as the third KeyboardLayout argument in the normal layout; BAR_SIZE takes its place
     * in the large layout.
     */
    private static final KeyboardLayout.Size SYMBOL_KEY_SIZE = new KeyboardLayout.Size(54, 78);
    /**
     * Character keys in creation order: indices 0-4 are the bottom row, 5-11 the third row, 12-21
     * the second row and 22-31 the top row.
     */
    private List<KeyButton> keyViews = new ArrayList<KeyButton>();
    private ImageView shiftView;
    private ImageView symbolToggleView;
    private ImageView doneView;
    private ImageView backspaceView;

    /**
     * Index in keyViews where the third-row keys start, right after the five bottom-row keys.
     */
    private static final int FIRST_ROW_COUNT = 5;
    /**
     * Index of the first second-row key: the 5 bottom keys plus the 7 third-row keys.
     */
    private static final int SECOND_ROW_OFFSET = 12;
    /**
     * Index of the first top-row key: 5 + 7 + 10.
     */
    private static final int FIRST_ROW_OFFSET = 22;
    /**
     * Left x of the first character key in each row, top to bottom, filled by computeLayout. Rows
     * 2 and 3 also use it, mirrored from the right edge, to mark the shift/backspace and
     * toggle/done bands.
     */
    private int[] rowEdges;
    private static final int ROW_COUNT = 4;
    private static final int COLUMN_COUNT = 10;
    /**
     * The normal and large sizes come in pairs, and computeLayout chooses between them with
     * isLargeLayout.
     */
    private static final KeyboardLayout.Size BOARD_SIZE = new KeyboardLayout.Size(640, 432);
    private static final KeyboardLayout.Size GAP_SIZE = new KeyboardLayout.Size(5, 15);
    private static final KeyboardLayout.Size BAR_SIZE = new KeyboardLayout.Size(176, 148);
    private static final KeyboardLayout.Size LARGE_BOARD_SIZE = new KeyboardLayout.Size(2048, 760);
    private static final KeyboardLayout.Size LARGE_GAP_SIZE = new KeyboardLayout.Size(15, 21);

    public LetterKeyboard(Context context) {
        super(context);
        createKeys();
    }

    private LetterKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        createKeys();
    }

    private LetterKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createKeys();
    }

    /**
     * Picks the upper or lower case toggle image and scales it to the full wide key size.
     * createKeys loads the first image at 80% of that width.
     */
    public final void updateLetterIcon(boolean upper) {
        if (upper) {
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter.png", symbolToggleView, layout.wideKeySize.width, layout.wideKeySize.height);
        } else {
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter_lower.png", symbolToggleView, layout.wideKeySize.width, layout.wideKeySize.height);
        }
    }

    @Override
    protected final void computeLayout() {
        // The row and column counts are the same in both layouts; only the reference sizes change.
        layout = new KeyboardLayout(displaySize, isLargeLayout ? LARGE_BOARD_SIZE : BOARD_SIZE,
                isLargeLayout ? BAR_SIZE : SYMBOL_KEY_SIZE, isLargeLayout ? LARGE_GAP_SIZE : GAP_SIZE, ROW_COUNT, COLUMN_COUNT);
        // The top row starts at the padding, and the second row is indented by one margin plus
        // half a key. Rows 3 and 4 start after a shift key or a wide key plus two margins. For
        // example, with padding 10, margin 5 and key width 50, the second row starts at 10 + 5 +
        // 25 = 40.
        rowEdges = new int[]{layout.padding.width,
                layout.padding.width + layout.keyMargin.width + layout.keySize.width / 2,
                layout.padding.width + layout.keyMargin.width * 2 + layout.specialKeySize.width,
                layout.padding.width + layout.keyMargin.width * 2 + layout.wideKeySize.width};
    }

    @Override
    protected final void createKeys() {
        // symbolToggleView
        symbolToggleView = createKeyImage(103);
        // Id 103 is the anchor for shift and backspace (ABOVE) and for the first bottom-row key
        // (RIGHT_OF).
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter.png", symbolToggleView, (int) (layout.wideKeySize.width * 0.8), layout.wideKeySize.height);

        // Uses alignment rule 9 with a margin of one fifth of the wide key width; done below uses
        // rule 10 in the same way.
        RelativeLayout.LayoutParams params0 = createToggleParams(9, layout.wideKeySize.width / 5);
        addView(symbolToggleView, params0);

        // doneView
        doneView = createKeyImage(101);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/done.png", doneView, (int) (layout.wideKeySize.width * 0.8), layout.wideKeySize.height);
        RelativeLayout.LayoutParams params1 = createToggleParams(10, layout.wideKeySize.width / 5);
        addView(doneView, params1);

        // Shift takes id 1027, which the first third-row key uses as its RIGHT_OF anchor.
        shiftView = createKeyImage(1027);
        // Shift and backspace use the special key size and a margin of one eighth of its width,
        // and both sit above the toggle.
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/shift_fs.png", shiftView, layout.specialKeySize.width, layout.specialKeySize.height);
        RelativeLayout.LayoutParams params2 = createSpecialParams(1, layout.specialKeySize.width / 8);
        params2.addRule(RelativeLayout.ABOVE, 103);
        addView(shiftView, params2);

        backspaceView = createKeyImage(100);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/backspace.png", backspaceView, layout.specialKeySize.width, layout.specialKeySize.height);
        RelativeLayout.LayoutParams params3 = createSpecialParams(2, layout.specialKeySize.width / 8);
        params3.addRule(RelativeLayout.ABOVE, 103);
        addView(backspaceView, params3);

        // The bottom row has five keys with ids 2054-2058, each RIGHT_OF the previous id; the
        // first is RIGHT_OF the toggle. They become keyViews 0-4.
        for (int i = 0; i < 5; i++) {
            int keyId = 2054 + i;
            KeyButton button = createKey(KeyboardConfig.extraSymbolChars[i], keyId);
            LayoutParams params = createKeyParams(8, 0);
            if (i == 0) {
                params.addRule(RelativeLayout.RIGHT_OF, 103);
            } else {
                // keyId - 1 is the id made in the previous iteration; for example, i = 2 gives
                // 2056, placed right of 2055.
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            keyViews.add(button);
            addView(button, params);
        }

        // The third row has seven keys, 2047-2053, all ABOVE key 2054 and starting right of shift.
        // They become keyViews 5-11.
        for (int i = 0; i < 7; i++) {
            int keyId = 2047 + i;
            KeyButton button = createKey(KeyboardConfig.punctuationChars[i], keyId);
            LayoutParams params = createKeyParams(0, 0);
            if (i == 0) {
                params.addRule(RelativeLayout.RIGHT_OF, 1027);
            } else {
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            params.addRule(RelativeLayout.ABOVE, 2054);
            keyViews.add(button);
            addView(button, params);
        }

        // The second row has ten keys, 2037-2046, stacked ABOVE 2047. The first uses alignment
        // rule 1 instead of a RIGHT_OF anchor. They become keyViews 12-21.
        for (int i = 0; i < 10; i++) {
            int keyId = 2037 + i;
            KeyButton button = createKey(KeyboardConfig.symbolRowTwo[i], keyId);
            LayoutParams params;
            if (i == 0) {
                params = createKeyParams(1, 0);
            } else {
                params = createKeyParams(0, 0);
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            params.addRule(RelativeLayout.ABOVE, 2047);
            keyViews.add(button);
            addView(button, params);
        }

        // The top row has ten keys, 2027-2036, ABOVE 2037. They become keyViews 22-31, the last
        // entries.
        for (int i = 0; i < 10; i++) {
            int keyId = 2027 + i;
            KeyButton button = createKey(KeyboardConfig.symbolRowOne[i], keyId);
            LayoutParams params;
            if (i == 0) {
                params = createKeyParams(1, 0);
            } else {
                params = createKeyParams(0, 0);
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            params.addRule(RelativeLayout.ABOVE, 2037);
            keyViews.add(button);
            addView(button, params);
        }
    }

    /**
     * Builds the toggle the same way as the first step of createKeys: id 103, an image at 80%
     * width, and rule 9.
     */
    private void addSymbolToggle() {
        symbolToggleView = createKeyImage(103);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter.png", symbolToggleView, (int)(layout.wideKeySize.width*0.8), layout.wideKeySize.height);
        LayoutParams params = createToggleParams(9, layout.wideKeySize.width / 5);
        addView(symbolToggleView, params);
    }

    /**
     * Builds done as createKeys does: id 101, an image at 80% width, and rule 10.
     */
    private void addDoneButton() {
        doneView = createKeyImage(101);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/done.png", doneView, (int)(layout.wideKeySize.width*0.8), layout.wideKeySize.height);
        LayoutParams params = createToggleParams(10, layout.wideKeySize.width / 5);
        addView(doneView, params);
    }

    /**
     * Builds shift as createKeys does, with id 1027, placed above the toggle.
     */
    private void addShiftButton() {
        shiftView = createKeyImage(1027);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/shift_fs.png", shiftView, layout.specialKeySize.width, layout.specialKeySize.height);
        LayoutParams params = createSpecialParams(1, layout.specialKeySize.width / 8);
        params.addRule(RelativeLayout.ABOVE, 103);
        addView(shiftView, params);
    }

    /**
     * Builds backspace as createKeys does, with id 100, placed above the toggle.
     */
    private void addBackspaceButton() {
        backspaceView = createKeyImage(100);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/backspace.png", backspaceView, layout.specialKeySize.width, layout.specialKeySize.height);
        LayoutParams params = createSpecialParams(2, layout.specialKeySize.width / 8);
        params.addRule(RelativeLayout.ABOVE, 103);
        addView(backspaceView, params);
    }

    /**
     * Adds the same five bottom-row keys as the first loop of createKeys.
     */
    private void addFirstRowKeys() {
        for (int i = 0; i < 5; i++) {
            int keyId = 2054 + i;
            KeyButton button = createKey(KeyboardConfig.extraSymbolChars[i], keyId);
            LayoutParams params = createKeyParams(8, 0);
            if (i == 0) {
                params.addRule(RelativeLayout.RIGHT_OF, 103);
            } else {
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            keyViews.add(button);
            addView(button, params);
        }
    }

    /**
     * Adds the same seven third-row keys, above 2054.
     */
    private void addSecondRowKeys() {
        for (int i = 0; i < 7; i++) {
            int keyId = 2047 + i;
            KeyButton button = createKey(KeyboardConfig.punctuationChars[i], keyId);
            LayoutParams params = createKeyParams(0, 0);
            if (i == 0) {
                params.addRule(RelativeLayout.RIGHT_OF, 1027);
            } else {
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            params.addRule(RelativeLayout.ABOVE, 2054);
            keyViews.add(button);
            addView(button, params);
        }
    }

    /**
     * Adds the same ten second-row keys, above 2047.
     */
    private void addThirdRowKeys() {
        for (int i = 0; i < 10; i++) {
            int keyId = 2037 + i;
            KeyButton button = createKey(KeyboardConfig.symbolRowTwo[i], keyId);
            LayoutParams params;
            if (i == 0) {
                params = createKeyParams(1, 0);
            } else {
                params = createKeyParams(0, 0);
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            params.addRule(RelativeLayout.ABOVE, 2047);
            keyViews.add(button);
            addView(button, params);
        }
    }

    /**
     * Adds the same ten top-row keys, above 2037.
     */
    private void addFourthRowKeys() {
        for (int i = 0; i < 10; i++) {
            int keyId = 2027 + i;
            KeyButton button = createKey(KeyboardConfig.symbolRowOne[i], keyId);
            LayoutParams params;
            if (i == 0) {
                params = createKeyParams(1, 0);
            } else {
                params = createKeyParams(0, 0);
                keyId--;
                params.addRule(RelativeLayout.RIGHT_OF, keyId);
            }
            params.addRule(RelativeLayout.ABOVE, 2037);
            keyViews.add(button);
            addView(button, params);
        }
    }

    @Override
    final View getKeyAt(int x, int y) {
        View key;
        // a negative y lies outside the key area
        if (y < 0) {
            key = placeholder;
        } else {
            // Row 0 is the top row. Each row's column is measured from that row's own left edge,
            // using that row's key count.
            int rowIndex = getRowIndex(y, layout.padding.height, ROW_COUNT);
            // keys per row, top to bottom
            int columnIndex = getColumnIndex(x, rowEdges[rowIndex], new int[]{10, 10, 7, 5}[rowIndex]);
            switch (rowIndex) {
                case 0:
                    // The top row uses the last ten entries in keyViews.
                    key = keyViews.get(FIRST_ROW_OFFSET + columnIndex);
                    break;
                case 1:
                    key = keyViews.get(SECOND_ROW_OFFSET + columnIndex);
                    break;
                case 2:
                    // An x at or left of the row edge hits shift, and the mirrored band on the
                    // right hits backspace. For example, with an edge of 80 and a width of 640,
                    // any x >= 560 is backspace.
                    if (x <= rowEdges[rowIndex]) {
                        key = shiftView;
                    } else if (x >= layout.keyboardSize.width - rowEdges[rowIndex]) {
                        key = backspaceView;
                    } else {
                        // The third row's keys start at index 5, right after the bottom row.
                        key = keyViews.get(columnIndex + FIRST_ROW_COUNT);
                    }
                    break;
                case 3:
                    // The bottom row uses the same mirrored bands for the toggle and done; the
                    // keys between them are keyViews 0-4.
                    if (x <= rowEdges[rowIndex]) {
                        key = symbolToggleView;
                    } else if (x >= layout.keyboardSize.width - rowEdges[rowIndex]) {
                        key = doneView;
                    } else {
                        key = keyViews.get(columnIndex);
                    }
                    break;
                default:
                    // Any row index outside 0-3 throws.
                    throw new RuntimeException("Invalid Row");
            }
        }
        return key;
    }

    private RelativeLayout.LayoutParams createToggleParams(int alignRule, int margin) {
        // Toggle and done use the wide key size.
        return createLayoutParams(layout.wideKeySize.width, layout.wideKeySize.height, alignRule, margin);
    }

    private RelativeLayout.LayoutParams createKeyParams(int alignRule, int margin) {
        // Character keys use the standard key size with a margin of 0.
        return createLayoutParams(layout.keySize.width, layout.keySize.height, alignRule, 0);
    }

    private RelativeLayout.LayoutParams createSpecialParams(int alignRule, int margin) {
        // Shift and backspace use the special key size.
        return createLayoutParams(layout.specialKeySize.width, layout.specialKeySize.height, alignRule, margin);
    }

    @Override
    protected final KeyButton createKey(char code, int number) {
        // Every character key passes through here after the superclass builds it, and gets the
        // background that matches the layout.
        KeyButton key = super.createKey(code, number);
        if (isLargeLayout){
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/bt.png", key);
        }else{
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/button.9.png", key);
        }
        return key;
    }

    @Override
    final void showPressed(View view) {
        // Character keys change background only in the large layout. Any other ImageView, such as
        // shift, backspace, toggle or done, gets numbt.png while pressed.
        if (view instanceof KeyButton) {
            if(isLargeLayout){
                BitmapCache.loadBackground("/cmbc_mobile_bank_picture/bt_pressed.png", (ImageView) view);
            }

        } else if (view instanceof ImageView) {
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/numbt.png", (ImageView) view);
        }
    }

    @Override
    final void showReleased(View view) {
        // Restores bt.png on character keys in the large layout, and letter.png on the other image
        // keys.
        if (view instanceof KeyButton) {
            if(isLargeLayout){
                BitmapCache.loadBackground("/cmbc_mobile_bank_picture/bt.png", (ImageView) view);
            }
        } else if (view instanceof ImageView) {
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/letter.png", (ImageView) view);
        }
    }

    @Override
    final void dispatchClick(View view) {
        // Nothing is sent while no listener is set. The KeyButton test comes first, so every
        // character key goes to onKeyClick. The symbol toggle is reported as onSpace.
        if (listener != null) {
            if (view instanceof KeyButton) {
                listener.onKeyClick(view);
            } else if (view == backspaceView) {
                listener.onBackspace();
            } else if (view == symbolToggleView) {
                listener.onSpace();
            } else if (view == doneView) {
                listener.done();
            }
        }
    }
}

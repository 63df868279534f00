/*
 * Builds a 4x3 digit pad in a RelativeLayout: rows 1-3, 4-6 and 7-9 from the top down, then a
 * bottom row of symbol toggle or done, 0, and backspace. createKeys adds the bottom controls and
 * digit 0 first, then the digit rows from the bottom up, each placed ABOVE a key in the row
 * beneath it. The inherited keys list therefore holds 0, 7-9, 4-6, 1-3 in that order, and getKeyAt
 * indexes it by row start. Two flags steer the bottom-left cell: symbolToggleShown picks which of
 * toggle and done is visible and hit, and symbolKeyboardDisplay picks the toggle's icon and what
 * its click reports.
 */
package com.lorvatix.mobile.keyboard2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.keyboard.BitmapCache;
import com.lorvatix.mobile.keyboard.KeyButton;

/**
 * 数字键盘
 */
public final class SymbolKeyboard extends AbstractKeyboard {
    /**
     * The third KeyboardLayout argument in the normal layout; BAR_SIZE takes its place in the
     * large one.
     */
    private static final KeyboardLayout.Size SYMBOL_KEY_SIZE = new KeyboardLayout.Size(188, 86);
    /**
     * Starts as true. It is read when the toggle icon is loaded and on each toggle click.
     */
    public boolean symbolKeyboardDisplay = true;
    private ImageView symbolToggleView;
    private ImageView doneView;
    private ImageView backspaceView;

    /**
     * Each constant is both the first digit passed to addDigitRow and a keys index in getKeyAt.
     * Index 7 holds digit 1 and index 1 holds digit 7, because the rows are added bottom-up after
     * 0.
     */
    private static final int ROW_START_7 = 7;
    private static final int ROW_START_4 = 4;
    private static final int ROW_START_1 = 1;
    private static final int ROW_COUNT = 4;
    private static final int COLUMN_COUNT = 3;
    private static final KeyboardLayout.Size BOARD_SIZE = new KeyboardLayout.Size(640, 432);
    private static final KeyboardLayout.Size GAP_SIZE = new KeyboardLayout.Size(12, 11);
    private static final KeyboardLayout.Size BAR_SIZE = new KeyboardLayout.Size(600, 148);
    /**
     * Starts as false, so getKeyAt maps the bottom-left cell to done until setToggleState sets it.
     */
    private boolean symbolToggleShown = false;
    private static final KeyboardLayout.Size LARGE_BOARD_SIZE = new KeyboardLayout.Size(2048, 760);
    private static final KeyboardLayout.Size LARGE_GAP_SIZE = new KeyboardLayout.Size(41, 21);

    public SymbolKeyboard(Context context) {
        super(context);
        createKeys();
    }

    private SymbolKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        createKeys();
    }

    private SymbolKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createKeys();
    }

    @Override
    protected final void computeLayout() {
        // The normal and large sizes come in pairs chosen by isLargeLayout; the grid stays 4 rows
        // by 3 columns.
        layout = new KeyboardLayout(displaySize, isLargeLayout ? LARGE_BOARD_SIZE : BOARD_SIZE,
                isLargeLayout ? BAR_SIZE : SYMBOL_KEY_SIZE, isLargeLayout ? LARGE_GAP_SIZE : GAP_SIZE,
                ROW_COUNT, COLUMN_COUNT);
    }

    public final void setToggleState(boolean symbolToggleShown) {
        // Toggle and done are laid out with the same parameters, so exactly one is made visible.
        // getKeyAt reads the stored flag, so touches go to the visible one.
        this.symbolToggleShown = symbolToggleShown;
        if (this.symbolToggleShown) {
            symbolToggleView.setVisibility(View.VISIBLE);
            doneView.setVisibility(View.GONE);
        } else {
            symbolToggleView.setVisibility(View.GONE);
            doneView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateLetterIcon(boolean upper) {
        // While symbolKeyboardDisplay is true, the symbol icon loads whatever upper is; otherwise
        // upper picks the case variant. Each image is 80% of the key size in both dimensions.
        if(symbolKeyboardDisplay){
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/symbolletter.png", symbolToggleView,  (int)(layout.keySize.width*0.8), (int)( layout.keySize.height*0.8));
        }else{
            if (upper) {
                BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter.png", symbolToggleView, (int)(layout.keySize.width*0.8), (int)(layout.keySize.height*0.8));
            } else {
                BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter_lower.png", symbolToggleView,  (int)(layout.keySize.width*0.8), (int)(layout.keySize.height*0.8));

            }
        }


    }

    @Override
    protected final void createKeys() {
        // symbolToggleView
        symbolToggleView = createKeyImage(103);
        // symbolKeyboardDisplay picks the symbol icon or the letter icon for the toggle.
        if(symbolKeyboardDisplay){
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/symbolletter.png", symbolToggleView, (int)(layout.keySize.width*0.8), (int)( layout.keySize.height*0.8));

        }else{
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter.png", symbolToggleView, (int)(layout.keySize.width*0.8), (int)( layout.keySize.height*0.8));
        }
        RelativeLayout.LayoutParams params0 = createKeyLayoutParams(9);
        addView(symbolToggleView, params0);

        // doneView
        doneView = createKeyImage(106);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/done.png", doneView, layout.keySize.width, layout.keySize.height);
        RelativeLayout.LayoutParams params1 = createKeyLayoutParams(9);
        addView(doneView, params1);

        // Backspace gets id 105, which digit 0 uses as its LEFT_OF anchor.
        backspaceView = createKeyImage(105);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/backspace.png", backspaceView, layout.keySize.width, layout.keySize.height);
        RelativeLayout.LayoutParams params2 = createKeyLayoutParams(10);
        addView(backspaceView, params2);

        // Digit 0 takes id 991 and index 0 in keys. Id 991 is also the ABOVE anchor for the 7-9
        // row; the other digits use ids 992-1000, so none shares it.
        KeyButton zeroKey = createKey('0', 991);
        RelativeLayout.LayoutParams params3 = createKeyLayoutParams(8);
        params3.addRule(RelativeLayout.LEFT_OF, 105);
        addView(zeroKey, params3);
        keys.add(zeroKey);

        // Rows are added from the bottom up, each ABOVE the middle key of the row below: 999 is
        // digit 8 and 996 is digit 5.
        addDigitRow(ROW_START_7, 9, 991);
        addDigitRow(ROW_START_4, 6, 999);
        addDigitRow(ROW_START_1, 3, 996);
    }

    private void rebuildBottomRow() {
        // digital keys
        addDigitRow(ROW_START_1, 3, 996);
    }

    private void rebuildMiddleRow() {
        // 4-6
        addDigitRow(ROW_START_4, 6, 999);
    }

    private void rebuildTopRow() {
        // 7-9
        addDigitRow(ROW_START_7, 9, 991);
    }

    /**
     * Repeats the control and zero-key steps of createKeys, without the digit rows.
     */
    private void buildAllControls() {
        // symbolToggleView
        symbolToggleView = createKeyImage(103);
        if(symbolKeyboardDisplay){
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/symbolletter.png", symbolToggleView, (int)(layout.keySize.width*0.8), (int)( layout.keySize.height*0.8));

        }else{
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter.png", symbolToggleView, (int)(layout.keySize.width*0.8), (int)( layout.keySize.height*0.8));
        }
        RelativeLayout.LayoutParams params0 = createKeyLayoutParams(9);
        addView(symbolToggleView, params0);

        // doneView
        doneView = createKeyImage(106);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/done.png", doneView, layout.keySize.width, layout.keySize.height);
        RelativeLayout.LayoutParams params1 = createKeyLayoutParams(9);
        addView(doneView, params1);

        backspaceView = createKeyImage(105);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/backspace.png", backspaceView, layout.keySize.width, layout.keySize.height);
        RelativeLayout.LayoutParams params2 = createKeyLayoutParams(10);
        addView(backspaceView, params2);

        KeyButton zeroKey = createKey('0', 991);
        RelativeLayout.LayoutParams params3 = createKeyLayoutParams(8);
        params3.addRule(RelativeLayout.LEFT_OF, 105);
        addView(zeroKey, params3);
        keys.add(zeroKey);
    }

    // Adds the digit keys start..end, placed above the key with id base
    private void addDigitRow(int start, int end, int base) {
        for (int i = start; i <= end; i++) {
            // Ids are 991 + digit, giving 992-1000.
            int number = 991 + i;
            KeyButton button = createKey((char) (i + '0'), number);
            LayoutParams params;
            // i % 3 picks the column. A remainder of 1 (digits 1, 4, 7) uses rule 1; 2 (digits 2,
            // 5, 8) sits RIGHT_OF the key before it; 0 (digits 3, 6, 9) uses rule 2. For i = 8,
            // the id is 999 and the key is placed right of 998, which is digit 7.
            if (i % COLUMN_COUNT == 1) {
                params = createKeyLayoutParams(1);
            } else if (i % COLUMN_COUNT == 2) {
                params = createKeyLayoutParams(0);
                int relativeTarget = number - 1;
                params.addRule(RelativeLayout.RIGHT_OF, relativeTarget);
            } else {
                params = createKeyLayoutParams(2);
            }
            params.addRule(RelativeLayout.ABOVE, base);
            addView(button, params);
            // Keys are appended in call order, which the indices in getKeyAt depend on.
            keys.add(button);
        }
    }

    /**
     * Same toggle construction as createKeys.
     */
    private void addSymbolToggle() {
        symbolToggleView = createKeyImage(103);
        if(symbolKeyboardDisplay){
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/symbolletter.png", symbolToggleView, (int)(layout.keySize.width*0.8), (int)( layout.keySize.height*0.8));

        }else{
            BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/changeletter.png", symbolToggleView, (int)(layout.keySize.width*0.8), (int)( layout.keySize.height*0.8));
        }
        LayoutParams params = createKeyLayoutParams(9);
        addView(symbolToggleView, params);
    }

    /**
     * Same done construction as createKeys, with id 106 and rule 9.
     */
    private void addDoneButton() {
        doneView = createKeyImage(106);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/done.png", doneView, layout.keySize.width, layout.keySize.height);
        LayoutParams params = createKeyLayoutParams(9);
        addView(doneView, params);
    }

    /**
     * Same backspace construction as createKeys, with id 105 and rule 10.
     */
    private void addBackspaceButton() {
        backspaceView = createKeyImage(105);
        BitmapCache.loadScaledImage("/cmbc_mobile_bank_picture/backspace.png", backspaceView, layout.keySize.width, layout.keySize.height);
        LayoutParams params = createKeyLayoutParams(10);
        addView(backspaceView, params);
    }

    /**
     * Same digit 0 construction as createKeys: id 991, left of backspace, and index 0 in keys.
     */
    private void addZeroKey() {
        KeyButton zero = createKey('0', 991);
        LayoutParams params = createKeyLayoutParams(8);
        params.addRule(RelativeLayout.LEFT_OF, 105);
        addView(zero, params);
        keys.add(zero);
    }

    private LayoutParams createKeyLayoutParams(int alignRule) {
        // Every cell uses the standard key size with no margin; only the alignment rule differs.
        return createLayoutParams(layout.keySize.width, layout.keySize.height, alignRule, 0);
    }

    @Override
    protected final KeyButton createKey(char code, int number) {
        // Every digit key passes through here and gets the background that matches the layout.
        KeyButton key = super.createKey(code, number);
        if (isLargeLayout) {
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/numbt.png", key);
        } else {
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/button.png", key);
        }
        return key;
    }

    @Override
    final View getKeyAt(int x, int y) {
        View key;
        // a negative y lies outside the key area
        if (y < 0) {
            key = placeholder;
        } else {
            int rowIndex = getRowIndex(y, layout.padding.height, ROW_COUNT);
            // All rows share one left edge at the padding and the same three columns.
            int columnIndex = getColumnIndex(x, layout.padding.width, COLUMN_COUNT);
            // Row 0 maps to keys 7-9 (digits 1-3), row 1 to keys 4-6, and row 2 to keys 1-3
            // (digits 7-9).
            switch (rowIndex) {
                case 0:
                    // 1-3
                    key = keys.get(ROW_START_7 + columnIndex);
                    break;
                case 1:
                    // 4-6
                    key = keys.get(ROW_START_4 + columnIndex);
                    break;
                case 2:
                    // 7-9
                    key = keys.get(ROW_START_1 + columnIndex);
                    break;
                case 3:
                    // Column 0 is whichever of toggle and done setToggleState made visible; column
                    // 1 is digit 0 at index 0.
                    if (columnIndex == 0) {
                        key = symbolToggleShown ? symbolToggleView : doneView;
                    } else if (columnIndex == 1) {
                        key = keys.get(0);
                    } else {
                        key = backspaceView;
                    }
                    break;
                default:
                    // Any row index outside 0-3 throws.
                    throw new RuntimeException("Invalid Row");
            }
        }
        return key;
    }

    @Override
    final void showPressed(View view) {
        // Digit keys get a pressed background in both layouts; the other image keys get numbt.png.
        if (view instanceof KeyButton) {
            if(isLargeLayout){
                BitmapCache.loadBackground("/cmbc_mobile_bank_picture/numbt_pressed.png", view);
            }else{
                BitmapCache.loadBackground("/cmbc_mobile_bank_picture/button_press.png", view);
            }
        } else if (view instanceof ImageView) {
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/numbt.png", view);
        }
    }

    @Override
    final void showReleased(View view) {
        // Digit keys go back to the background createKey gave them, and the other image keys get
        // letter.png.
        if (view instanceof KeyButton) {

            if(isLargeLayout){
                BitmapCache.loadBackground("/cmbc_mobile_bank_picture/numbt.png",view);
            }else{
                BitmapCache.loadBackground("/cmbc_mobile_bank_picture/button.png",view);
            }
        } else if (view instanceof ImageView) {
            BitmapCache.loadBackground("/cmbc_mobile_bank_picture/letter.png", view);
        }
    }

    @Override
    final void dispatchClick(View view) {
        // Nothing is sent while no listener is set. The toggle reports onCancel while
        // symbolKeyboardDisplay is true and onSpace otherwise.
        if (listener != null) {
            if (view instanceof KeyButton) {
                listener.onKeyClick(view);
            } else if (view == backspaceView) {
                listener.onBackspace();
            } else if (view == symbolToggleView) {
                if(symbolKeyboardDisplay){
                    listener.onCancel();
                }else{
                    listener.onSpace();
                }
            } else if (view == doneView) {
                listener.done();
            }
        }
    }

    public final void setSymbolKeyboardDisplay(boolean display) {
        // Only stores the flag. The toggle icon keeps its current image until updateLetterIcon
        // runs, while click routing follows the new value at once.
        this.symbolKeyboardDisplay = display;
    }

    private boolean isSymbolKeyboardDisplay() {
        return symbolKeyboardDisplay;
    }

}

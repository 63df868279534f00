/*
 * Concrete keyboard with letter rows above a bar of change-number, space and done keys, laid out
 * by RelativeLayout rules that chain views to sibling ids. computeLayout picks phone or large
 * reference sizes and precomputes per-row left insets. createKeys then adds views in a fixed
 * order, leaving keys with the bottom letter row first, then middle, then top. getKeyAt maps
 * touches using those insets and offsets, showPressed and showReleased swap backgrounds, and
 * dispatchClick calls the KeyboardListener or toggles shift locally.
 */
package com.lorvatix.mobile.keyboard2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.keyboard.KeyButton;
import com.lorvatix.mobile.keyboard.KeyboardConfig;
import com.lorvatix.mobile.keyboard2.KeyboardLayout.Size;

public final class KeyboardView extends AbstractKeyboard {

    private final static int COLUMN_COUNT = 10;
    /**
     * Start indices in keys of the middle and top letter rows, since the bottom row is added
     * first; ROW1_OFFSET also serves as the bottom row's column count in getKeyAt.
     */
    private final static int ROW1_OFFSET = 7;
    private final static int ROW0_OFFSET = 16;
    /**
     * Reference design sizes in pixels; KeyboardLayout stretches the design width to the screen
     * and scales the rest by the same factor.
     */
    private final static Size PHONE_KEY_SIZE = new Size(54, 78);
    private final static Size PHONE_KEYBOARD_SIZE = new Size(640, 432); // 640 x 432
    private final static Size PHONE_MARGIN = new Size(5, 15);
    private final static Size TABLET_KEY_SIZE = new Size(176, 148); // 176 x 148
    private final static Size TABLET_KEYBOARD_SIZE = new Size(2048, 760); // 2048 x 760
    private final static Size TABLET_MARGIN = new Size(15, 21);
    private final static int ROW_COUNT = 4;
    private ImageView shiftKey;
    private ImageView backspaceKey;
    private ImageView doneKey;
    private ImageView changeNumberKey;
    private ImageView spaceKey;

    public boolean shifted;

    public KeyboardView(Context context) {
        super(context);
        createKeys();
    }

    private KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createKeys();
    }

    private KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createKeys();
    }

    //// Accessors ////

    public final int getWideKeyWidth() {
        // Returns the popup size, twice the key size in each direction.
        return layout.popupSize.width;
    }

    public final int getWideKeyHeight() {
        return layout.popupSize.height;
    }

    public final boolean isShifted() {
        return shifted;
    }

    /**
     * Toggles only when shifted, so repeated calls leave the keys lowercase.
     */
    public final void unshift() {
        if (!shifted) {
            return;
        }
        toggleShift();
    }

    /**
     * Refreshes the space icon at once, so the new flag shows without a press.
     */
    public final void setIsBlankSpace(boolean isBlankSpace) {
        this.blankSpace = isBlankSpace;
        setImage(spaceKey, getSpaceIcon());
    }

    @Override
    public final boolean isBlankSpace() {
        return blankSpace;
    }

    //// Events handling ////

    private int[] columnStarts;

    @Override
    final View getKeyAt(int x, int y) {
        // Touches above the view give the placeholder, which dispatchClick ignores.
        if (y < 0) {
            return placeholder;
        }
        // Get row and column index
        final int rowIndex = getRowIndex(y, layout.padding.height, ROW_COUNT);
        // Columns per row: 10 on top, 9 in the indented middle row, ROW1_OFFSET in the bottom
        // letter row, and 1 in the control row, where only x thresholds pick the key.
        final int COLUMN_COUNTs[] = {COLUMN_COUNT, COLUMN_COUNT - 1, ROW1_OFFSET, 1};
        // Phone example: width 1080, row 2 inset 150 gives column width (1080 - 300) / 7 = 111. So
        // x = 600 is column 4, which selects keys.get(4), the fifth bottom-row letter.
        final int columnIndex = getColumnIndex(x, columnStarts[rowIndex], COLUMN_COUNTs[rowIndex]);
        // Return corresponding button
        View v;
        switch (rowIndex) {
            case 0:
                v = keys.get(ROW0_OFFSET + columnIndex);
                break;
            case 1:
                v = keys.get(ROW1_OFFSET + columnIndex);
                break;
            case 2:
                // Left of the inset is shift and the mirrored strip at the right edge is
                // backspace, so side keys are chosen by x alone.
                if (x <= columnStarts[rowIndex]) {
                    v = shiftKey;
                } else if (x >= layout.keyboardSize.width - columnStarts[rowIndex]) {
                    v = backspaceKey;
                } else {
                    v = keys.get(columnIndex);
                }
                break;
            case 3:
                if (x <= columnStarts[rowIndex]) {
                    v = changeNumberKey;
                } else if (x >= layout.keyboardSize.width - columnStarts[rowIndex]) {
                    v = doneKey;
                } else {
                    v = spaceKey;
                }
                break;
            default:
                // Unreachable while getRowIndex clamps to 0..3.
                throw new RuntimeException("Invalid Row");
        }
        return v;
    }

    @Override
    final void showPressed(View v) {
        String res = null;
        // KeyButton is tested first, so letter keys never reach the image branches. Phone letters
        // keep their background while pressed, and non-space image keys get numbt.png.
        if (v instanceof KeyButton) {
            if (!isLargeLayout) {
                return;
            }
            res = "/cmbc_mobile_bank_picture/bt_pressed.png";
        } else if (v instanceof ImageView) {
            if (v == spaceKey) {
                if (blankSpace) {
                    if (!isTablet && !isLandscape) {
                        res = "/cmbc_mobile_bank_picture/blank_space_press.png";
                    } else {
                        if (isTablet && !isLandscape) {
                            res = "/cmbc_mobile_bank_picture/blank_space_pad_ver_pressed.png";
                        } else {
                            res = "/cmbc_mobile_bank_picture/blank_space_pad_pressed.png";
                        }
                    }
                } else {
                    if (!isTablet && !isLandscape) {
                        res = "/cmbc_mobile_bank_picture/space_press.png";
                    } else {
                        if (isTablet && !isLandscape) {
                            res = "/cmbc_mobile_bank_picture/space_pad_ver_pressed.png";
                        } else {
                            res = "/cmbc_mobile_bank_picture/space_pad_pressed.png";
                        }
                    }
                }
            } else {
                res = "/cmbc_mobile_bank_picture/numbt.png";
            }
        } else {
            return;
        }
        setImage((ImageView) v, res);
    }

    /**
     * Undoes showPressed: large-layout letters return to bt.png, control images to letter.png, and
     * space to its normal icon.
     */
    @Override
    final void showReleased(View v) {
        if (v instanceof KeyButton) {
            if (isLargeLayout) {
                setImage((ImageView) v, "/cmbc_mobile_bank_picture/bt.png");
            }
        } else if (v instanceof ImageView) {
            if (v != spaceKey) {
                setImage((ImageView) v, "/cmbc_mobile_bank_picture/letter.png");
            } else {
                setImage((ImageView) v, getSpaceIcon());
            }
        }
    }

    @Override
    final void dispatchClick(View v) {
        // Without a listener even shift stops working. Shift never reaches the listener, and the
        // space key and placeholder match no branch.
        if (listener == null) {
            return;
        }
        if (v instanceof KeyButton) {
            listener.onKeyClick(v);
        } else if (v == shiftKey) {
            toggleShift();
        } else if (v == backspaceKey) {
            listener.onBackspace();
        } else if (v == changeNumberKey) {
            listener.onChangeNumber();
        } else if (v == doneKey) {
            listener.done();
        }
    }

    //// Views creation ////

    @Override
    protected final void computeLayout() {
        // The tablet reference sizes are used for any large layout, including a landscape phone.
        this.layout = new KeyboardLayout(displaySize, isLargeLayout ? TABLET_KEYBOARD_SIZE : PHONE_KEYBOARD_SIZE, isLargeLayout ? TABLET_KEY_SIZE : PHONE_KEY_SIZE, isLargeLayout ? TABLET_MARGIN : PHONE_MARGIN, ROW_COUNT, COLUMN_COUNT);
        // Left inset per row: padding; plus a margin and half a key; plus two margins and the
        // special width; plus two margins and the wide width. Phone example: 5, 58, 150, 234.
        this.columnStarts = new int[]{layout.padding.width, layout.padding.width + layout.keyMargin.width + layout.keySize.width / 2, layout.padding.width + layout.keyMargin.width * 2 + layout.specialKeySize.width, layout.padding.width + layout.keyMargin.width * 2 + layout.wideKeySize.width,};
    }

    // Align flags: 1 left, 2 right, 4 top, 8 bottom
    @Override
    protected final void createKeys() {
        // changenumber Key
        changeNumberKey = createKeyImage(102);
        // Change-number comes first because the space, shift and bottom-letter rules refer to id
        // 102; its icon fills 80% of the wide width.
        setImage(changeNumberKey, "/cmbc_mobile_bank_picture/changenumber.png", (int) (layout.wideKeySize.width * 0.8), layout.wideKeySize.height);
        // Align 9 is left|bottom, with a fifth of the wide width on its right margin; done mirrors
        // it with 10 and a left margin.
        RelativeLayout.LayoutParams changenumberKeyLp = createWideKeyParams(9, layout.wideKeySize.width / 5);
        addView(changeNumberKey, changenumberKeyLp);

        // done Key
        doneKey = createKeyImage(101);
        setImage(doneKey, "/cmbc_mobile_bank_picture/done.png", (int) (layout.wideKeySize.width * 0.8), layout.wideKeySize.height);
        RelativeLayout.LayoutParams doneKeyLp = createWideKeyParams(10, layout.wideKeySize.width / 5);
        addView(doneKey, doneKeyLp);

        // Space Key
        spaceKey = createKeyImage(104);
        setImage(spaceKey, getSpaceIcon());
        RelativeLayout.LayoutParams spaceKeyLp = createLayoutParams(layout.spaceSize.width, layout.spaceSize.height, 8, 0);
        spaceKeyLp.addRule(RIGHT_OF, 102);
        addView(spaceKey, spaceKeyLp);

        // Last Row
        shiftKey = createKeyImage(1027);
        setImage(shiftKey, "/cmbc_mobile_bank_picture/shift.png", layout.specialKeySize.width, layout.specialKeySize.height);
        // Align 1 is left, with an eighth of the special width added on its right; backspace
        // mirrors it with 2.
        RelativeLayout.LayoutParams shiftKeyLp = createSpecialKeyParams(1, layout.specialKeySize.width / 8);
        shiftKeyLp.addRule(ABOVE, 102);
        addView(shiftKey, shiftKeyLp);

        // Bottom letters take ids from 1020, each right of the previous (the first right of shift,
        // 1027), all above change-number. They enter keys first, as getKeyAt's offsets require.
        for (int i = 0; i < KeyboardConfig.bottomLetterRow.length; i++) {
            KeyButton b = createKey(KeyboardConfig.bottomLetterRow[i], 1020 + i);
            RelativeLayout.LayoutParams symbolKeyLp = createKeyParams(0, 0);
            symbolKeyLp.addRule(ABOVE, 102);
            if (i == 0) {
                symbolKeyLp.addRule(RIGHT_OF, 1027);
            } else {
                symbolKeyLp.addRule(RIGHT_OF, 1019 + i);
            }
            addView(b, symbolKeyLp);
            keys.add(b);
        }

        backspaceKey = createKeyImage(100);
        setImage(backspaceKey, "/cmbc_mobile_bank_picture/backspace.png", layout.specialKeySize.width, layout.specialKeySize.height);
        RelativeLayout.LayoutParams backspaceKeyLp = createSpecialKeyParams(2, layout.specialKeySize.width / 8);
        backspaceKeyLp.addRule(ABOVE, 102);
        addView(backspaceKey, backspaceKeyLp);

        // Second Row
        for (int i = 0; i < KeyboardConfig.middleLetterRow.length; i++) {
            KeyButton b = createKey(KeyboardConfig.middleLetterRow[i], 1011 + i);
            RelativeLayout.LayoutParams symbolKeyLp;
            if (i == 0) {
                symbolKeyLp = createKeyParams(1, 0);
                // Replaces the margins so the first middle key starts half a key plus two margins
                // past the padding, just inside columnStarts[1].
                symbolKeyLp.setMargins(layout.keySize.width / 2 + layout.keyMargin.width * 2 + layout.padding.width, layout.keyMargin.height, layout.keyMargin.width, layout.keyMargin.height);
            } else {
                symbolKeyLp = createKeyParams(0, 0);
                symbolKeyLp.addRule(RIGHT_OF, 1010 + i);
            }
            symbolKeyLp.addRule(ABOVE, 1027);
            addView(b, symbolKeyLp);
            keys.add(b);
        }

        for (int i = 0; i < KeyboardConfig.topLetterRow.length; i++) {
            KeyButton b = createKey(KeyboardConfig.topLetterRow[i], 1001 + i);
            RelativeLayout.LayoutParams symbolKeyLp;
            if (i == 0) {
                symbolKeyLp = createKeyParams(1, 0);
            } else {
                symbolKeyLp = createKeyParams(0, 0);
                symbolKeyLp.addRule(RIGHT_OF, 1000 + i);
            }
            // The top row stacks above the first middle key, id 1011, just as the middle row
            // stacks above shift.
            symbolKeyLp.addRule(ABOVE, 1011);
            addView(b, symbolKeyLp);
            keys.add(b);
        }

    }

    /**
     * Same steps as the top-row loop in createKeys; its ABOVE rule needs id 1011 already present.
     */
    private void addTopLetterRow() {
        for (int i = 0; i < KeyboardConfig.topLetterRow.length; i++) {
            KeyButton b = createKey(KeyboardConfig.topLetterRow[i], 1001 + i);
            RelativeLayout.LayoutParams symbolKeyLp;
            if (i == 0) {
                symbolKeyLp = createKeyParams(1, 0);
            } else {
                symbolKeyLp = createKeyParams(0, 0);
                symbolKeyLp.addRule(RIGHT_OF, 1000 + i);
            }
            symbolKeyLp.addRule(ABOVE, 1011);
            addView(b, symbolKeyLp);
            keys.add(b);
        }
    }

    /**
     * Same steps as the middle-row loop in createKeys; its ABOVE rule refers to shift, id 1027.
     */
    private void addMiddleLetterRow() {
        for (int i = 0; i < KeyboardConfig.middleLetterRow.length; i++) {
            KeyButton b = createKey(KeyboardConfig.middleLetterRow[i], 1011 + i);
            RelativeLayout.LayoutParams symbolKeyLp;
            if (i == 0) {
                symbolKeyLp = createKeyParams(1, 0);
                symbolKeyLp.setMargins(layout.keySize.width / 2 + layout.keyMargin.width * 2 + layout.padding.width, layout.keyMargin.height, layout.keyMargin.width, layout.keyMargin.height);
            } else {
                symbolKeyLp = createKeyParams(0, 0);
                symbolKeyLp.addRule(RIGHT_OF, 1010 + i);
            }
            symbolKeyLp.addRule(ABOVE, 1027);
            addView(b, symbolKeyLp);
            keys.add(b);
        }
    }

    /**
     * Same steps as the shift, bottom-letter and backspace part of createKeys; its rules refer to
     * change-number, id 102.
     */
    private void addBottomLetterRow() {
        shiftKey = createKeyImage(1027);
        setImage(shiftKey, "/cmbc_mobile_bank_picture/shift.png", layout.specialKeySize.width, layout.specialKeySize.height);
        RelativeLayout.LayoutParams shiftKeyLp = createSpecialKeyParams(1, layout.specialKeySize.width / 8);
        shiftKeyLp.addRule(ABOVE, 102);
        addView(shiftKey, shiftKeyLp);

        for (int i = 0; i < KeyboardConfig.bottomLetterRow.length; i++) {
            KeyButton b = createKey(KeyboardConfig.bottomLetterRow[i], 1020 + i);
            RelativeLayout.LayoutParams symbolKeyLp = createKeyParams(0, 0);
            symbolKeyLp.addRule(ABOVE, 102);
            if (i == 0) {
                symbolKeyLp.addRule(RIGHT_OF, 1027);
            } else {
                symbolKeyLp.addRule(RIGHT_OF, 1019 + i);
            }
            addView(b, symbolKeyLp);
            keys.add(b);
        }

        backspaceKey = createKeyImage(100);
        setImage(backspaceKey, "/cmbc_mobile_bank_picture/backspace.png", layout.specialKeySize.width, layout.specialKeySize.height);
        RelativeLayout.LayoutParams backspaceKeyLp = createSpecialKeyParams(2, layout.specialKeySize.width / 8);
        backspaceKeyLp.addRule(ABOVE, 102);
        addView(backspaceKey, backspaceKeyLp);
    }

    /**
     * Same steps as the control-key part of createKeys; change-number is added before space
     * because space's RIGHT_OF rule refers to it.
     */
    private void addControlButtons() {
        // changenumber Key
        changeNumberKey = createKeyImage(102);
        setImage(changeNumberKey, "/cmbc_mobile_bank_picture/changenumber.png", (int) (layout.wideKeySize.width * 0.8), layout.wideKeySize.height);
        RelativeLayout.LayoutParams changenumberKeyLp = createWideKeyParams(9, layout.wideKeySize.width / 5);
        addView(changeNumberKey, changenumberKeyLp);

        // done Key
        doneKey = createKeyImage(101);
        setImage(doneKey, "/cmbc_mobile_bank_picture/done.png", (int) (layout.wideKeySize.width * 0.8), layout.wideKeySize.height);
        RelativeLayout.LayoutParams doneKeyLp = createWideKeyParams(10, layout.wideKeySize.width / 5);
        addView(doneKey, doneKeyLp);

        // Space Key
        spaceKey = createKeyImage(104);
        setImage(spaceKey, getSpaceIcon());
        RelativeLayout.LayoutParams spaceKeyLp = createLayoutParams(layout.spaceSize.width, layout.spaceSize.height, 8, 0);
        spaceKeyLp.addRule(RIGHT_OF, 102);
        addView(spaceKey, spaceKeyLp);
    }

    /**
     * Extra Wide Key
     */
    private RelativeLayout.LayoutParams createWideKeyParams(int align, int xMargin) {
        return createLayoutParams(layout.wideKeySize.width, layout.wideKeySize.height, align, xMargin);
    }

    /**
     * Normal Key
     */
    private RelativeLayout.LayoutParams createKeyParams(int align, int xMargin) {
        // Normal keys get no extra side margin: 0 is passed whatever xMargin holds.
        return createLayoutParams(layout.keySize.width, layout.keySize.height, align, 0);
    }

    /**
     * Wide Key
     */
    private RelativeLayout.LayoutParams createSpecialKeyParams(int align, int xMargin) {
        return createLayoutParams(layout.specialKeySize.width, layout.specialKeySize.height, align, xMargin);
    }

    @Override
    protected final KeyButton createKey(char c, int id) {
        KeyButton key = super.createKey(c, id);
        // Letters use bt.png in the large layout and the nine-patch button.9.png on phones.
        setImage(key, isLargeLayout ? "/cmbc_mobile_bank_picture/bt.png" : "/cmbc_mobile_bank_picture/button.9.png");
        return key;
    }

    /**
     * Relabels every key from its text in the new case, then swaps the shift icon; the listener is
     * not called.
     */
    public void toggleShift() {
        shifted = !shifted;
        for (int i = 0; i < keys.size(); i++) {
            KeyButton k = keys.get(i);
            k.uppercase = shifted;
            k.setLabel(k.uppercase ? k.text.toUpperCase() : k.text.toLowerCase());
        }
        if (shifted) {
            setImage(shiftKey, "/cmbc_mobile_bank_picture/shift_on.png", layout.specialKeySize.width, layout.specialKeySize.height);
        } else {
            setImage(shiftKey, "/cmbc_mobile_bank_picture/shift.png", layout.specialKeySize.width, layout.specialKeySize.height);
        }
    }

    /**
     * Phone portrait uses the plain icon, tablet portrait the pad_ver one, and any landscape
     * screen the pad one. blankSpace picks the blank_space or space family.
     */
    private String getSpaceIcon() {
        String res;
        if (blankSpace) {
            if (!isTablet && !isLandscape) {
                res = "/cmbc_mobile_bank_picture/blank_space.png";
            } else {
                if (isTablet && !isLandscape) {
                    res = "/cmbc_mobile_bank_picture/blank_space_pad_ver.png";
                } else {
                    res = "/cmbc_mobile_bank_picture/blank_space_pad.png";
                }
            }
        } else {
            if (!isTablet && !isLandscape) {
                res = "/cmbc_mobile_bank_picture/space.png";
            } else {
                if (isTablet && !isLandscape) {
                    res = "/cmbc_mobile_bank_picture/space_pad_ver.png";
                } else {
                    res = "/cmbc_mobile_bank_picture/space_pad.png";
                }
            }
        }
        return res;
    }

    /**
     * Pressed counterpart of getSpaceIcon, using the same three-way choice.
     */
    private String getSpacePressedIcon() {
        String res;
        if (blankSpace) {
            if (!isTablet && !isLandscape) {
                res = "/cmbc_mobile_bank_picture/blank_space_press.png";
            } else {
                if (isTablet && !isLandscape) {
                    res = "/cmbc_mobile_bank_picture/blank_space_pad_ver_pressed.png";
                } else {
                    res = "/cmbc_mobile_bank_picture/blank_space_pad_pressed.png";
                }
            }
        } else {
            if (!isTablet && !isLandscape) {
                res = "/cmbc_mobile_bank_picture/space_press.png";
            } else {
                if (isTablet && !isLandscape) {
                    res = "/cmbc_mobile_bank_picture/space_pad_ver_pressed.png";
                } else {
                    res = "/cmbc_mobile_bank_picture/space_pad_pressed.png";
                }
            }
        }
        return res;
    }

}

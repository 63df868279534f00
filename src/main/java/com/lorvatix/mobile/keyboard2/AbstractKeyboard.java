/*
 * Base RelativeLayout for an on-screen keyboard. Every constructor runs init, which measures the
 * default display, sets the tablet, landscape and large-layout flags, and then calls the
 * subclass's computeLayout to build the KeyboardLayout geometry. A subclass then adds its key
 * views with createKeyImage, createKey and createLayoutParams, which place them around the
 * layout's padding and margins. Touch handling goes through the abstract getKeyAt, showPressed,
 * showReleased and dispatchClick. getColumnIndex and getRowIndex turn a touch point into grid
 * indices using the same layout numbers.
 */
package com.lorvatix.mobile.keyboard2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.keyboard.BitmapCache;
import com.lorvatix.mobile.keyboard.KeyButton;
import com.lorvatix.mobile.keyboard2.KeyboardLayout.Size;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractKeyboard extends RelativeLayout {
	protected KeyboardLayout layout;
    protected KeyboardListener listener;
    protected Size displaySize;
    protected boolean blankSpace;
    protected boolean isTablet;
    protected boolean isLandscape;
    protected boolean isLargeLayout;
    protected List<KeyButton> keys;
    protected View placeholder;
    private Context mContext;

    public AbstractKeyboard(Context context) {
        super(context);
        init(context);
    }

    public AbstractKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void setListener(KeyboardListener keyboardListener) {
        this.listener = keyboardListener;
    }

    public final int getKeyboardHeight() {
        return layout.keyboardSize.height;
    }

    public final int getKeyboardWidth() {
        return layout.keyboardSize.width;
    }

    private int getScreenWidth() {
        return layout.screenSize.width;
    }

    public final int getScreenHeight() {
        return layout.screenSize.height;
    }

    public boolean isBlankSpace() {
        return blankSpace;
    }

    private void setBlankSpace(boolean blankSpace2) {
        blankSpace = blankSpace2;
    }

    public final boolean isLargeLayoutFlag() {
        return isLargeLayout;
    }

    abstract View getKeyAt(int x, int y);

    abstract void showPressed(View v);

    abstract void showReleased(View v);

    abstract void dispatchClick(View v);

    protected abstract void computeLayout();

    protected abstract void createKeys();

    /**
     * Called first by each constructor. computeLayout runs here, inside the superclass
     * constructor, before subclass field initializers and constructor bodies. So it may use only
     * these flags, and any subclass field initializer would run afterwards and overwrite what it
     * assigned.
     */
    private void init(Context context) {
        mContext = context;
        placeholder = new View(context);
        keys = new ArrayList<KeyButton>();
        int w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int h = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        displaySize = new Size(w, h);
        // check if is tablet
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Diagonal pixels over 160 times density approximates inches: 1080x1920 at density 3.0
        // gives about 2202.9 / 480 = 4.59, below the 6.8 tablet threshold.
        double diag = Math.sqrt(Math.pow((double) metrics.widthPixels, 2.0) + Math.pow((double) metrics.heightPixels, 2.0));
        diag /= (160.0F * metrics.density);
        BigDecimal diagonal = new BigDecimal(diag);
        // Rounded to two decimals half-up before the comparison, so 6.799 becomes 6.80 and counts
        // as a tablet.
        diagonal = diagonal.setScale(2, BigDecimal.ROUND_HALF_UP);
        // Large layout is tablet or landscape, so a phone turned sideways also gets the large
        // layout.
        isTablet = diagonal.doubleValue() >= 6.8;

        // check if is landscape
        isLandscape = displaySize.width > displaySize.height;
        // check if is large layout
        isLargeLayout = isTablet || isLandscape;
        // compute key and keyboard size
        computeLayout();
    }

    /**
     * View and ViewGroups create functions
     */
    protected final RelativeLayout.LayoutParams createLayoutParams(int width, int height, int align,
                                                                   int xMargin) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // Each side gets keyMargin. The aligned parent edge also gets the padding, and xMargin
        // lands on the side opposite the alignment. Example: align 9 (left|bottom) with xMargin 10
        // gives left = keyMargin.width + padding.width, right = keyMargin.width + 10, top =
        // keyMargin.height, bottom = keyMargin.height + padding.height.
        lp.setMargins(layout.keyMargin.width + (hasLeft(align) ? layout.padding.width : 0) + (hasRight(align) ? xMargin : 0), layout.keyMargin.height + (hasTop(align) ? layout.padding.height : 0), layout.keyMargin.width + (hasRight(align) ? layout.padding.width : 0) + (hasLeft(align) ? xMargin : 0), layout.keyMargin.height + (hasBottom(align) ? layout.padding.height : 0));
        if (hasLeft(align)) {
            lp.addRule(ALIGN_PARENT_LEFT);
        }
        if (hasRight(align)) {
            lp.addRule(ALIGN_PARENT_RIGHT);
        }
        if (hasBottom(align)) {
            lp.addRule(ALIGN_PARENT_BOTTOM);
        }
        if (hasTop(align)) {
            lp.addRule(ALIGN_PARENT_TOP);
        }
        return lp;
    }

    /**
     * Bit flags for the align argument, combinable by OR, as in 9 for left plus bottom.
     */
    private static int FLAG_LEFT = 1;
    private static int FLAG_RIGHT = 1 << 1;
    private static int FLAG_TOP = 1 << 2;
    private static int FLAG_BOTTOM = 1 << 3;
    private static int NONE = 0;

    private static boolean hasLeft(int align) {
        return (align & FLAG_LEFT) != NONE;
    }

    private static boolean hasRight(int align) {
        return (align & FLAG_RIGHT) != NONE;
    }

    private static boolean hasTop(int align) {
        return (align & FLAG_TOP) != NONE;
    }

    private static boolean hasBottom(int align) {
        return (align & FLAG_BOTTOM) != NONE;
    }

    /**
     * Sets letter.png as the background; callers load the icon itself with the four-argument
     * setImage.
     */
    protected final ImageView createKeyImage(int id) {
        ImageView image = new ImageView(mContext);
        image.setId(id);
        setImage(image, "/cmbc_mobile_bank_picture/letter.png");
        image.setPadding(0, 0, 0, 0);
        return image;
    }

    protected static void setImage(ImageView image, String path, int width, int height) {
    	BitmapCache.loadScaledImage(path, image, width, height);
    }

    protected static void setImage(View view, String path) {
    	BitmapCache.loadBackground(path, view);
    }

    protected KeyButton createKey(char c, int id) {
        KeyButton key = new KeyButton(mContext);
        key.setLabel(String.valueOf(c));
        key.setId(id);
        if(key.textPaint != null) {
        	key.textPaint.setFakeBoldText(false);
        }
        key.setPadding(0, 0, 0, 0);
        return key;
    }

    /**
     * Splits the width minus xDelta on each side into equal columns and clamps to the last one.
     * Touches left of xDelta, or a zero column width, give 0. Example: width 1080, xDelta 150, 7
     * columns gives column width 111, and x = 600 gives 450 / 111 = 4.
     */
    protected final int getColumnIndex(int x, final int xDelta, int columns) {
        int width = (layout.keyboardSize.width - 2 * xDelta) / columns;
        int i = 0;
        if (width != 0 && x >= xDelta) {
            i = (x - xDelta) / width;
            if (i >= columns) {
                i = columns - 1;
            }
        }
        return i;
    }

    /**
     * Cuts the height minus yDelta top and bottom into four bands measured from
     * layout.padding.height, clamped to 0..3. Example: height 729, padding 2 gives band 181, and y
     * = 400 gives 398 / 181 = 2.
     */
    protected final int getRowIndex(int y, final int yDelta, int rows) {
        int height = (layout.keyboardSize.height - yDelta * 2) / 4;
        int i = 0;
        if (height != 0 && y >= yDelta) {
            i = (y - layout.padding.height) / height;
            if (i >= 4) {
                i = 3;
            }
        }
        return i;
    }

}

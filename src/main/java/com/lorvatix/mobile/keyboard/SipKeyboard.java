/*
 * Builds a soft keyboard window docked at the bottom of an Activity. Each accepted key press is
 * passed to a native call on cryptor.handle, while this class keeps only a character count in
 * inputLength. Mode 0 stacks three keyboard views in rootLayout and switches the visible one
 * through the KeyboardListener callbacks; any other mode builds a single numericKeyboard. show()
 * and dismiss() add and remove rootLayout through the WindowManager and notify keyboardListener,
 * while showPreview() and hidePreview() manage a separate floating key window. Each setter and
 * query below makes one native call on cryptor.handle and rethrows a non-zero error code as
 * CodeException.
 */
package com.lorvatix.mobile.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.keyboard2.KeyTouchListener;
import com.lorvatix.mobile.keyboard2.KeyboardView;
import com.lorvatix.mobile.keyboard2.LetterKeyboard;
import com.lorvatix.mobile.keyboard2.SymbolKeyboard;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipcryptor.CodeException;
import com.lorvatix.mobile.sipcryptor.JniResult;
import com.lorvatix.mobile.sipcryptor.SipCryptor;
import com.lorvatix.mobile.sipcryptor.SipCryptorJni;
import com.lorvatix.mobile.sipedit.SipEditText;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 键盘管理类
 */
@SuppressLint("ClickableViewAccessibility")
public class SipKeyboard implements com.lorvatix.mobile.keyboard2.KeyboardListener {
    /**
     * Compared only in the constructor: 0 builds the three-view layout, and any other value builds
     * the numeric-only layout.
     */
    private static final int QWERTY_MODE = 0;

    private static final int NUMBER_MODE = 1;

    private static int lastMode = QWERTY_MODE;
    private static int mode = NUMBER_MODE;
    private static int previousMode = QWERTY_MODE;
    private static int defaultMode = NUMBER_MODE;

    /**
     * Set from the keyboard view built by the init method; show() uses height as the window
     * height, so both stay 0 after the no-argument constructor.
     */
    private int width = 0;
    public int height = 0;
    public RelativeLayout rootLayout;
    /**
     * <p>Keyboard Activity<p/>
     */
    public Activity activity;
    /**
     * Created only in mode 0, so this and symbolKeyboard are null-checked wherever they are used.
     */
    public KeyboardView letterKeyboard;
    /**
     * 数字和符号键盘
     */
    public SymbolKeyboard numericKeyboard;
    public LetterKeyboard symbolKeyboard;
    /**
     * Exists only in mode 0, sized from the letter keyboard's wide key; the preview methods return
     * early while it is null.
     */
    public KeyButton keyPreview;
    /**
     * 动画变量
     */
    public boolean keyAnimation = false;
    /**
     * 空格键设置变量
     */
    private boolean blankSpace = false;
    /**
     * 显示符号键盘变量
     */
    private boolean symbolKeyboardDisplay;
    /**
     * Its handle is passed to every native call; it stays null after the no-argument constructor
     * until setCryptor supplies one.
     */
    public SipCryptor cryptor;
    /**
     * 输入正则变量
     */
    public String inputRegex = null;
    /**
     * 符合正则变量
     */
    private String matchRegex = null;

    /**
     * Set in show() and cleared in dismiss(); isShowing also requires rootLayout to exist.
     */
    public boolean showing;
    /**
     * Counts characters accepted by the native insert and delete calls; clear() resets it and
     * getPassLevel passes it to the native side.
     */
    public int inputLength = 0;
    public TextChangeListener textChangeListener;

    public KeyboardListener keyboardListener = null;
    /**
     * Read by the outside-touch listener on every event, so each setDismissOnOutsideTouch call
     * changes behaviour through the same field.
     */
    Boolean dismissOnOutsideTouch;

    /**
     * <p>各类参数初始化</p>
     *
     * @param aTheActivity     Activity
     * @param aKeyboardListener 键盘监听器
     * @param aKeyboardMode    键盘显示模式 0:全键盘, 1:数字键盘
     * @throws CodeException 构造异常
     */
    public SipKeyboard(final Activity aTheActivity, final KeyboardListener aKeyboardListener,
                       final int aKeyboardMode) throws CodeException {
        // Must be set before initLetterLayout runs, because that method copies this flag into
        // numericKeyboard.
        symbolKeyboardDisplay = true;
        activity = aTheActivity;
        keyboardListener = aKeyboardListener;
        if (aKeyboardMode == QWERTY_MODE) {
            initLetterLayout();
            // The preview is sized from the letter keyboard's wide key, so the preview window
            // exists only in this mode.
            final int aKeyWidth = letterKeyboard.getWideKeyWidth();
            final int aKeyHeight = letterKeyboard.getWideKeyHeight();
            keyPreview = getOrCreatePreview(aKeyWidth, aKeyHeight);
        } else {
            initNumericLayout();
        }
        cryptor = SipCryptor.create();
    }

    /**
     * Leaves rootLayout, activity and cryptor null: show() and dismiss() return early, and any
     * method reading cryptor.handle needs setCryptor first.
     */
    public SipKeyboard() {
    }

    /**
     * 设置TextChange接口实例
     *
     * @param aListener
     */
    public final void setTextChangeListener(final TextChangeListener aListener) {
        this.textChangeListener = aListener;
    }

    /**
     * 设置是否启用按键动画
     *
     * @param aFlag 是否启用按键动画
     */
    public final void setKeyAnimation(final boolean aFlag) {
        this.keyAnimation = aFlag;
    }

    public final boolean getKeyAnimation() {
        return keyAnimation;
    }

    /**
     * 设置空格键选项
     *
     * @param aBlankSpace 空格键选项
     */
    public final void setIsBlankSpace(final boolean aBlankSpace) {
        // The letter keyboard exists only in mode 0; the field keeps the value either way.
        if (letterKeyboard != null) {
            letterKeyboard.setIsBlankSpace(aBlankSpace);
        }
        blankSpace = aBlankSpace;
    }

    private boolean getIsBlankSpace() {
        return blankSpace;
    }

    /**
     * 设置是否显示符号键盘
     *
     * @param aFlag 是否显示符号键盘
     */
    public final void setSymbolKeyboardDisplay(final boolean aFlag) {
        // Pushes the flag into an already built numericKeyboard; during construction
        // initLetterLayout copies the field instead.
        if (numericKeyboard != null) {
            numericKeyboard.symbolKeyboardDisplay = aFlag;
        }
        symbolKeyboardDisplay = aFlag;
    }

    private boolean isSymbolKeyboardDisplay() {
        return symbolKeyboardDisplay;
    }

    /**
     * 获得SipCryptor对象
     *
     * @return SipCryptor
     */
    public final Serializable getCryptor() {
        // Pairs with setCryptor, which casts the value back to SipCryptor.
        return cryptor;
    }

    /**
     * 设置服务器随机数
     * @param aRandom
     * @throws CodeException
     */
    public final void setServerRandom(final String aRandom) throws CodeException {
        // As in every native wrapper here, any error code other than 0 is rethrown as
        // CodeException with the code as text.
        JniResult aResult = SipCryptorJni.a78a16b72f4c99f92d21680b4b8ffe68f551788be76912a1814bbdb8363de8d7(
                cryptor.handle,
                aRandom);
        if (aResult.getErrorCode() != 0x00) {
            throw new CodeException("" + aResult.getErrorCode(), "SipCryptor SetServerRandom");
        }
    }

    /**
     * 设置输入正则
     *
     * @param aRegex 输入正则
     */
    public final void setInputRegex(final String aRegex) {
        this.inputRegex = aRegex;
    }

    private String getInputRegex() {
        return inputRegex;
    }

    /**
     * 设置匹配正则
     *
     * @param aRegex 匹配正则
     */
    public final void setMatchRegex(final String aRegex) throws CodeException {
        // The field is assigned before the native call, so it holds the new value even if that
        // call throws; null skips the native call.
        this.matchRegex = aRegex;
        if (matchRegex != null) {
            JniResult aResult = SipCryptorJni._9da92f438d10ff6c622bf0825545f423bdd112a14185570f429e32403dc40c64(
                    cryptor.handle, matchRegex);
            if (aResult.getErrorCode() != 0x00) {
                throw new CodeException("" + aResult.getErrorCode(), "SipCryptor SetMatchReg");
            }
        }
    }

    private String getMatchRegex() {
        return matchRegex;
    }

    /**
     * 设置公钥和公钥签名
     *
     * @param aKeyIndex   公钥索引
     * @param aPublicKey  公钥
     * @param aSignature  公钥签名 服务器签名
     * @throws CodeException 自定异常
     */
    public final void setPublicKeyAndSignature(final int aKeyIndex, final String aPublicKey,
                                               final String aSignature) throws CodeException {
        JniResult aResult = SipCryptorJni._49fcf1eeb6b7310cf362c1cc0ecea07044e508995b78be25f588346ff51d8478(
                cryptor.handle,
                aKeyIndex,
                aPublicKey,
                aSignature);
        // Success returns early, and every other code falls through to the throw.
        if (aResult.getErrorCode() == 0x00) {
            return;
        }

        throw new CodeException("" + aResult.getErrorCode(), "SipCryptor setPublicKey");
    }

    /**
     * 清除密码引擎
     *
     * @throws CodeException
     */
    public final void clear() throws CodeException {
        JniResult aResult = SipCryptorJni._6041379f4a47cd05a88bed2eb1e388986e9b89c245505b43a2f2cf91d2e81eef(cryptor.handle);
        if (aResult.getErrorCode() != 0x00) {
            throw new CodeException("" + aResult.getErrorCode(), "SipCryptor ClearAllCharacters");
        }
        // Reset only after the native clear succeeds, so a failure leaves the count as it was.
        inputLength = 0;
    }

    /**
     * 获取加密值
     *
     * @return 加密值
     */
    public final String getEncryptData() throws CodeException {
        JniResult aResult = SipCryptorJni._7f89dffc9bb42e8b5ae1716ec2cbcc3f3fbc041ea1c901ece28de8cd229d3cec(cryptor.handle);
        if (aResult.getErrorCode() != 0x00) {
            throw new CodeException("" + aResult.getErrorCode(), "SipCryptor getEncryptedValue");
        }
        return aResult.getStringResult();
    }

    /**
     * 判断输入值和正则表达式是否匹配
     *
     * @return 判断结果
     */
    public final boolean isInputMatchedRegex() throws CodeException {
        boolean aResult;
        // With no match regex set, the input counts as matching without any native call.
        if (matchRegex == null) {
            aResult = true;
        } else {
            JniResult aJniResult = SipCryptorJni._61680c4c455b2450e411e6ed04275c091f69ba3c2f6e828e994eaf23b1a8e31c(
                    cryptor.handle, matchRegex);
            if (aJniResult.getErrorCode() != 0x00) {
                throw new CodeException("" + aJniResult.getErrorCode(), "SipCryptor CheckCharactersMatchReg");
            }
            aResult = aJniResult.getBoolResult();
        }
        return aResult;
    }

    /**
     * <p>判断两个键盘输入的密码是否一致</p>
     *
     * @param aSipKeyboard SipKeyboard
     * @return 判断结果
     * @throws CodeException 密码引擎异常
     */
    public final boolean isInputMatch(final SipKeyboard aSipKeyboard) throws CodeException {
        // Compares the inputs of two keyboards by passing both native handles, so the other
        // instance also needs a cryptor.
        long aHandle = aSipKeyboard.cryptor.handle;
        JniResult aResult = SipCryptorJni._9789690cffd6a2e820c2eb764a39f4e980ca52b5eeb306afcd661d91f141d507(
                cryptor.handle, aHandle);
        if (aResult.getErrorCode() != 0x00) {
            throw new CodeException("" + aResult.getErrorCode(), "SipCryptor CheckInputValueMatch");
        }
        return aResult.getBoolResult();
    }

    /**
     * 释放密码引擎
     *
     * @throws Throwable
     */
    public final void release() throws Throwable {
        cryptor.release();
    }

    /**
     * 设置弹出时触摸外部是否自动关闭
     *
     * @param aFlag 是否自动关闭
     */
    public final void setDismissOnOutsideTouch(final Boolean aFlag) {
        dismissOnOutsideTouch = aFlag;
        // Each call replaces the previous listener; rootLayout must already exist, so this needs a
        // constructed layout.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View aView, final MotionEvent aMotionEvent) {
                // ACTION_OUTSIDE reaches this view only because show() sets
                // FLAG_WATCH_OUTSIDE_TOUCH on the window.
                if (aMotionEvent.getAction() == MotionEvent.ACTION_OUTSIDE && isShowing()) {
                    if (dismissOnOutsideTouch) {
                        dismiss();
                    }
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }

    /**
     * 获取软键盘输入值长度
     *
     * @return 软键盘输入值长度
     */
    public final int getInputLength() {
        return inputLength;
    }

    /**
     * 设置软键盘输入值长度
     *
     * @param aLength 软键盘输入值长度
     */
    public final void setInputLength(final int aLength) {
        // Changes only the Java-side counter; the native input is untouched, and getPassLevel then
        // uses this value.
        this.inputLength = aLength;
    }

    /**
     * 设置SipCryptor对象
     *
     * @param aCryptor SipCryptor
     */
    public final void setCryptor(final Serializable aCryptor) {
        // Unchecked cast: a value that is not a SipCryptor throws ClassCastException.
        cryptor = (SipCryptor) aCryptor;
    }

    /**
     * 获取输入值强度
     *
     * @return 强度
     */
    public final int[] getPassLevel() throws CodeException {
        // Passes the Java-side count together with the handle.
        JniResult aResult = SipCryptorJni._049fd00c060bd7ff862991b2468a94dcab6571642d45a546084bf4d0f1960ea1(cryptor.handle, inputLength);
        if (aResult.getErrorCode() != 0x00) {
            throw new CodeException("" + aResult.getErrorCode(), "SipCryptor GetPassLevel");
        }
        return aResult.getIntArrayResult();
    }


    /**
     * 是否显示
     *
     * @return true, 是; false, 否
     */
    public final boolean isShowing() {
        // Also checks rootLayout, because the no-argument constructor never builds one.
        return rootLayout != null && showing;
    }

    public final int getHeight() {
        return height;
    }

    private int getWidth() {
        return width;
    }

    /**
     * <p>布局底部显示</p>
     */
    public final void show() {
        // Without a built layout and an Activity nothing is shown and the listener is not
        // notified.
        if (rootLayout == null || activity == null) {
            return;
        }
        // 键盘状态处理
        if (keyboardListener != null) {
            keyboardListener.onShowKeyboard();
        }
        // Skipped in the numeric-only layout, where numericKeyboard is the only view.
        if (letterKeyboard != null) {
            // 字母键盘显示
            letterKeyboard.setVisibility(View.VISIBLE);
            // Clears shift so each showing starts unshifted, with the letter keyboard in front.
            if (letterKeyboard.shifted) {
                letterKeyboard.toggleShift();
            }
            // 数字键盘及符号键盘隐藏
            if (numericKeyboard != null) {
                numericKeyboard.setVisibility(View.GONE);
            }
            if (symbolKeyboard != null) {
                symbolKeyboard.setVisibility(View.GONE);
            }
        }

        WindowManager.LayoutParams aLayoutParams = new WindowManager.LayoutParams();
        aLayoutParams.gravity = Gravity.BOTTOM;
        aLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height comes from the keyboard view chosen at construction, while the width spans the
        // screen.
        aLayoutParams.height = height;
        aLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // FLAG_NOT_FOCUSABLE keeps input focus with the activity window, FLAG_NOT_TOUCH_MODAL lets
        // outside touches reach windows behind, and FLAG_WATCH_OUTSIDE_TOUCH delivers them as
        // ACTION_OUTSIDE to rootLayout's listener.
        aLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        aLayoutParams.format = PixelFormat.RGBA_8888;
        showing = true;
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(
                rootLayout, aLayoutParams);

    }

    public final void dismiss() {
        if (rootLayout == null || activity == null) {
            return;
        }
        // The listener is notified after removal, while show() notifies before adding.
        showing = false;
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
        if (keyboardListener != null) {
            keyboardListener.onHideKeyboard();
        }
    }

    /**
     * 仅在铃声模式为正常时播放按键音
     */
    public final void playClickSound() {
        if (activity == null) {
            return;
        }
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The key sound plays only in RINGER_MODE_NORMAL, at volume 0.5.
        if (!isRingerNotNormal(am)) {
            am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.5f);
        }
    }

    /**
     * Raw pixel size of the default display.
     */
    public static int getScreenHeight(final Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(final Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    public static boolean isTablet(final Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);

        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);

        // The diagonal in pixels is divided by density times 160 to give inches; e.g. 1080x1920 at
        // density 3.0 gives 2202.9 / 480 ≈ 4.59, so the device is not a tablet.
        double screenInches = Math.sqrt(x + y) / (160.0f * dm.density);
        // Rounded half-up to two decimals before the comparison, so 6.796 becomes 6.80 and counts
        // as a tablet.
        double screenInches2 = new BigDecimal(screenInches).setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        // A diagonal of 6.8 inches or more counts as a tablet.
        return !(screenInches2 < 6.8);
    }

    public final void showPreview(final int keyLeft, final int keyTop, final String label) {
        if (keyPreview == null) {
            return;
        }
        keyPreview.setLabel(label);
        WindowManager.LayoutParams aWindowParams = new WindowManager.LayoutParams();
        // With LEFT|BOTTOM gravity, x is measured from the left edge and y upward from the bottom,
        // so keyTop is an offset from the screen bottom.
        aWindowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        aWindowParams.x = keyLeft;
        aWindowParams.y = keyTop;
        aWindowParams.width = keyPreview.keyWidth;
        aWindowParams.height = keyPreview.keyHeight;
        aWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // FLAG_NOT_TOUCHABLE lets touches pass through the preview to the keyboard below, and
        // FLAG_LAYOUT_NO_LIMITS allows it past the screen edges.
        aWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        aWindowParams.format = PixelFormat.RGBA_8888;
        // An attached preview is moved with updateViewLayout rather than added a second time.
        if (keyPreview.isShown()) {
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(keyPreview, aWindowParams);
        } else {
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(keyPreview, aWindowParams);
        }
    }

    public final void hidePreview() {
        if (keyPreview == null) {
            return;
        }
        // Only an attached preview is removed, so calling this twice is harmless.
        if (keyPreview.isShown()) {
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(keyPreview);
        }
    }

    private static boolean isRingerNotNormal(final AudioManager am) {
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onKeyClick(final View aView) {
        // Only KeyButton views carry text; keyboardListener must be non-null, and it can veto the
        // insert by returning false.
        if (aView instanceof KeyButton) {
            KeyButton aKeyButton = (KeyButton) aView;
            if (keyboardListener.onInsertCharacters(aKeyButton.text)) {
                try {
                    // The old length is captured before the count changes and is passed to the
                    // change callback.
                    int aLength = this.inputLength;
                    //插入密码引擎
                    JniResult aResult = SipCryptorJni._4aa694dadbe87a52e3b453fe1158ee9a466283bde74977faca8208cbb731e5fd(
                            cryptor.handle, aKeyButton.text);
                    if (aResult.getErrorCode() != 0x00) {
                        throw new CodeException("" + aResult
                                .getErrorCode(), "SipCryptor InsertCharacter");
                    }
                    // Raised only after the native insert succeeds; on failure the exception is
                    // logged and no callback fires. E.g. from 3 the listener gets INPUT, 3, 4.
                    this.inputLength++;
                    if (textChangeListener != null) {
                        textChangeListener.onTextChange(SipEditText.TextChangeType.INPUT,
                                aLength, this.inputLength);
                    }
                } catch (CodeException e) {
                    MLog.traceError("InsertCharacter Exception: " + e);
                }
            }
        }
    }

    @Override
    public void onBackspace() {
        // keyboardListener must be non-null and can veto the delete by returning false.
        if (keyboardListener.onDeleteCharacters()) {
            try {
                int aLength = this.inputLength;
                //删除密码引擎中一个值
                JniResult aResult = SipCryptorJni._58b465754bf83b5d530dbe3a466f298b7468e548d1b2d4ae48068eb356703b38(cryptor.handle);
                if (aResult.getErrorCode() != 0x00) {
                    throw new CodeException("" + aResult.getErrorCode(), "SipCryptor DeleteCharacter");
                }
                // Follows a successful native delete; e.g. from 4 the listener receives DELETE, 4,
                // 3.
                this.inputLength--;
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(SipEditText.TextChangeType.DELETE,
                            aLength, this.inputLength);
                }
            } catch (CodeException e) {
                MLog.traceError("DeleteCharacter Exception: " + e);
            }
        }
    }

    /**
     * <p>改变键盘类型为符号数字键盘</p>
     */
    @Override
    public void onChangeNumber() {
        // Shows numericKeyboard alone and hands it the letter keyboard's shift state so its letter
        // icon matches.
        if (letterKeyboard != null) {
            letterKeyboard.setVisibility(View.GONE);
        }
        if (symbolKeyboard != null) {
            symbolKeyboard.setVisibility(View.GONE);
        }
        if (numericKeyboard != null) {
            numericKeyboard.setVisibility(View.VISIBLE);
            if (letterKeyboard != null) {
                numericKeyboard.updateLetterIcon(letterKeyboard.shifted);
            }
        }
    }

    /**
     * <p>改变键盘类型为无符号字符键盘</p>
     */
    @Override
    public void onSpace() {
        // Returns to letterKeyboard by hiding the other two views.
        if (symbolKeyboard != null) {
            symbolKeyboard.setVisibility(View.GONE);
        }
        if (numericKeyboard != null) {
            numericKeyboard.setVisibility(View.GONE);
        }
        if (letterKeyboard != null) {
            letterKeyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>改变键盘类型为# + =键盘</p>
     */
    @Override
    public void onCancel() {
        // Shows symbolKeyboard alone and syncs its letter icon with the shift state.
        if (numericKeyboard != null) {
            numericKeyboard.setVisibility(View.GONE);
        }
        if (letterKeyboard != null) {
            letterKeyboard.setVisibility(View.GONE);
        }
        if (symbolKeyboard != null) {
            symbolKeyboard.setVisibility(View.VISIBLE);
            if (letterKeyboard != null) {
                symbolKeyboard.updateLetterIcon(letterKeyboard.shifted);
            }
        }
    }

    /**
     * <p>完成输入</p>
     */
    @Override
    public void done() {
        // keyboardListener must be non-null here.
        keyboardListener.onClickDown();
    }

    /**
     * <p>初始化数字键盘布局</p>
     */
    private void initNumericLayout() {
        // The background is added before the keyboard, so it is drawn beneath it.
        this.rootLayout = new RelativeLayout(activity);
        this.numericKeyboard = new SymbolKeyboard(activity);
        //键盘显示样式及切换标志
        this.numericKeyboard.setToggleState(false);
        this.numericKeyboard.setListener(this);
        this.numericKeyboard.setOnTouchListener(new KeyTouchListener(this, numericKeyboard));
        this.width = numericKeyboard.getKeyboardWidth();
        // This view's size becomes the window height in show().
        this.height = numericKeyboard.getKeyboardHeight();
        addBackground(width, height);
        rootLayout.addView(numericKeyboard,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT));
    }

    private void initLetterLayout() {
        this.rootLayout = new RelativeLayout(activity);
        this.numericKeyboard = new SymbolKeyboard(activity);
        //键盘显示样式及切换标志
        this.numericKeyboard.setToggleState(true);
        this.letterKeyboard = new KeyboardView(activity);
        this.symbolKeyboard = new LetterKeyboard(activity);
        //代码跟踪显示符号键盘
        numericKeyboard.symbolKeyboardDisplay = symbolKeyboardDisplay;
        this.numericKeyboard.setListener(this);
        this.numericKeyboard.setOnTouchListener(new KeyTouchListener(this, numericKeyboard));

        this.letterKeyboard.setListener(this);
        this.letterKeyboard.setOnTouchListener(new KeyTouchListener(this, letterKeyboard));

        this.symbolKeyboard.setListener(this);
        this.symbolKeyboard.setOnTouchListener(new KeyTouchListener(this, symbolKeyboard));
        // Size is taken from letterKeyboard, the view that starts visible.
        this.width = letterKeyboard.getKeyboardWidth();
        this.height = letterKeyboard.getKeyboardHeight();
        addBackground(width, height);
        // One LayoutParams instance is shared by all three children.
        RelativeLayout.LayoutParams aLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        rootLayout.addView(numericKeyboard, aLayoutParams);
        rootLayout.addView(letterKeyboard, aLayoutParams);
        rootLayout.addView(symbolKeyboard, aLayoutParams);
        // Only letterKeyboard starts visible; the callbacks above switch among the three views.
        numericKeyboard.setVisibility(View.GONE);
        symbolKeyboard.setVisibility(View.GONE);
    }

    /**
     * Adds a view of the keyboard's size, pinned to the bottom-left of rootLayout, whose
     * background comes from BitmapCache.
     */
    private void addBackground(final int aWidth, final int aHeight) {
        View aBgView = new View(activity);
        RelativeLayout.LayoutParams aLayoutParams2 = new RelativeLayout.LayoutParams(aWidth,
                aHeight);
        aLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        aLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        BitmapCache.loadBackground("/cmbc_mobile_bank_picture/background.png", aBgView);
        rootLayout.addView(aBgView, aLayoutParams2);
    }

    private KeyButton getOrCreatePreview(final int aWidth, final int aHeight) {
        // Reuses an existing preview, so the size from the first call is kept.
        if (this.keyPreview == null) {
            this.keyPreview = new KeyButton(this.activity);
            this.keyPreview.keyWidth = aWidth;
            this.keyPreview.keyHeight = aHeight;
            BitmapCache.loadBackground(
                    "/cmbc_mobile_bank_picture/button_press.9.png", this.keyPreview);
        }
        return this.keyPreview;
    }

}

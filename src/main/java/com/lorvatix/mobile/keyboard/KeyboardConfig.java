/*
 * Static keyboard configuration: numeric key ids and key codes, resource paths for the key and pad
 * images, and the characters of the letter and symbol rows. Every image path is built by appending
 * a file name to one shared directory prefix, so moving the images means changing only that
 * prefix.
 */
package com.lorvatix.mobile.keyboard;

public final class KeyboardConfig {

    /**
     * Ids A through P run consecutively from 1012 to 1027, one higher for each letter.
     */
    private static int keyIdA = 1012, keyIdB = 1013, keyIdC = 1014, keyIdD = 1015, keyIdE = 1016,
            keyIdF = 1017, keyIdG = 1018, keyIdH = 1019, keyIdI = 1020, keyIdJ = 1021, keyIdK = 1022,
            keyIdL = 1023, keyIdM = 1024, keyIdN = 1025, keyIdO = 1026, keyIdP = 1027;

    /**
     * Key codes A through H run consecutively from 100 to 107.
     */
    private static int keyCodeA = 100, keyCodeB = 101, keyCodeC = 102, keyCodeD = 103,
            keyCodeE = 104, keyCodeF = 105, keyCodeG = 106, keyCodeH = 107;

    /**
     * The leading slash makes each derived path absolute. Class.getResourceAsStream, as used by
     * BitmapCache, then resolves it from the classpath root rather than from this class's package.
     */
    private static final String picturesDir = "/cmbc_mobile_bank_picture";

    private static String backgroundPath = picturesDir + "/background.png";

    /**
     * These four ids step unevenly (2027, 2037, 2047, 2054) and lie above every other id here.
     */
    private static int keyIdAg = 2027, keyIdAi = 2037,
            keyIdAk = 2047, keyIdAm = 2054;

    /**
     * An and Ao are 990 and 991. Ap through Az run from 1001 to 1011, ending just below keyIdA at
     * 1012, so with the letters A to P they fill 1001 to 1027 with no gaps or overlaps.
     */
    private static int keyIdAn = 990, keyIdAo = 991,
            keyIdAp = 1001, keyIdAq = 1002,
            keyIdAr = 1003, keyIdAs = 1004,
            keyIdAt = 1005, keyIdAu = 1006,
            keyIdAv = 1007, keyIdAw = 1008,
            keyIdAx = 1009, keyIdAy = 1010,
            keyIdAz = 1011;

    private static String blankSpacePadPath = picturesDir + "/blank_space_pad.png";

    private static String blankSpacePadPressedPath = picturesDir + "/blank_space_pad_pressed.png";

    private static String blankSpacePadVerPath = picturesDir + "/blank_space_pad_ver.png";

    private static String blankSpacePadVerPressedPath = picturesDir
            + "/blank_space_pad_ver_pressed.png";

    /**
     * The .9.png names follow the Android nine-patch naming convention.
     */
    private static String buttonNinePatchPath = picturesDir + "/button.9.png";

    private static String buttonPath = picturesDir + "/bt.png";

    private static String buttonPressedPath = picturesDir + "/bt_pressed.png";

    private static String numButtonPath = picturesDir + "/numbt.png";

    private static String numButtonPressedPath = picturesDir + "/numbt_pressed.png";

    private static String buttonAltPath = picturesDir + "/button.png";

    private static String buttonPressAltPath = picturesDir + "/button_press.png";

    private static String buttonPressNinePatchPath = picturesDir + "/button_press.9.png";

    private static String backspacePath = picturesDir + "/backspace.png";

    private static String shiftOnPath = picturesDir + "/shift_on.png";

    private static String shiftPath = picturesDir + "/shift.png";

    private static String shiftFsPath = picturesDir + "/shift_fs.png";

    private static String changeNumberPath = picturesDir + "/changenumber.png";

    private static String changeLetterPath = picturesDir + "/changeletter.png";

    private static String symbolLetterPath = picturesDir + "/symbolletter.png";

    private static String changeLetterLowerPath = picturesDir + "/changeletter_lower.png";

    private static String letterPath = picturesDir + "/letter.png";

    private static String donePath = picturesDir + "/done.png";

    private static String spacePath = picturesDir + "/space.png";

    private static String spacePressPath = picturesDir + "/space_press.png";

    private static String spacePadPath = picturesDir + "/space_pad.png";

    private static String spacePadPressedPath = picturesDir + "/space_pad_pressed.png";

    /**
     * Space and blank-space pad images each come as a normal and pressed pair, plus a matching ver
     * pair.
     */
    private static String spacePadVerPath = picturesDir + "/space_pad_ver.png";

    private static String spacePadVerPressedPath = picturesDir + "/space_pad_ver_pressed.png";

    private static String blankSpacePath = picturesDir + "/blank_space.png";

    private static String blankSpacePressPath = picturesDir + "/blank_space_press.png";

    /**
     * The three letter rows follow the QWERTY layout with 10, 9 and 7 keys, all lowercase.
     * KeyButton.setUppercase converts a label's case for display.
     */
    public static final char[] topLetterRow = {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};

    public static final char[] middleLetterRow = {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};

    public static final char[] bottomLetterRow = {'z', 'x', 'c', 'v', 'b', 'n', 'm'};

    /**
     * Each symbol row has 10 characters, the same width as the top letter row.
     */
    public static final char[] symbolRowOne = {'!', '@', '#', '$', '%', '^', '&', '*', '(', ')'};

    public static final char[] symbolRowTwo = {'-', '_', '+', '=', '{', '}', '[', ']', '<', '>'};

    /**
     * The single quote here and the backslash in extraSymbolChars are escaped char literals. Each
     * array entry is exactly one character.
     */
    public static final char[] punctuationChars = {':', ';', '"', '\'', ',', '.', '?'};

    public static final char[] extraSymbolChars = {'/', '\\', '|', '~', '`'};

}

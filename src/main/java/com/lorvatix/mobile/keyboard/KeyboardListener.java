package com.lorvatix.mobile.keyboard;

/**
 * What SipKeyboard tells its owner: shown and hidden, a character about to be added or removed
 * (false refuses it), and the done key.
 */
public interface KeyboardListener {

	void onShowKeyboard();

	void onHideKeyboard();

	boolean onInsertCharacters(String text);

	boolean onDeleteCharacters();

	void onClickDown();
}

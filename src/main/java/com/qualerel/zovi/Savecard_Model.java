/*
 * A plain holder with a getter and setter for each field; the instance fields are null until set.
 * The two statics are shared by all instances for the life of the process, so the chosen position
 * and the saved-card flag keep their values until set again.
 */
package com.qualerel.zovi;

/**
 * One saved card from the saved-card service (keys l, c, t, m, g, b, tk1, tk2, tk3). The statics
 * hold the position of the card chosen in the list and whether the user has saved cards.
 */
public class Savecard_Model {
	/**
	 * The index of the picked card in the saved-card list; 0, the first card, until set.
	 */
	private static int postion;
	private static boolean savedcards;

	private String Last_digits;
	private String Masked_card_number;
	private String Type;
	private String Mode;
	private String Gateway;
	private String Bank_name;
	/**
	 * The tokens are kept exactly as given; nothing here checks or changes them.
	 */
	private String Token1;
	private String Token2;
	private String Token3;

	public static int getPostion() {
		return postion;
	}

	public static void setPostion(int postion) {
		Savecard_Model.postion = postion;
	}

	public static void setSavedcards(boolean savedcards) {
		Savecard_Model.savedcards = savedcards;
	}

	public String getLast_digits() {
		return Last_digits;
	}

	public void setLast_digits(String last_digits) {
		Last_digits = last_digits;
	}

	public String getMasked_card_number() {
		return Masked_card_number;
	}

	public void setMasked_card_number(String masked_card_number) {
		Masked_card_number = masked_card_number;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getMode() {
		return Mode;
	}

	public void setMode(String mode) {
		Mode = mode;
	}

	public String getGateway() {
		return Gateway;
	}

	public void setGateway(String gateway) {
		Gateway = gateway;
	}

	public String getBank_name() {
		return Bank_name;
	}

	public void setBank_name(String bank_name) {
		Bank_name = bank_name;
	}

	public String getToken1() {
		return Token1;
	}

	public void setToken1(String token1) {
		Token1 = token1;
	}

	public String getToken2() {
		return Token2;
	}

	public void setToken2(String token2) {
		Token2 = token2;
	}

	public String getToken3() {
		return Token3;
	}

	public void setToken3(String token3) {
		Token3 = token3;
	}
}

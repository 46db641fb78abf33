/*
 * A single static int records the current card-command step for the whole process. The constants
 * are per-screen aliases over the same small range of numbers, so many names share one value. For
 * example, READ_IDENTIFY, typeReadCardInfo, READ, READ_BINARY and UNIFY_COMMAND_SELECTAPP are all
 * 1, so a stored value alone does not tell which screen or name set it. getCommand sets and
 * returns the step in one call.
 */
package com.welbera.payelectricitycard.hxbjums;

/**
 * 电卡指令步骤：每个常量的值是处理该指令应答的分支编号。
 * 各界面用自己的名字，所有存取方法共用一个当前步骤。
 */
public class ApduUnifyCommandType {

	/**
	 * Starts at 0, which no constant uses, until a setter runs. Because it is static, a step set
	 * on one screen is still there when another screen reads it.
	 */
	private static int current;

	// UnifyPayElecForMTActivity, UnifyPayElecMainActivity
	public static final int UNIFY_COMMAND_SELECTAPP = 1;
	/**
	 * Names within this group that share a number, such as SELECT_DIR and SELECT_DF01 (2) or
	 * IDENTITY_AUTH and INTERNAL_AUTH (9), are interchangeable, because only the number is stored.
	 */
	public static final int READ_IDENTIFY = 1;
	public static final int SELECT_DIR = 2;
	public static final int SELECT_DF01 = 2;
	public static final int GET_RANDOM = 3;
	public static final int GET_CHALLENGE = 3;
	public static final int READ_EF1 = 4;
	public static final int READ_EF2 = 5;
	public static final int READ_EF3 = 6;
	public static final int READ_EF4 = 7;
	public static final int READ_EF5 = 8;
	public static final int IDENTITY_AUTH = 9;
	public static final int INTERNAL_AUTH = 9;
	/**
	 * 10 appears in this group only as GET_RESPONSE; the typeX, ED and STEP_ groups jump from 9 to
	 * 11.
	 */
	public static final int GET_RESPONSE = 10;
	public static final int WRITE_AUTH = 11;
	public static final int EXTERNAL_AUTH_1 = 11;
	public static final int BUY_AUTH = 12;
	public static final int EXTERNAL_AUTH_2 = 12;
	public static final int WRITE_EF1 = 13;
	public static final int WRITE_EF3_1 = 14;
	public static final int WRITE_EF3_2 = 15;
	public static final int WRITE_EF4_1 = 16;
	public static final int WRITE_EF4_2 = 17;
	public static final int WRITE_EF5 = 18;
	public static final int WRITE_EF2 = 19;
	public static final int RESELECT_DIR = 20;
	public static final int REREAD_RANDOM = 21;

	// UnifyOrderForMTActivity
	public static final int typeReadCardInfo = 1;
	public static final int typeSelectDir = 2;
	public static final int typeRandom = 3;
	public static final int typeReadEf1 = 4;
	public static final int typeReadEf2 = 5;
	public static final int typeReadEf3 = 6;
	public static final int typeReadEf4 = 7;
	public static final int typeReadEf5 = 8;
	public static final int typeInternalAuth = 9;
	public static final int typeWriteAuth = 11;
	public static final int typeExternalAuth = 12;
	public static final int typeWriteEf1 = 13;
	public static final int typeWriteEf3Part1 = 14;
	public static final int typeWriteEf3Part2 = 15;
	public static final int typeWriteEf4Part1 = 16;
	public static final int typeWriteEf4Part2 = 17;
	public static final int typeWriteEf5 = 18;
	public static final int typeWriteEf2 = 19;
	public static final int typeSelectDirForWrite = 20;
	public static final int typeRandomForWrite = 21;

	// UnifyBuWriteCardForMTActivity
	public static final int READ = 1;
	public static final int CHOOSEFILE = 2;
	public static final int GET_RAND8 = 3;
	public static final int ED1 = 4;
	public static final int ED2 = 5;
	public static final int ED3 = 6;
	public static final int ED4 = 7;
	public static final int ED5 = 8;
	/**
	 * POWER_ON takes 9, the same value as IDENTITY_AUTH, typeInternalAuth, CMD_INTERNAL_AUTH,
	 * STEP_CARD_AUTH and STEP_BUY_OK.
	 */
	public static final int POWER_ON = 9;
	public static final int DES_TWO = 11;
	public static final int DES_THREE = 12;
	public static final int WRITE_ED1 = 13;
	public static final int WRITE_ED3_1 = 14;
	public static final int WRITE_ED3_2 = 15;
	public static final int WRITE_ED4_1 = 16;
	public static final int WRITE_ED4_2 = 17;
	public static final int WRITE_ED5 = 18;
	public static final int ED2_WRITE = 19;

	// UnifyPayWriteCardActivity
	public static final int READ_BINARY = 1;
	public static final int CMD_DIR_ZIP_CTRL = 2;
	public static final int CMD_GET_RANDOM = 3;
	public static final int CMD_READ_EF_ONE = 4;
	public static final int CMD_READ_EF_TOW = 5;
	public static final int CMD_READ_EF_THREE = 6;
	public static final int CMD_READ_EF_FOUR = 7;
	public static final int CMD_READ_EF_FIVE = 8;
	public static final int CMD_INTERNAL_AUTH = 9;
	public static final int CMD_READ_SIGN_INFO = 10;
	public static final int CMD_AUTH_WRITEBACK_INTER = 11;
	public static final int CMD_AUTH_WRITEBACK_EXTER = 12;
	public static final int CMD_WRITE_EF_DATA_ONE = 13;
	public static final int CMD_WRITE_EF_DATA_TOW = 14;
	public static final int CMD_WRITE_EF_DATA_THREE_ONE = 15;
	public static final int CMD_WRITE_EF_DATA_THREE_TOW = 16;
	public static final int CMD_WRITE_EF_DATA_FOUR_ONE = 17;
	public static final int CMD_WRITE_EF_DATA_FOUR_TOW = 18;
	public static final int CMD_WRITE_EF_DATA_FIVE = 19;

	// UnifyQueryOilCardMoneyActivity
	public static final int STEP_SELECT_DIR = 1;
	/**
	 * This group uses 1 and 2 and then resumes at 5; 3 and 4 are not used.
	 */
	public static final int STEP_QUERY_BALANCE = 2;
	public static final int STEP_READ_EF2 = 5;
	public static final int STEP_READ_EF3 = 6;
	public static final int STEP_READ_EF4 = 7;
	public static final int STEP_READ_EF5 = 8;
	public static final int STEP_CARD_AUTH = 9;
	public static final int STEP_WRITE_AUTH = 11;
	public static final int STEP_EXTERNAL_AUTH = 12;
	public static final int STEP_WRITE_EF1 = 13;
	/**
	 * The same number names different steps in different groups. After this screen stores
	 * STEP_WRITE_EF2 (14), a getType() made elsewhere returns 14, which is also WRITE_EF3_1,
	 * typeWriteEf3Part1, WRITE_ED3_1, CMD_WRITE_EF_DATA_TOW and STEP_13_OK.
	 */
	public static final int STEP_WRITE_EF2 = 14;
	public static final int STEP_WRITE_EF3_1 = 15;
	public static final int STEP_WRITE_EF3_2 = 16;
	public static final int STEP_WRITE_EF4_1 = 17;
	public static final int STEP_WRITE_EF4_2 = 18;
	public static final int STEP_WRITE_EF5 = 19;

	// DemoMingTeActivity: the step whose reply comes next
	public static final int STEP_2_FALLBACK = 2;
	public static final int STEP_2_OK = 3;
	public static final int STEP_3_OK = 4;
	public static final int STEP_4_OK = 5;
	public static final int STEP_5_OK = 6;
	public static final int STEP_6_OK = 7;
	public static final int STEP_7_OK = 8;
	public static final int STEP_BUY_OK = 9;
	public static final int STEP_9_OK = 10;
	public static final int STEP_10_OK = 11;
	public static final int STEP_11_OK = 12;
	/**
	 * The numbering skips 13 here: STEP_11_OK is 12 and STEP_13_OK is 14, so no constant in this
	 * group has the value 13.
	 */
	public static final int STEP_13_OK = 14;
	public static final int STEP_14_OK = 15;
	public static final int STEP_15_OK = 16;
	public static final int STEP_16_OK = 17;
	public static final int STEP_17_OK = 18;
	public static final int STEP_18_OK = 19;

	/**
	 * setType, setCurrentType, setCommandType and setStep all write the same field, and every
	 * getter returns whatever was stored last through any of them.
	 */
	public static void setType(int type) {
		current = type;
	}

	public static int getType() {
		return current;
	}

	public static void setCurrentType(int type) {
		current = type;
	}

	public static int getCurrentType() {
		return current;
	}

	public static void setCommandType(int type) {
		current = type;
	}

	public static int getCommandType() {
		return current;
	}

	public static void setStep(int step) {
		current = step;
	}

	public static int getStep() {
		return current;
	}

	/** 设为当前步骤并返回它 */
	public static int getCommand(int type) {
		// getCommand(5) leaves 5 as the current step and returns 5, so the step can be set inside
		// an expression.
		current = type;
		return current;
	}
}

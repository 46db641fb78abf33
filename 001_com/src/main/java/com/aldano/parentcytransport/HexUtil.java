/*
 * Builds hex commands for a numbered card read and write sequence, wraps hex payloads in framed
 * messages with a length header and XOR check byte, and parses card responses into a result map.
 * The sequence state lives in static fields shared by all callers. buildApdu(n) sets step, apdu
 * and stepName, and parseResponse reads step to decide how to treat a response, so each response
 * must be parsed before the next buildApdu call. Data also passes between steps through these
 * fields: the random number stored at step 12 is appended to the step 13 command. The frame
 * builders differ only in the command code they write, apart from the two Fixed variants.
 */
package com.aldano.parentcytransport;

import java.util.LinkedHashMap;

public class HexUtil {
    /**
     * Command hex of the step last built. buildApdu leaves it unchanged for an unknown step index
     * and then returns the previous command.
     */
    private static String apdu;
    private static String cardInfo = "";
    public static String cardRandomNo = "";
    private static String cardSerialNo = "";
    /**
     * The ef*Data fields are appended unchanged to the commands of steps 16 to 22, so they must
     * hold their hex before those steps are built; an empty value yields only the bare command
     * header.
     */
    public static String ef1Data = "";
    public static String ef2Data = "";
    public static String ef3Data1 = "";
    public static String ef3Data2 = "";
    public static String ef4Data1 = "";
    public static String ef4Data2 = "";
    public static String ef5Data = "";
    /**
     * file1 to file5, cardInfo and cardSerialNo keep the last parsed response of their step, which
     * is also copied into the caller's result map.
     */
    private static String file1 = "";
    private static String file2 = "";
    private static String file3 = "";
    private static String file4 = "";
    private static String file5 = "";
    public static String payOrderNo = "";
    public static String stepName = "";
    /**
     * Status word that steps 15 to 22 must end with for parseResponse to report success.
     */
    private static String successCode = "9000";
    /**
     * Current step number, written by buildApdu and read by parseResponse; parseResponse at step 4
     * may also advance it by one. It starts at 1.
     */
    public static int step = 1;
    public static String wxBillNo = "";
    public static int mode;
    public static int logTag;

    // Appends the XOR checksum of all bytes as two lowercase hex digits.
    protected static String appendLrc(String data) {
        // hexToBytes returns null for empty or non-hex input, and then nothing is appended, so the
        // result equals the input.
        byte[] bytes = hexToBytes(data);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(data);
        String lrc = "";
        if (bytes != null) {
            byte[] xor = new byte[1];
            // Example: "020341" gives bytes 02, 03 and 41; 02^03=01 and 01^41=40, so the result is
            // "02034140".
            for (int i = 0; i < bytes.length; i++)
                xor[0] = (byte)(xor[0] ^ bytes[i]);
            String str = Integer.toHexString(xor[0] & 0xFF);
            lrc = str;
            // Integer.toHexString drops a leading zero, so values below 0x10 are padded to keep
            // the check byte at two digits; for example 0x0a becomes "0a".
            if (str.length() == 1) {
                StringBuilder padded = new StringBuilder();
                padded.append("0");
                padded.append(str);
                lrc = padded.toString();
            }
            lrc = lrc.toLowerCase();
            StringBuilder result = new StringBuilder();
            result.append("");
            result.append(lrc);
            lrc = result.toString();
        }
        stringBuilder.append(lrc);
        return stringBuilder.toString();
    }

    /**
     * Selects the command for a step and records the step in the shared fields. str starts with
     * the step name used by steps 13 and 14, which do not assign their own. Steps 1 and 2 return
     * an empty command, and any index outside 1 to 22 changes nothing and returns the previous
     * apdu.
     */
    public static String buildApdu(int stepIndex) {
        String str = "返写权限验证";
        switch (stepIndex) {
            case 1:
                step = 1;
                apdu = "";
                str = "秘钥";
                stepName = str;
                break;
            case 2:
                step = 2;
                apdu = "";
                str = "复位";
                stepName = str;
                break;
            case 3:
                step = 3;
                apdu = "00B09F0580";
                str = "获取卡信息";
                stepName = str;
                break;
            case 4:
                step = 4;
                apdu = "00b0920001";
                str = "获取卡标志";
                stepName = str;
                break;
            case 5:
                step = 5;
                apdu = "00d692000101";
                str = "写标志";
                stepName = str;
                break;
            case 6:
                step = 6;
                apdu = "00A4000002DF01";
                str = "打开电卡目录";
                stepName = str;
                break;
            case 7:
                step = 7;
                apdu = "00B081002D";
                str = "获取ef1";
                stepName = str;
                break;
            case 8:
                step = 8;
                apdu = "00B0820008";
                str = "获取ef2";
                stepName = str;
                break;
            case 9:
                step = 9;
                apdu = "00B0830080";
                str = "获取ef3";
                stepName = str;
                break;
            case 10:
                step = 10;
                apdu = "00B0840080";
                str = "获取ef4";
                stepName = str;
                break;
            case 11:
                step = 11;
                apdu = "00B0850031";
                str = "获取ef5";
                stepName = str;
                break;
            case 12:
                step = 12;
                apdu = "0084000008";
                str = "获取随机数";
                stepName = str;
                break;
            case 13:
                step = 13;
                // cardRandomNo is set by parseResponse at step 12, so that step's response must be
                // parsed before this command is built.
                apdu = "0088000108" + cardRandomNo;
                stepName = str;
                break;
            case 14:
                step = 14;
                // wxBillNo for step 14 and payOrderNo for step 15 are inserted as given, with no
                // check of their length or hex content.
                apdu = "0082000308" + wxBillNo;
                stepName = str;
                break;
            case 15:
                step = 15;
                apdu = "0082000408" + payOrderNo;
                str = "购电外部验证";
                stepName = str;
                break;
            case 16:
                step = 16;
                apdu = "04d6810031" + ef1Data;
                str = "返写ef1";
                stepName = str;
                break;
            case 17:
                step = 17;
                apdu = "04d6830084" + ef3Data1;
                str = "返写ef3_1";
                stepName = str;
                break;
            case 18:
                step = 18;
                apdu = "04d6838086" + ef3Data2;
                str = "返写ef3_2";
                stepName = str;
                break;
            case 19:
                step = 19;
                apdu = "04d6840084" + ef4Data1;
                str = "返写ef4_1";
                stepName = str;
                break;
            case 20:
                step = 20;
                apdu = "04d6848086" + ef4Data2;
                str = "返写ef4_2";
                stepName = str;
                break;
            case 21:
                step = 21;
                apdu = "04d6850035" + ef5Data;
                str = "返写ef5";
                stepName = str;
                break;
            case 22:
                step = 22;
                apdu = "04d682000c" + ef2Data;
                str = "返写ef2";
                stepName = str;
                break;
            default:
                break;
        }
        return apdu;
    }

    // Frame layout: 02, total length, command, data length, data, 03, then the LRC byte.
    protected static String buildFrame3540(String data) {
        // Worked example: data "00A4" is 2 bytes, so the length is "0002" and the total "0006".
        // The frame before the check byte is "0200063540000200A403", whose bytes XOR to 0xd4,
        // giving "0200063540000200A403d4". The check byte is lowercase while the rest keeps the
        // caller's case.
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3540");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    /**
     * This builder and the ones below repeat the same layout with only the command code changed;
     * each returns null for null or empty data.
     */
    protected static String buildFrame3541(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3541");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3543(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3543");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3545(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3545");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3740(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3740");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    /**
     * Produces exactly the same frame as buildFrame3740 for the same data.
     */
    protected static String buildFrame3740Alt(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3740");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3741(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3741");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3743(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3743");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    /**
     * Writes the fixed length field "0014" and discards the computed one, while the total length
     * still comes from the actual data, so the two agree only when the data is 20 bytes (40 hex
     * digits).
     */
    protected static String buildFrame3743Fixed(String data) {
        if (data != null && data.length() != 0) {
            computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3743");
            stringBuilder.append("0014");
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3745(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3745");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3830(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3830");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    /**
     * Writes the fixed field "0101" in place of the computed data length whatever the data's size;
     * the total length still follows the data.
     */
    protected static String buildFrame3831Fixed(String data) {
        if (data != null && data.length() != 0) {
            computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3831");
            stringBuilder.append("0101");
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3843(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3843");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3845(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3845");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3846(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3846");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    /**
     * ConnectThread wraps the server's check value with this builder and passes hexToBytes of the
     * frame to sendApdu; empty check data gives a null frame and so null bytes.
     */
    protected static String buildFrame3931(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3931");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    protected static String buildFrame3933(String data) {
        if (data != null && data.length() != 0) {
            String length = computeLength(data);
            String totalLength = computeTotalLength(data);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("02");
            stringBuilder.append(totalLength);
            stringBuilder.append("3933");
            stringBuilder.append(length);
            stringBuilder.append(data);
            stringBuilder.append("03");
            return appendLrc(stringBuilder.toString());
        }
        return null;
    }

    // Byte count of the hex data as four hex digits.
    protected static String computeLength(String data) {
        // Odd-length hex is rounded up to whole bytes: "ABC" counts as 2 bytes, giving "0002", and
        // 300 digits give 150 bytes, "0096".
        int i;
        if (data.length() % 2 == 1) {
            i = data.length() / 2 + 1;
        } else {
            i = data.length() / 2;
        }
        String str = Integer.toHexString(i);
        // Pads to four digits. A count above 0xFFFF has five hex digits, makes the substring end
        // negative and throws StringIndexOutOfBoundsException.
        String padding = "0000".substring(0, 4 - str.length());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(padding);
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    // Byte count of the hex data plus four, as four hex digits.
    protected static String computeTotalLength(String data) {
        int i;
        if (data.length() % 2 == 1) {
            i = data.length() / 2 + 1;
        } else {
            i = data.length() / 2;
        }
        // The 4 added bytes match the two command bytes and two length bytes between this field
        // and the data; for example 150 data bytes give 154, "009a". A sum above 0xFFFF throws as
        // in computeLength.
        String str = Integer.toHexString(i + 4);
        String padding = "0000".substring(0, 4 - str.length());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(padding);
        stringBuilder.append(str);
        return stringBuilder.toString();
    }

    /**
     * Returns null for null, empty or any string with a non-hex character, checking every
     * character before converting.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex != null && !hex.isEmpty()) {
            hex = hex.toUpperCase();
            // An odd length drops the final digit after it passes validation: "0a1" becomes the
            // single byte 0x0A.
            int length = hex.length() >> 1;
            char[] chars = hex.toCharArray();
            int i = 0;
            int pos = 0;
            do {
                if ("0123456789ABCDEF".indexOf(chars[pos]) == -1) {
                    return null;
                }
                pos++;
            } while (pos < hex.length());
            byte[] bytes = new byte[length];
            while (i < length) {
                int index = i * 2;
                // Each pair becomes one byte, with the first digit's index shifted into the high
                // nibble and OR-ed with the second's, so "A5" gives 0xA5.
                int high = (byte)"0123456789ABCDEF".indexOf(chars[index]) << 4;
                bytes[i] = (byte)((byte)"0123456789ABCDEF".indexOf(chars[index + 1]) | high);
                i++;
            }
            return bytes;
        }
        return null;
    }

    /**
     * Interprets a card response according to the step last set, storing the values of read steps
     * under fixed keys in result and in the static fields. It returns false only for a step 3
     * response of 20 characters or fewer, or for steps 15 to 22 whose status is not successCode;
     * every other step returns true.
     */
    protected static boolean parseResponse(String response, LinkedHashMap result) {
        String status = "";
        try {
            // The last four characters are the status word and are removed from the data, except
            // at step 6 where the response stays whole. A response shorter than four characters
            // makes substring throw; the catch leaves status empty and the response unchanged.
            status = response.substring(response.length() - 4, response.length());
            if (step != 6)
                response = response.substring(0, response.length() - 4);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        String value;
        String key;
        switch (step) {
            case 2:
                cardSerialNo = response;
                System.out.println("-------cardSerialNo:" + cardSerialNo);
                // At most the last 16 characters are kept as the serial.
                cardSerialNo = cardSerialNo.substring(Math.max(0, cardSerialNo.length() - 16));
                value = cardSerialNo;
                key = "CARDSERIALNO";
                break;
            case 3:
                // This length check applies after the status word has been removed.
                if (response.length() <= 20) {
                    System.out.println("error readCardInfo:" + response);
                    return false;
                }
                cardInfo = response;
                value = cardInfo;
                key = "READCARDINFO";
                break;
            case 4:
                System.out.println("-------read flag:" + response);
                // A flag other than "00" advances step by one to 5, so a following parseResponse
                // without a new buildApdu is treated as step 5; both outcomes report true.
                if (!response.equals("00")) {
                    step++;
                    System.out.println("-------read flag  not null card");
                    return true;
                }
                return true;
            case 5:
                // Step 5 reports true whatever status the card returned.
                System.out.println("-------modify flag cardResult:" + status);
                return true;
            case 7:
                file1 = response;
                value = file1;
                key = "FILE1";
                break;
            case 8:
                file2 = response;
                value = file2;
                key = "FILE2";
                break;
            case 9:
                file3 = response;
                value = file3;
                key = "FILE3";
                break;
            case 10:
                file4 = response;
                value = file4;
                key = "FILE4";
                break;
            case 11:
                file5 = response;
                value = file5;
                key = "FILE5";
                break;
            case 12:
                // Stored for buildApdu(13), which appends it to its command.
                cardRandomNo = response;
                value = cardRandomNo;
                key = "CARDRANDOMNO";
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                if (!status.equals(successCode)) {
                    return false;
                }
                return true;
            // Steps 1, 6, 13 and 14 and any unknown step report true and leave result untouched.
            default:
                return true;
        }
        // Only the read steps 2, 3 and 7 to 12 reach here. A repeated step replaces the earlier
        // entry for its key, which keeps its original position in the LinkedHashMap.
        result.put(key, value);
        return true;
    }
}

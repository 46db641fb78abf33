/*
 * Formats the card number field of MainActivity into groups of four characters separated by single
 * spaces while the user types, and keeps the cursor near where it was. It also switches between
 * the clear icon and the card list as the field fills or empties. beforeTextChanged and
 * onTextChanged record the lengths and text of each edit and arm a pending format, and
 * afterTextChanged rebuilds the text and writes it back with setText. That setText runs all three
 * callbacks again inside afterTextChanged, where canFormat, still false, keeps the nested pass
 * from formatting a second time.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

public class CardNumberWatcher2 implements TextWatcher {
    final MainActivity activity;

    private int previousLength = 0;// 改变前字符的长度
    private int lastFormattedLength = -1;// 上次格式化时的字符长度
    private String text;// 输入框的字符串
    private int currentLength = 0;// 改变后字符的长度
    private boolean canFormat = true;// 可以格式化
    /**
     * Armed by onTextChanged and consumed by the afterTextChanged of the same edit.
     */
    private boolean pendingFormat = false;// 等待格式化
    
    public CardNumberWatcher2(MainActivity activity) {
        this.activity=activity;
        previousLength = 0;// 改变前字符的长度
        lastFormattedLength = -1;// 上次格式化时的字符长度
        currentLength = 0;// 改变后字符的长度
        canFormat = true;// 可以格式化
        pendingFormat = false;// 等待格式化
        text = "";// 输入框的字符串
    }
    
    @Override
    public void afterTextChanged (Editable s)
    {
        if(pendingFormat){
            // Captured before setText, because the nested callbacks that setText triggers
            // overwrite currentLength and previousLength.
            boolean increased = currentLength>previousLength;
    
            pendingFormat = false;
    
            String newbank = "";
    
            // Strips every space so the text can be regrouped; other characters are kept.
            for (int i=0; i<text.length(); i++) {
                if (text.toCharArray()[i]!= ' ')
                {
                    newbank += text.toCharArray()[i];
                }
            }
    
            String formatted = "";
    
            for (int i=0; i<newbank.length(); i++) {
                formatted += newbank.toCharArray()[i];
    
                // A space follows the 4th, 8th, 12th and 16th character but never the last, so
                // "12345678" becomes "1234 5678" and characters after the 16th stay in one group.
                if(i==3 || i==7 || i==11 || i==15)
                {
                    if(i!=newbank.length()-1)
                    {
                        formatted+=" ";
                    }
                }
            }
    
            // Read before setText, so it is a position in the unformatted text.
            int startSelection = MainActivity.getCardNumInput(activity).getSelectionEnd();
    
            int adder=0;
    
            // An unformatted length of 5, 10, 15 or 20 means a new space lands at the cursor:
            // typing a fifth digit after "1234" gives "12345", formatted as "1234 5", and the
            // cursor moves from 5 to 6.
            if(s.length()==5||s.length()==10||s.length()==15||s.length()==20){
                adder=1;
            }
    
            MainActivity.getCardNumInput(activity).setText(formatted);
    
            // Cursor at the end: step over a new space on typing, stay at the end of the
            // formatted text on deletion.
            if (startSelection==s.length()) {
                // After setText these lengths come from the nested callbacks: currentLength is the
                // formatted length and previousLength the unformatted one.
                if(currentLength>previousLength){
                    MainActivity.getCardNumInput(activity).setSelection(startSelection+adder);
                } else if (currentLength<previousLength) {
                    MainActivity.getCardNumInput(activity).setSelection(formatted.length());
                } else if (currentLength==previousLength) {
                    MainActivity.getCardNumInput(activity).setSelection(startSelection+adder);
                }
            } else if (startSelection==5||startSelection==10||startSelection==15||startSelection==20) {
                // When started at a separator position, skip forward on input or backward on backspace
                if(increased){
                    MainActivity.getCardNumInput(activity).setSelection(startSelection+1);
                } else {
                    MainActivity.getCardNumInput(activity).setSelection(startSelection-1);
                }
            } else {
                if(currentLength>previousLength){
                    MainActivity.getCardNumInput(activity).setSelection(startSelection+adder);
                } else if (currentLength<previousLength) {
                    // Clamped so a backspace at the start never asks for position -1.
                    MainActivity.getCardNumInput(activity).setSelection((startSelection-1)<0?0:(startSelection-1));
                } else if (currentLength==previousLength) {
                    MainActivity.getCardNumInput(activity).setSelection(startSelection);
                }
            }
            // Re-enabled only after the nested callbacks of setText have run.
            canFormat = true;
            lastFormattedLength = formatted.length();
        }
    }
    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after)
    {
        previousLength = s.length();
    }
    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count)
    {
        // Any edit discards the previously set cardNumber.
        activity.cardNumber=null;
        text = s.toString();
        currentLength = s.length();
        if(text.equals("")){
            MainActivity.getInputClearIcon(activity).setVisibility(View.GONE);
            MainActivity.showCardList(activity);
            activity.maskedCardNumber=null;
        }else{
            MainActivity.hideCardList(activity);
            MainActivity.getInputClearIcon(activity).setVisibility(View.VISIBLE);
        }
        if (currentLength != lastFormattedLength){
            // Four or fewer characters need no space, so only longer text is formatted.
            if (currentLength > 3){
                if (!pendingFormat && canFormat) {
                    lastFormattedLength = currentLength;
                    pendingFormat = true;
                    canFormat = false;
                }
            }
        }
    }
}

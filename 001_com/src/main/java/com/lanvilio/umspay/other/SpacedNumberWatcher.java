/*
 * Groups the swipe card number field of MainActivity into blocks of four characters separated by
 * spaces as it is edited, and repositions the cursor after the rewrite. beforeTextChanged records
 * the previous length, onTextChanged records the new text and arms a format for text longer than
 * three characters, and afterTextChanged rebuilds the text and calls setText. Because setText
 * fires the three callbacks again inside afterTextChanged, canFormat stays false until the rewrite
 * is done, so the nested pass does not format again. It updates only the swipe card number input.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvilio.umspay.activity.MainActivity;

public class SpacedNumberWatcher implements TextWatcher {
    final MainActivity activity;

    private int previousLength = 0;// 改变前字符的长度
    private int lastFormattedLength = -1;// 上次格式化时的字符长度
    private String text;// 输入框的字符串
    private int currentLength = 0;// 改变后字符的长度
    private boolean canFormat = true;// 可以格式化
    private boolean pendingFormat = false;// 等待格式化
    
    public SpacedNumberWatcher(MainActivity activity) {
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
            // Taken before setText, whose nested callbacks replace both lengths.
            boolean increased = currentLength>previousLength;
    
            pendingFormat = false;
    
            String newbank = "";
    
            for (int i=0; i<text.length(); i++) {
                if (text.toCharArray()[i]!= ' ')
                {
                    newbank += text.toCharArray()[i];
                }
            }
    
            String formatted = "";
    
            for (int i=0; i<newbank.length(); i++) {
                formatted += newbank.toCharArray()[i];
    
                // Spaces go after the 4th, 8th, 12th and 16th character and never at the end, so
                // "123456789" becomes "1234 5678 9".
                if(i==3 || i==7 || i==11 || i==15)
                {
                    if(i!=newbank.length()-1)
                    {
                        formatted+=" ";
                    }
                }
            }
    
            // Cursor position in the text as edited, read before that text is replaced.
            int startSelection = MainActivity.getSwipeCardNumberInput(activity).getSelectionEnd();
    
            int adder=0;
    
            // At these unformatted lengths a new space lands at the cursor, so typing moves the
            // cursor one further.
            if(s.length()==5||s.length()==10||s.length()==15||s.length()==20){
                adder=1;
            }
    
            MainActivity.getSwipeCardNumberInput(activity).setText(formatted);
    
            if (startSelection==s.length()) {
                if(currentLength>previousLength){
                    MainActivity.getSwipeCardNumberInput(activity).setSelection(startSelection+adder);
                } else if (currentLength<previousLength) {
                    // At the end, a deletion steps back one: deleting the 5 from "1234 5" leaves
                    // "1234 " with the cursor at 5, which is formatted to "1234" with the cursor
                    // at 4.
                    MainActivity.getSwipeCardNumberInput(activity).setSelection((startSelection-1)<0?0:(startSelection-1));
                } else if (currentLength==previousLength) {
                    MainActivity.getSwipeCardNumberInput(activity).setSelection(startSelection+adder);
                }
            } else if (startSelection==5||startSelection==10||startSelection==15||startSelection==20) {
                // When started at a separator position, skip forward on input or backward on backspace
                if(increased){
                    MainActivity.getSwipeCardNumberInput(activity).setSelection(startSelection+1);
                } else {
                    MainActivity.getSwipeCardNumberInput(activity).setSelection(startSelection-1);
                }
            } else {
                if(currentLength>previousLength){
                    MainActivity.getSwipeCardNumberInput(activity).setSelection(startSelection+adder);
                } else if (currentLength<previousLength) {
                    // Clamped so a backspace at position 0 never selects -1.
                    MainActivity.getSwipeCardNumberInput(activity).setSelection((startSelection-1)<0?0:(startSelection-1));
                } else if (currentLength==previousLength) {
                    MainActivity.getSwipeCardNumberInput(activity).setSelection(startSelection);
                }
            }
            canFormat = true;
            // Recorded so an edit that leaves this length unchanged is not formatted again.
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
        text = s.toString();
        currentLength = s.length();
        if (currentLength != lastFormattedLength){
            // Text of four characters or fewer needs no space, so formatting starts at the fifth.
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

/*
 * Shows a password dialog with its own on-screen keyboard, which switches between a digit layout,
 * a letter layout with a case toggle, and a symbol layout with two pages, all placed in one
 * container. onCreate sets the layout, copies the target button's text into the password field,
 * sizes the window to the lower 60% of the display and shows the digit keyboard with shuffled
 * keys. onClick either swaps keyboards, using the numSelected, letterSwitchable and
 * symbolSwitchable flags and three static keyboard views, or passes the tapped key's label to
 * applyKey to edit the field. onTouch shows an enlarged preview of the pressed key. The enter key
 * writes the field back to the target button, moves focus on and clears Utils.dialog.
 */
package com.lanvilio.umspay.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanvilio.umspay.util.Utils;

import java.util.Random;

/**
 * Acts as both the click and the touch listener for every key, so onClick tells keys apart by
 * comparing the view with the stored buttons and by checking which static keyboard view is
 * non-null.
 */
public class PayDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout keyboardContainer; // 键盘容器
    private Context context;			// 当前Activity上下文
    private View keyboardRootView;	// 键盘根视图
    private PopupWindow previewPopup;    // 预览窗口
    private int previewWidth;			// 预览窗口宽度
    private int previewHeight;			// 预览窗口高度
    private boolean switchEnabled;		// 字母与符号键盘切换总控开关
    /**
     * True while the letter or symbol keyboard is showing. The digit tab in onClick only acts when
     * this is true, so tapping it while digits already show does not rebuild the keyboard.
     */
    private boolean numSelected = false;
    private Button numButton;		// 数字键OK键切换按钮
    private Button letterButton;		// 字母键OK键切换按钮
    private boolean letterSwitchable = true;	// 字母键盘切换允许开关
    private boolean symbolSwitchable = true;	// 符号键盘切换允许开关
    private Button symbolButton;		// 符号键OK键切换按钮
    private Button enterButton;		// 确定按钮
    /**
     * Set to enterButton in onCreate; onTouch sizes every key preview from this button's width,
     * height and text size.
     */
    private Button anchorButton;		// 确定按钮
    /**
     * Indices 0-9 hold the ten digit keys in layout order, and index 10 holds the backspace key;
     * initNumberButtons fills them.
     */
    private Button[] numButtons = new Button[11];		// 0-9按钮
    /**
     * Indices 0-25 hold the letter keys A to Z in layout order, and index 26 holds the letter
     * backspace key; refreshLetterCase relabels only indices 0-25.
     */
    private Button[] letterButtons = new Button[28];	// a-z按钮
    private Button letterCaseButton;	// 字母键大小写切换按钮
    /**
     * Indices 0-15 hold the symbol keys and index 17 the symbol backspace key; refreshSymbolPage
     * relabels indices 0-15 from one 16-entry page.
     */
    private Button[] symbolButtons = new Button[18];	// 符号键
    private Button symbolPageButton;	// 符号键页切换按钮
    /**
     * False shows symbolsPageOne and true shows symbolsPageTwo; the page key in onClick flips it.
     */
    private boolean secondSymbolPage = false;
    /**
     * 26 entries, matched by index to letterButtons 0-25; used when AppContext.upperCase is true.
     */
    private String[] upperLetters = new String[]{"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z"};
    /**
     * 26 entries matched by index to letterButtons; initLetterButtons always starts from this
     * array.
     */
    private String[] lowerLetters = new String[]{"a", "b", "c", "d", "e", "f", "g",
            "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
            "x", "y", "z"};
    /**
     * 16 entries matched by index to symbolButtons 0-15; the first page shown after inflation.
     */
    private String[] symbolsPageOne = new String[]{"~", "`", "!", "@", "#", "$",
            "%", "^", "&", "*", "(", ")", "_", "-", "+", "="};
    /**
     * Second page of 16 symbols, written over the same 16 buttons when secondSymbolPage is true.
     */
    private String[] symbolsPageTwo = new String[]{"{", "}", "[", "]", "|", "\\",
            "/", ";", ":", "\"", "'", "<", ">", ",", ".", "?"};
    /**
     * Gets focus after enter; checked before nextButton, so nextButton is used only when this is
     * null.
     */
    private EditText nextEditText;
    private Button nextButton;
    Button clearButton;    //布局中的清空文本按钮
    /**
     * Button in the caller's view whose text seeds the password field in onCreate and receives the
     * typed text on enter.
     */
    private Button targetButton;

    // 对话框布局资源ID
    private int layoutResId;
    // 最大输入长度
    private int maxLength;
    // 密码输入框提示
    private String hint;
    // 密码输入框
    private EditText passwordEdit;

    /**
     * Sets only the context. onCreate reads layoutResId, targetButton and hint, which only the
     * longer constructor assigns.
     */
    public PayDialog(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * 构造器
     *
     * @param context      上下文
     * @param themeResId   主题
     * @param layoutResId  布局参数
     * @param buttonEnable 未使用
     * @param switchEnable 切换使能
     * @param maxLength    最大输入长度
     * @param sourceView   //为了获取到目标按钮Button的控件
     * @param targetButtonId 目标按钮ID
     * @param nextEditText 确定后获取焦点的输入框
     * @param nextButton   输入框为空时确定后获取焦点的按钮
     * @param hint         输入框提示
     */
    public PayDialog(Context context, int themeResId, int layoutResId,
                     boolean buttonEnable, boolean switchEnable,int maxLength, View sourceView,
                     int targetButtonId, EditText nextEditText, Button nextButton, String hint) {
        super(context, themeResId);

        this.context = context;
        this.layoutResId = layoutResId;
        this.switchEnabled = switchEnable;
        this.maxLength = maxLength;
        // sourceView must be non-null, and the view found for targetButtonId must be a Button, or
        // building the dialog throws.
        this.targetButton = (Button) sourceView.findViewById(targetButtonId);
        this.nextEditText = nextEditText;
        this.nextButton = nextButton;
        this.hint = hint;

    }

    /**
     * 字母大小写切换
     */
    private void refreshLetterCase() {
        // 大写
        String[] letters = upperLetters;
        // 小写
        if (!AppContext.upperCase)
            letters = lowerLetters;
        // Only the 26 letter keys are relabelled; the backspace key at index 26 keeps its own
        // text.
        for (int index = 0; index < letters.length; index++) {
            letterButtons[index].setText(letters[index]);
        }

        // The case key's drawable follows AppContext.upperCase: letter_a2 for upper case and
        // letter_a1 for lower case, matching the a1 set in initLetterButtons.
        if (AppContext.upperCase)
            letterCaseButton.setBackgroundResource(Utils.getConstantInt(
                    Utils.rPackage, "drawable",
                    "umspay_keyboard_letter_a2"));
        else
            letterCaseButton.setBackgroundResource(Utils.getConstantInt(
                    Utils.rPackage, "drawable",
                    "umspay_keyboard_letter_a1"));
    }

    /**
     * Looks up the ten digit keys and the backspace key in a freshly inflated digit layout,
     * registers this dialog as their listener and labels them from a shuffled digit array.
     */
    private void initNumberButtons(View keyboardView) {
        String[] numbers = new String[]{"0", "1", "2", "3", "4", "5", "6",
                "7", "8", "9"};

        // 随机打乱数字键顺序
        for (int index = 0; index < 10; index++) {
            // Each of the ten passes swaps two positions drawn from 0-9. A pass whose two draws
            // match leaves the array unchanged, so the digit order can vary every time this layout
            // is built.
            Random random =new Random();
            int ranNum1 = random.nextInt(10);
            int ranNum2 = random.nextInt(10);
            swapElements(numbers, ranNum1, ranNum2);
        }

        // Key btn_keyN shows numbers[N], so each position's digit comes from the shuffled array.
        // Text size comes from AppContext.pageSize, as it does for the letter and symbol keys.
        Button numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key0"));
        numButtons[0] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[0]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key1"));
        numButtons[1] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[1]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key2"));
        numButtons[2] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[2]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key3"));
        numButtons[3] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[3]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key4"));
        numButtons[4] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[4]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key5"));
        numButtons[5] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[5]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key6"));
        numButtons[6] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[6]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key7"));
        numButtons[7] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[7]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key8"));
        numButtons[8] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[8]);
        numberButton.setTextSize(AppContext.pageSize);

        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_key9"));
        numButtons[9] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
        numberButton.setText(numbers[9]);
        numberButton.setTextSize(AppContext.pageSize);

        // The backspace key keeps the text from the layout. applyKey deletes a character when that
        // text equals the umspay_keyboard_clear string resource.
        numberButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_backspace"));
        numButtons[10] = numberButton;
        numberButton.setOnClickListener(this);
        numberButton.setOnTouchListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs once when the dialog is first shown. It needs layoutResId and targetButton from the
        // long constructor.
        super.onCreate(savedInstanceState);

        // Every findViewById below depends on this layout containing the named ids; a missing one
        // yields null and the following setter throws.
        setContentView(layoutResId);	// 设置布局文件

        // Parent view for the key preview popups in onTouch.
        keyboardRootView = findViewById(Utils.getConstantInt(Utils.rPackage,"id","keyborad_view"));
        passwordEdit = (EditText) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "et_psw_window"));

        //为布局中的清空文本按钮添加按钮事件监听器
        clearButton = (Button) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "xx"));
        // onClick has no branch of its own for the clear button, so its click falls through to the
        // keyboard branches and reaches applyKey with the button's own text, like any key.
        clearButton.setOnClickListener(this);

        // Masking is controlled by the shared AppContext flag; the enter branch applies the same
        // check to the target button.
        if(AppContext.passwordMasked)
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        passwordEdit.setHint(hint);
        // The field starts with the target button's current text, so reopening the dialog
        // continues the earlier input.
        passwordEdit.setText(targetButton.getText().toString());
        // The watcher is built with this dialog, which lets it act on the dialog's views while the
        // text changes.
        passwordEdit.addTextChangedListener(new ButtonVisibilityWatcher(this));
        /* 输入框为空时隐藏清空文本按钮，否则显示 */
        if(passwordEdit.getText().toString().equals("")){
            clearButton.setVisibility(View.GONE);
        }else {
            clearButton.setVisibility(View.VISIBLE);
        }

        numButton = (Button) findViewById(Utils.getConstantInt(Utils.rPackage,
                "id", "btn_num"));
        numButton.setOnClickListener(this);
        numButton.setOnTouchListener(this);

        letterButton = (Button) findViewById(Utils.getConstantInt(
                Utils.rPackage, "id", "btn_letter"));
        // With switchEnable false, the letter and symbol tabs are disabled and only the digit
        // keyboard can be used.
        letterButton.setEnabled(switchEnabled);
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);

        symbolButton = (Button) findViewById(Utils.getConstantInt(
                Utils.rPackage, "id", "btn_symbol"));
        symbolButton.setEnabled(switchEnabled);
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);

        enterButton = (Button) findViewById(Utils.getConstantInt(
                Utils.rPackage, "id", "btn_enter"));
        enterButton.setOnClickListener(this);
        enterButton.setOnTouchListener(this);

        // The enter button also serves as the size reference for key previews.
        anchorButton = enterButton;


        // These fields are static and shared by every PayDialog. Resetting them here clears views
        // left by an earlier dialog before the digit keyboard is built.
        numKeyboardView = null;
        letterKeyboardView = null;
        symbolKeyboardView = null;
        keyboardContainer = (LinearLayout) findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "ll_keyboard"));

        // 设置键盘位置
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The window takes the full display width and 60% of its height. For example, a 1080x1920
        // display gives width 1080, height (int)(1920*0.6)=1152 and y=1920-1152=768.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = (int) (display.getHeight() * 0.6);
        params.width = display.getWidth();
        params.x = 0;
        params.y = display.getHeight() - params.height;
        getWindow().setAttributes(params);
        // Clears any children the layout put in the container, so only the inflated keyboard
        // remains.
        keyboardContainer.removeAllViews();
        // Always true here, because of the reset above, so the first keyboard shown is always the
        // shuffled digit keyboard.
        if (numKeyboardView == null) {
            numKeyboardView = View
                    .inflate(
                            context,
                            Utils.getConstantInt(Utils.rPackage, "layout",
                                    "umspay_keyboard_num"), null);
            initNumberButtons(numKeyboardView);
            // The keyboard fills the container in both directions.
            WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            numKeyboardView.setLayoutParams(params1);
            keyboardContainer.addView(numKeyboardView);
        }

    }

    /**
     * Static, so shared across dialog instances. The tab branches in onClick keep the active
     * keyboard's field set and null the other two, and the key branches use the non-null one to
     * decide how a tap is handled.
     */
    private static View numKeyboardView;
    private static View letterKeyboardView;
    private static View symbolKeyboardView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key acts; repeats generated while the key is held are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK 	//KEYCODE_BACK是手机物理按键中的返回键
                && event.getRepeatCount() == 0) 	//getRepeatCount()事件的循环次数,0指按下
        {
            //当识别到返回键按下时，关闭对话框，使对话框不能再显示
            dismiss();
            // Clears the same shared reference the enter branch clears after dismissing.
            Utils.dialog = null;
        }
        // Returning false does not mark the key as handled by this method.
        return false;
    }

    // 密码InputText字符应用
    private final void applyKey(String label) {
        // Chooses by label. A label equal to the umspay_keyboard_clear string deletes one
        // character, a one-character label is appended, and an empty label empties the field. Any
        // other label changes nothing. The string resource is read through
        // AppContext.currentActivity, which must be set.
        if (label.equals(AppContext.currentActivity.getResources().getString(Utils.getConstantInt(Utils.rPackage, "string", "umspay_keyboard_clear")))) {
            // Backspace on an empty field returns here, because deleteCharAt(-1) would throw.
            if (passwordEdit.getText().toString().length() <= 0)
                return;

            StringBuffer stringBuffer = new StringBuffer(passwordEdit.getText()
                    .toString());
            // Removes the last character by rebuilding the text, for example "1234" becomes "123".
            passwordEdit.setText(stringBuffer.deleteCharAt(stringBuffer.length() - 1));
        } else if (label.length() == 1) {
            // With maxLength 6 and "12345" already typed, "7" is appended to give "123457", and
            // any further key returns here.
            if (passwordEdit.getText().toString().length() >= maxLength)
                return;

            // The field is replaced with its old text plus the label, so input always goes at the
            // end, not at a cursor position.
            passwordEdit.setText(passwordEdit.getText().toString() + label);
        } else if (label.length() == 0) {
            passwordEdit.setText("");
        }
    }

    /**
     * Checks in a fixed order: digit tab, letter tab, symbol tab, enter, then keys of whichever
     * keyboard view is non-null. A tab click only takes its branch when its flag allows it; each
     * tab branch updates the flags, highlights its own tab and clears the others' backgrounds
     * before it swaps the keyboard.
     */
    @Override
    public void onClick(View view) {
        // Switches back to digits. This is possible only after the letter or symbol keyboard set
        // numSelected to true.
        if (view == numButton &&
                numSelected == true) {
            // Re-enables both other tabs, and drops the letter and symbol views so they are
            // inflated again next time.
            numSelected = false;
            letterSwitchable = true;
            symbolSwitchable = true;
            letterKeyboardView = null;
            symbolKeyboardView = null;
            // Highlights the digit tab with btn1_on and clears the other two tab backgrounds with
            // color 0.
            numButton.setBackgroundResource(Utils.getConstantInt(
                    Utils.rPackage, "drawable",
                    "umspay_keyboard_btn1_on"));
            letterButton.setBackgroundColor(0);
            symbolButton.setBackgroundColor(0);
            // The container is emptied before the null check, so only a newly inflated view is
            // added back.
            keyboardContainer.removeAllViews();
            // The letter and symbol branches set numKeyboardView to null, so after them this check
            // passes and the digit layout is inflated again, with a new shuffle.
            if (numKeyboardView != null)
                return;

            numKeyboardView = View
                    .inflate(
                            context,
                            Utils.getConstantInt(
                                    Utils.rPackage,
                                    "layout",
                                    "umspay_keyboard_num"), null);
            // The new layout gets its own Button objects, so numButtons is refilled with them.
            initNumberButtons(numKeyboardView);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            numKeyboardView.setLayoutParams(params);
            keyboardContainer.addView(numKeyboardView);
        } else if (view == letterButton &&
                letterSwitchable == true) {
            // The letter keyboard always opens in lower case, matching the labels and the a1
            // drawable set by initLetterButtons.
            AppContext.upperCase = false;
            // numSelected true allows the digit tab again, and letterSwitchable false stops this
            // branch from repeating while letters show.
            numSelected = true;
            letterSwitchable = false;
            symbolSwitchable = true;
            // Nulling the digit and symbol views makes letterKeyboardView the only view checked in
            // the key branches below.
            numKeyboardView = null;
            symbolKeyboardView = null;
            numButton.setBackgroundColor(0);
            letterButton.setBackgroundResource(Utils.getConstantInt(
                    Utils.rPackage, "drawable",
                    "umspay_keyboard_btn1_on"));
            symbolButton.setBackgroundColor(0);
            keyboardContainer.removeAllViews();
            if (letterKeyboardView != null)
                return;

            letterKeyboardView = View
                    .inflate(
                            context,
                            Utils.getConstantInt(
                                    Utils.rPackage,
                                    "layout",
                                    "umspay_keyboard_letter"),
                            null);
            // letterButtons and letterCaseButton now refer to this new layout's buttons.
            initLetterButtons(letterKeyboardView);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            letterKeyboardView.setLayoutParams(params);
            keyboardContainer.addView(letterKeyboardView);
        } else if (view == symbolButton &&
                symbolSwitchable == true) {
            // Mirrors the letter branch: the symbol tab locks itself, and the digit and letter
            // tabs are allowed again.
            numSelected = true;
            letterSwitchable = true;
            symbolSwitchable = false;
            // Leaves symbolKeyboardView as the only non-null keyboard, so later key taps reach the
            // symbol branch.
            letterKeyboardView = null;
            numKeyboardView = null;
            numButton.setBackgroundColor(0);
            letterButton.setBackgroundColor(0);
            symbolButton.setBackgroundResource(Utils.getConstantInt(
                    Utils.rPackage, "drawable",
                    "umspay_keyboard_btn1_on"));
            keyboardContainer.removeAllViews();
            if (symbolKeyboardView != null)
                return;

            symbolKeyboardView = View
                    .inflate(
                            context,
                            Utils.getConstantInt(
                                    Utils.rPackage,
                                    "layout",
                                    "umspay_keyboard_symbol"),
                            null);
            // A newly inflated symbol keyboard starts on page one with the label "1/2", while
            // secondSymbolPage keeps its current value.
            initSymbolButtons(symbolKeyboardView);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            symbolKeyboardView.setLayoutParams(params);
            keyboardContainer.addView(symbolKeyboardView);
        } else if (view == enterButton) {

            // The target button receives the field's text, even when it is empty.
            targetButton.setText(passwordEdit.getText().toString());
            if(AppContext.passwordMasked)
                targetButton.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // The dialog is dismissed before focus moves, so the next view can take focus in the
            // activity window.
            dismiss();
            if(nextEditText!=null) {
                // After the next input field takes focus, the soft keyboard is toggled through the
                // current activity's InputMethodManager.
                nextEditText.requestFocus();
                ((InputMethodManager) AppContext.currentActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }else if(nextButton!=null){
                nextButton.requestFocus();
            }
            // Clears the shared dialog reference, as the back key handler does.
            Utils.dialog = null;
        } else if (numKeyboardView != null) {
            // Any other view tapped on the digit keyboard, backspace included, is treated as a key
            // and its text is passed to applyKey.
            applyKey(((Button) view).getText().toString());
        } else if (letterKeyboardView != null) {
            // The case key flips AppContext.upperCase and relabels the letters without typing
            // anything.
            if (view == letterCaseButton) {
                AppContext.upperCase = !AppContext.upperCase;
                refreshLetterCase();
                return;
            }

            applyKey(((Button) view).getText().toString());
        } else if (symbolKeyboardView != null) {
            // The page key flips between the two symbol pages and relabels the 16 keys without
            // typing anything.
            if (view == symbolPageButton) {
                secondSymbolPage = !secondSymbolPage;
                refreshSymbolPage();
                return;
            }

            applyKey(((Button) view).getText().toString());
        }
    }

    /**
     * Swaps the two entries in place and returns the same array. Equal indexes leave the array
     * unchanged; an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private static String[] swapElements(String[] array, int index1, int index2) {
        String temp = array[index1];
        array[index1] = array[index2];
        array[index2] = temp;
        return array;
    }

    /**
     * Relabels the 16 symbol keys from the current page and updates the page indicator; the
     * backspace key at index 17 is not touched.
     */
    private void refreshSymbolPage() {
        // 重置键盘按键
        String[] symbols = symbolsPageOne;
        if (secondSymbolPage)
            symbols = symbolsPageTwo;
        // Both pages have 16 entries, so the loop covers indices 0-15 of symbolButtons.
        for (int index = 0; index < symbols.length; index++) {
            Button button = symbolButtons[index];
            button.setText(symbols[index]);
        }

        // The label shows the page now displayed: "1/2" for page one and "2/2" for page two.
        symbolPageButton.setText(secondSymbolPage ? "2/2" : "1/2");
    }

    /**
     * Looks up the 26 letter keys, the letter backspace key and the case key in a newly inflated
     * letter layout, and registers this dialog on them.
     */
    private void initLetterButtons(View keyboardView) {
        // Always labels in lower case, consistent with the letter tab setting AppContext.upperCase
        // to false just before this call.
        String[] letters = lowerLetters;
        Button letterButton;
        // Key btn_keyA to btn_keyZ go to letterButtons 0-25 in alphabet order, which is the order
        // refreshLetterCase relies on.
        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyA"));
        letterButtons[0] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[0]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyB"));
        letterButtons[1] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[1]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyC"));
        letterButtons[2] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[2]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyD"));
        letterButtons[3] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[3]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyE"));
        letterButtons[4] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[4]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyF"));
        letterButtons[5] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[5]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyG"));
        letterButtons[6] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[6]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyH"));
        letterButtons[7] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[7]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyI"));
        letterButtons[8] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[8]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyJ"));
        letterButtons[9] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[9]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyK"));
        letterButtons[10] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[10]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyL"));
        letterButtons[11] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[11]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyM"));
        letterButtons[12] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[12]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyN"));
        letterButtons[13] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[13]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyO"));
        letterButtons[14] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[14]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyP"));
        letterButtons[15] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[15]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyQ"));
        letterButtons[16] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[16]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyR"));
        letterButtons[17] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[17]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyS"));
        letterButtons[18] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[18]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyT"));
        letterButtons[19] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[19]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyU"));
        letterButtons[20] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[20]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyV"));
        letterButtons[21] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[21]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyW"));
        letterButtons[22] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[22]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyX"));
        letterButtons[23] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[23]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyY"));
        letterButtons[24] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[24]);
        letterButton.setTextSize(AppContext.pageSize);

        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_keyZ"));
        letterButtons[25] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);
        letterButton.setText(letters[25]);
        letterButton.setTextSize(AppContext.pageSize);

        // The backspace key gets listeners but no new text; its layout text is what applyKey
        // compares with the clear string.
        letterButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_letter_backspace"));
        letterButtons[26] = letterButton;
        letterButton.setOnClickListener(this);
        letterButton.setOnTouchListener(this);

        // The case key has a click listener but no touch listener, so pressing it shows no
        // preview.
        letterCaseButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_letter_size"));
        letterCaseButton.setOnClickListener(this);
        letterCaseButton.setBackgroundResource(Utils.getConstantInt(
                Utils.rPackage, "drawable",
                "umspay_keyboard_letter_a1"));
    }

    /**
     * Looks up the 16 symbol keys, the page key and the symbol backspace key in a newly inflated
     * symbol layout, and labels them from page one.
     */
    private void initSymbolButtons(View keyboardView) {
        String[] symbols = symbolsPageOne;
        Button symbolButton;
        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_0"));
        symbolButtons[0] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[0]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_1"));
        symbolButtons[1] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[1]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_2"));
        symbolButtons[2] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[2]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_3"));
        symbolButtons[3] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[3]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_4"));
        symbolButtons[4] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[4]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_5"));
        symbolButtons[5] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[5]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_6"));
        symbolButtons[6] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[6]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_7"));
        symbolButtons[7] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[7]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_8"));
        symbolButtons[8] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[8]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_9"));
        symbolButtons[9] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[9]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_10"));
        symbolButtons[10] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[10]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_11"));
        symbolButtons[11] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[11]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_12"));
        symbolButtons[12] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[12]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_13"));
        symbolButtons[13] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[13]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_14"));
        symbolButtons[14] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[14]);
        symbolButton.setTextSize(AppContext.pageSize);

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_15"));
        symbolButtons[15] = symbolButton;
        symbolButton.setOnClickListener(this);
        symbolButton.setOnTouchListener(this);
        symbolButton.setText(symbols[15]);
        symbolButton.setTextSize(AppContext.pageSize);

        // The page key has only a click listener, so pressing it shows no preview.
        symbolPageButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_change"));
        symbolPageButton.setOnClickListener(this);
        // Starts on page one, matching the symbolsPageOne labels set above.
        symbolPageButton.setText("1/2");

        symbolButton = (Button) keyboardView.findViewById(Utils
                .getConstantInt(Utils.rPackage, "id", "btn_symbol_backspace"));
        // The backspace key goes to index 17 and has a click listener but no touch listener.
        symbolButtons[17] = symbolButton;
        symbolButton.setOnClickListener(this);
    }

    /**
     * Shows a magnified copy of the pressed key on ACTION_DOWN and removes it on ACTION_UP. It
     * returns false so the click still reaches onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // PopWindow弹出方式
        // 在原来基础上加20%
        previewWidth = (int) (anchorButton.getWidth() * 1.2);
        // The preview is at least 1.2 times the enter key's size, whichever key is pressed.
        previewHeight = (int) (anchorButton.getHeight() * 1.2);

        // 获取被显示按键信息
        Button button = (Button) view;
        String label = button.getText().toString();
        int buttonWidth = button.getWidth();
        int buttonHeight = button.getHeight();

        // 显示框宽度加input的20%
        int w = (int) (buttonWidth * 1.2);
        // pw and ph take the larger of 1.2 times the pressed key and 1.2 times the enter key. For
        // example, with the enter key at 200x100 and the pressed key at 100x80, w=120 and h=96, so
        // pw=240 and ph=120.
        int h = (int) (buttonHeight * 1.2);
        int pw = w >= previewWidth ? w : previewWidth;
        int ph = h >= previewHeight ? h : previewHeight;

        // 显示框size加50%
        float pTextSize = anchorButton.getTextSize() * (1 + 50 * 0.01f);
        // The preview text is 1.5 times the enter key's text size; getTextSize returns pixels.
        int[] windowLocation = new int[2];
        button.getLocationInWindow(windowLocation);
        // 显示框的位置(居中)
        int px = (windowLocation[0] - (pw - buttonWidth) / 2);
        // px centres the preview over the key: at x=300 with pw=240 and width 100,
        // px=300-(240-100)/2=230. py is the key's top edge in the window.
        int py = windowLocation[1];

        // Each press builds a new preview button and popup; previewPopup keeps only the latest
        // one.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Button popButton = new Button(context);
            popButton.setGravity(Gravity.CENTER);
            popButton.setWidth(pw);
            popButton.setText(label);
            popButton.setTextColor(Color.WHITE);
            popButton.setBackgroundResource(Utils.getConstantInt(
                    Utils.rPackage, "drawable",
                    "umspay_toast_bg"));
            // Only labels shorter than three characters get a preview, so a label such as "2/2" or
            // a longer backspace text is not previewed.
            if (popButton.getText().toString().length() < 3) {
                popButton.setTextSize(pTextSize);
                popButton.setTypeface(Typeface.DEFAULT_BOLD); // Bold

                // The popup takes its size from the preview button, whose width was set to pw.
                previewPopup = new PopupWindow(popButton, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT); // PopWindow大小，由内容控制
                // The popup is placed ph*1.3 above the key's top, relative to the dialog's
                // keyboard root. For example, py=900 and ph=120 give y=900-156=744.
                previewPopup.showAtLocation(keyboardRootView, Gravity.LEFT
                        | Gravity.TOP, px, py - (int) (ph * 1.3)); // offset
            }
        }

        // Only ACTION_UP dismisses the preview, and it dismisses the most recently created popup.
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            if (previewPopup != null) {
                previewPopup.dismiss();
            }
        }
        // Returning false leaves the event unconsumed, so the button still processes it and
        // onClick still fires.
        return false;
    }
}

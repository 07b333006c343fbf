/*
 * Regex-based checks for user text: stripping punctuation, recognising Chinese-and-digit strings,
 * validating passwords, usernames and nicknames, and grading password strength.
 * bindPasswordStrengthView ties getPasswordStrength to an EditText, so a TextView shows a
 * localized, coloured level as the user types. checkUsername also consults PasswordWordLists and
 * shows a dialog or toast itself, so it needs a UI context.
 */
package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.MessageDialogs;
import util.StringUtils2;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    /**
     * 去掉指定的特殊字符
     *
     * @param input
     * @return
     */
    public static String removeSpecialChars(String input) {
        // Removes both the ASCII and the full-width punctuation listed in the class, then trims
        // only the ends, so inner spaces stay: "a#b c!" becomes "ab c". On any exception, such as
        // a null input reaching matcher, the input is returned unchanged.
        String cleanString = "";
        try {
            //清除掉所有特殊字符
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\\\\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(input);
            cleanString = m.replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
            cleanString = input;
        }
        return cleanString;
    }

    /**
     * 判断输入是否只包含数字和汉字
     *
     * @param input 输入
     * @return 判断结果
     */
    public static boolean isChineseOrDigits(String input) {
        if (StringUtils2.isEmpty(input)) {
            return false;
        } else {
            try {
                //清除空格后的类型
                String clearSpaceEndalysis = input.replaceAll(" ", "").trim();
                //匹配
                String regular = "[\\u4E00-\\u9FA5" + "0-9" + "]*";
                Pattern p = Pattern.compile(regular);
                Matcher matcher = p.matcher(clearSpaceEndalysis);
                return matcher.matches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 密码是8-64位字母数字任意组合或包括符号
     */
    public static boolean isValidPassword8to64(String pwd) {
        // Lookaheads require at least one letter and one digit, and every character must be a
        // letter, digit, whitespace or one of the listed symbols. "abc12345" passes; "abcdefgh"
        // fails for lack of a digit. pwd must be non-null, since matcher throws otherwise.
        String regex = "^(?=.*[A-Za-z])(?=.*\\d)([A-Za-z\\d]|[\\[\\]{}*\'\\s^#$%+=_|~<>•.,?!:;()&@]){8,64}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pwd);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 检查用户名是否为4-15位字母、数字或下划线且不含敏感字
     *
     * @return
     */
    public static boolean checkUsername(Context context, String number) {
        // Here \w means ASCII letters, digits and underscore. A well-formed name still fails when
        // it contains a listed sensitive word in any case: "Admin01" shows a dialog naming
        // "admin". A malformed name such as "ab" shows a toast instead.
        String regex = "^\\w{4,15}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(number);
        if (m.matches()) {
            String sensitiveWord = PasswordWordLists.findSensitiveWord(number);
            if (!StringUtils2.isEmpty(sensitiveWord)) {
                MessageDialogs.showConfirmDialog(context,
                        String.format(FunSDK.TS("TR_Error_User_Tip"), sensitiveWord),
                        null);
                return false;
            }
            return true;
        }
        Toast.makeText(context, FunSDK.TS("TR_Dev_User_Input_Tip"), Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isValidPassword8to32(String pwd) {
        // Same rule as isValidPassword8to64, but capped at 32 characters.
        String regex = "^(?=.*[A-Za-z])(?=.*\\d)([A-Za-z\\d]|[\\[\\]{}*\'\\s^#$%+=_|~<>•.,?!:;()&@]){8,32}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pwd);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 检查昵称
     * @param nickname
     * @return
     */
    public static boolean isValidNickname(String nickname) {
        try {
            // The first pass allows 4 to 32 Chinese characters, letters, digits, underscores or
            // hyphens. The second rejects names made only of digits, so "12345" fails while
            // "abc_1" passes. A null nickname throws inside the try and yields false.
            String regex = "^[\\u4E00-\\u9FA5A-Za-z0-9_-]{4,32}";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(nickname);
            if (!m.matches()) {
                return false;
            }
            regex = "[0-9]+";
            p = Pattern.compile(regex);
            m = p.matcher(nickname);
            return !m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断密码的强度
     *
     * @param password
     * @return
     */
    public static int getPasswordStrength(String password) {
        // Returns -1 for empty input, 0 for short or single-class input and 1 for two or three
        // classes. It returns 2 only when upper case, lower case, digits and \W symbols all
        // appear, and -2 when no pattern matches. \W excludes underscore, so "Abcd123_" gets -2,
        // "Abcd123!" gets 2 and "abcd1234" gets 0.
        if (TextUtils.isEmpty(password)) {
            return -1;
        } else if (password.length() < 8) {
            return 0;
        } else {
            if (password.matches("\\d*") ||
                    password.matches("^[A-Z]+$") ||
                    password.matches("^[a-z]+$") ||
                    password.matches("^[A-Z0-9]+$") ||
                    password.matches("^[a-z0-9]+$") ||
                    password.matches("^[A-Za-z]+$") ||
                    password.matches("^[A-Z\\W]*+$") ||
                    password.matches("^[a-z\\W]*+$") ||
                    password.matches("[\\d\\W]*+$")) {
                // low
                return 0;
            } else if (password.matches("^[A-Za-z0-9]+$") ||
                    password.matches("^[a-zA-Z\\W]+$") ||
                    password.matches("^[A-Z0-9\\W]+$")||
                    password.matches("^[a-z0-9\\W]+$")) {
                // middle
                return 1;
            } else if (password.matches("^[A-Za-z0-9\\W]+$")) {
                // high
                return 2;
            }
            return -2;
        }
    }
    public static void bindPasswordStrengthView(final Context context, final EditText passwordInput, final TextView strengthDisplay) {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strength is graded on the trimmed text. For -1 and -2 no branch runs, so the
                // view keeps its previous text and colour.
                String textPassword = passwordInput.getText().toString().trim();
                int pwdLevel = getPasswordStrength(textPassword);
                isValidPassword8to32(textPassword);

                int level = pwdLevel;
                if (level == 0) {
                    strengthDisplay.setText(FunSDK.TS("TR_Pwd_Level_Low"));
                    strengthDisplay.setTextColor(context.getResources().getColor(R.color.orangered));
                } else if (level == 1) {
                    strengthDisplay.setText(FunSDK.TS("TR_Pwd_Level_Middle"));
                    strengthDisplay.setTextColor(context.getResources().getColor(R.color.orange));
                } else if (level == 2) {
                    strengthDisplay.setText(FunSDK.TS("TR_Pwd_Level_High"));
                    strengthDisplay.setTextColor(context.getResources().getColor(R.color.limegreen));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility uses the raw, untrimmed length, so the label hides only when the
                // field is completely empty.
                if (s.length() == 0) {
                    strengthDisplay.setVisibility(View.INVISIBLE);
                } else {
                    strengthDisplay.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

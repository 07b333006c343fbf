/*
 * Word lists used in credential checks, with a case-insensitive substring search over the
 * sensitive words.
 */
package app.util;

public class PasswordWordLists {
    public static String[] sensitiveWords = new String[]{
            "admin",
            "root",
            "system",
            "user",
            "guest",
            "select",
            "delete",
            "insert",
    };

    public static String[] commonPasswords = new String[]{
            "pass",
            "user",
            "admin",
            "password",
            "name",
            "root",
            "iloveyou",
    };

    /**
     * 检查字符串是否为敏感字
     * @param input 要检查的字符串
     * @return null:不为敏感字；非null:为敏感字
     */
    public static String findSensitiveWord(String input){
        // Lowercases once and returns the first list entry found anywhere in the input, in array
        // order: "MyRootUser" yields "root" before "user". Null input returns null.
        String lowInput =  input != null?  input.toLowerCase():null;
        if(lowInput != null){
            for (String word: sensitiveWords){
                if(lowInput.contains(word)){
                    return word;
                }
            }
        }
        return null;
    }
}

package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved login user of the old format, password kept as typed. Still read to suggest user
 * names and to move the old rows over to {@link NewUser}.
 */
@Table(name = "User")
public class User extends Model {

    @Column(name = "username", unique = true)
    public String username;
    @Column(name = "password")
    public String password;

    public User() {
    }

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** The user with this name, or null. */
    public static User findByUserName(String username) {
        return new Select().from(User.class).where("username = ?", username).executeSingle();
    }

    /** Names of all saved users. */
    public static List<String> findAllUser() {
        return names(new Select().from(User.class).orderBy("username").execute());
    }

    /** Names of the saved users that start with prefix. */
    public static List<String> allUsernames(String prefix) {
        return names(new Select().from(User.class).where("username LIKE ? ESCAPE '\\'",
                prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%")
                .orderBy("username").execute());
    }

    private static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.username);
        }
        return names;
    }
}

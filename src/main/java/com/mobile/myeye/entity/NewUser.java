package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A saved login user: name and password encrypted by PasswordManager (an encrypted empty text
 * when the password is not to be remembered).
 */
@Table(name = "NewUser")
public class NewUser extends Model {

    @Column(name = "username", unique = true)
    public String username;
    @Column(name = "password")
    public String password;

    public NewUser() {
    }

    public NewUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** The user with this name, or null. */
    public static NewUser findByUserName(String username) {
        return new Select().from(NewUser.class).where("username = ?", username).executeSingle();
    }
}

/*
 * Storage contract for a user record: write, read one, delete.
 */
package com.lanrera.zxbook.user.account;

public interface UserDao {

    void insertUser(User user);

    User getUser();

    void deleteUser(User user);
}

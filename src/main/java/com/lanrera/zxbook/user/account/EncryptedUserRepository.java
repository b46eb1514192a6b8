/*
 * Wraps the database's account DAO so the stored user row holds an encrypted access token and its
 * grant types as a JSON string. Reads reverse both steps, and deletes pass straight through.
 */
package com.lanrera.zxbook.user.account;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.common.db.AppDatabase;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 对用户表的敏感数据进行加解密
 */
public class EncryptedUserRepository implements UserDao {

    private UserDao userDao;

    public EncryptedUserRepository() {
        userDao = AppDatabase.getInstance().getAccountDao();
    }

    @Override
    public void insertUser(User user) {
        // Works on a copy so the caller's User keeps its plain token; only the copy's fields are
        // replaced before writing.
        User encrypted = new User(user);
        encrypted.accessToken = CipherUtil.encryptSafe(user.accessToken);
        if (user.grantTypes != null) {
            encrypted.setGrantTypesStr(JsonUtil.toJson(user.grantTypes));
        }
        userDao.insertUser(encrypted);
    }

    @Override
    public User getUser() {
        User user = userDao.getUser();
        if (user != null) {
            user.accessToken = CipherUtil.decryptSafe(user.accessToken);
            // Null or empty text skips parsing, leaving grantTypes as the loaded User already had
            // it.
            if (!TextUtils.isEmpty(user.getGrantTypesStr())) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                user.grantTypes = JsonUtil.fromJson(user.getGrantTypesStr(), type);
            }
        }
        return user;
    }

    @Override
    public void deleteUser(User user) {
        userDao.deleteUser(user);
    }
}

/*
 * Plain account record with public fields, filled either from every value or by copying another
 * User. The grant types come in as the raw grantTypesStr; the grantTypes list is a separate public
 * field that neither constructor fills. getIcon uses GuestManager's state to choose between the
 * stored icon and a bundled guest avatar.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.user.account.guest.GuestManager;

import java.util.List;

public class User {
    public static final int UID_NONE = -1;

    public long id;
    public String thirdPartyId;
    public String phone;
    public int status;
    public int sex;
    public String phoneRegion;
    public String nickname;
    public String icon;
    public String safePassword;
    public String createFrom;
    public String createIp;
    public String lmodifyIp;
    public String accessToken;
    public String refreshToken;
    public long lmodify;
    public long createTime;
    public List<String> grantTypes;
    private String grantTypesStr;

    /**
     * Only grantTypesStr is stored here; grantTypes stays null until someone assigns it.
     */
    public User(long id, String thirdPartyId, String phone, int status, int sex, String phoneRegion,
                String nickname, String icon, String safePassword, String createFrom, String createIp, String lmodifyIp,
                String accessToken, String refreshToken, long lmodify, long createTime, String grantTypesStr) {
        this.id = id;
        this.thirdPartyId = thirdPartyId;
        this.phone = phone;
        this.status = status;
        this.sex = sex;
        this.phoneRegion = phoneRegion;
        this.nickname = nickname;
        this.icon = icon;
        this.safePassword = safePassword;
        this.createFrom = createFrom;
        this.createIp = createIp;
        this.lmodifyIp = lmodifyIp;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.lmodify = lmodify;
        this.createTime = createTime;
        this.grantTypesStr = grantTypesStr;
    }

    /**
     * Shallow copy of every field except grantTypes, which stays null in the copy even when the
     * source has a list.
     */
    public User(User user) {
        this.id = user.id;
        this.thirdPartyId = user.thirdPartyId;
        this.phone = user.phone;
        this.status = user.status;
        this.sex = user.sex;
        this.phoneRegion = user.phoneRegion;
        this.nickname = user.nickname;
        this.icon = user.icon;
        this.safePassword = user.safePassword;
        this.createFrom = user.createFrom;
        this.createIp = user.createIp;
        this.lmodifyIp = user.lmodifyIp;
        this.accessToken = user.accessToken;
        this.refreshToken = user.refreshToken;
        this.lmodify = user.lmodify;
        this.createTime = user.createTime;
        this.grantTypesStr = user.grantTypesStr;
    }

    /**
     * This prints the grantTypes list, not grantTypesStr, so it shows null unless the list was
     * assigned.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", thirdPartyId='" + thirdPartyId + '\'' +
                ", phone='" + phone + '\'' +
                ", status=" + status +
                ", sex=" + sex +
                ", phoneRegion='" + phoneRegion + '\'' +
                ", nickname='" + nickname + '\'' +
                ", icon='" + icon + '\'' +
                ", safePassword='" + safePassword + '\'' +
                ", createFrom='" + createFrom + '\'' +
                ", createIp='" + createIp + '\'' +
                ", lmodifyIp='" + lmodifyIp + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", lmodify=" + lmodify +
                ", createTime=" + createTime +
                ", grantTypes=" + grantTypes +
                '}';
    }

    public String getGrantTypesStr() {
        return grantTypesStr;
    }

    public void setGrantTypesStr(String grantTypesStr) {
        this.grantTypesStr = grantTypesStr;
    }

    /**
     * The guest check runs on every call. While GuestManager reports this id as a loaded guest,
     * the stored icon is ignored and a resource URI for zx_icon_avatar_guest_48 is returned.
     * Otherwise the raw icon field is returned, which may be null.
     */
    public String getIcon() {
        if (GuestManager.getInstance().isGuestLoaded(id)) {
            return ImageUtils.buildResourceUri(AppUtils.getContext(), R.drawable.zx_icon_avatar_guest_48, "drawable");
        } else {
            return icon;
        }
    }
}
